/*
 * Drives the SMS verification screen. onCreate reads the phone number and start time from the
 * intent, builds a please-wait fragment and a code-entry fragment, and shows the please-wait one
 * first. A 5-second timeout, a back press, or commands 1002, 1004 or 1005 switch the screen to
 * code entry. A four-character code, typed or delivered by command 1003, is sent once through
 * controller command 110, and codeSubmitted blocks a resend until command 1004 or 1005 resets it.
 * A 20-second countdown re-arms itself through message 1046 and then offers the call-me option.
 */
package com.galvidex.mango.activities.registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.fragments.SmsRegPleaseWaitFragment;
import com.galvidex.mango.fragments.SmsRegistrationCodeFragment;
import com.pop.messenger.R;

import unnamed.AnalyticsManager;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.IoUtils;
import unnamed.PuppetCategoryProvider;
import unnamed.SmsRegistrationRunnable;

public class SMSRegistrationScreen extends AuthMangoPuppetActivity implements SmsRegistrationCodeFragment.CodeListener,
		SmsRegistrationCodeFragment.CallMeListener, PuppetCategoryProvider
{
	private String phoneNumber;
	private SmsRegPleaseWaitFragment pleaseWaitFragment;
	private SmsRegistrationCodeFragment codeFragment;

	private boolean isSettingsVersion;
	private boolean callMeDisabled;

	/**
	 * Set once a code has been sent with command 110 and cleared only by commands 1004 and 1005.
	 * This way onCodeChanged submits each attempt once, and the timeout leaves the screen alone
	 * while a code is in flight.
	 */
	private boolean codeSubmitted;
	/**
	 * Millisecond start of the confirmation and the origin of the 20-second countdown; command
	 * 1001 overwrites it.
	 */
	private long confirmStartedTime;

	/**
	 * Kept as a single instance so showCodeEntry can remove exactly the callback that onCreate
	 * posted.
	 */
	private Runnable timeoutRunnable = new PleaseWaitTimeout();

	class PleaseWaitTimeout implements Runnable
	{
		private PleaseWaitTimeout()
		{
		}

		@Override
		public void run()
		{
			// Both checks matter: once code entry is visible, or a code has been submitted, the
			// timeout leaves the screen as it is.
			if (isPleaseWaitShown() && !codeSubmitted)
			{
				showCodeEntry();
			}
		}
	}

	public static long getConfirmStartedTime(SMSRegistrationScreen self)
	{
		return self.confirmStartedTime;
	}

	/**
	 * Does not store the time in the field; it starts the countdown from the given start time.
	 */
	public static void setConfirmStartedTime(SMSRegistrationScreen self, long confirmStartedTime)
	{
		self.startCountdown(confirmStartedTime);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme depends on this flag, so the flag is read first, and setTheme runs before
		// super.onCreate and setContentView so the views are created with that theme.
		isSettingsVersion = getIntent().getBooleanExtra("extra_is_settings_version", false);

		setTheme(isSettingsVersion ? R.style.AppletTheme_Mango : R.style.AppletTheme_Mango_Registration);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.sms_registration_container);

		setActionBarTitle(this.getString(R.string.pinger));

		// Without this extra the start is now, so the countdown would begin at the full 20
		// seconds.
		confirmStartedTime = getIntent().getLongExtra("confirm_started_time", System.currentTimeMillis());
		phoneNumber = getIntent().getStringExtra("phone_number");

		Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), "phoneNr empty");

		trackCodeScreen(true, false);

		if (!isSettingsVersion)
		{
			// log web analytics event
			AnalyticsManager.getInstance().logEventWithData("Registration: Registers Phone Number", "Registration",
				"Registers Phone Number");
		}
		else
		{
			setActionBarTitle(getString(R.string.verify));
		}

		setupFragments();

		// fall back to code entry if still waiting after 5 seconds
		handler.postDelayed(timeoutRunnable, 5000);

		handler.post(new SmsRegistrationRunnable(this));
	}

	private void setupFragments()
	{
		Bundle args = new Bundle();
		args.putString("arg_key_phone_number", phoneNumber);
		args.putBoolean("arg_key_is_settings", isSettingsVersion);
		pleaseWaitFragment = new SmsRegPleaseWaitFragment();
		pleaseWaitFragment.setArguments(new Bundle(args));

		codeFragment = new SmsRegistrationCodeFragment();
		codeFragment.setArguments(new Bundle(args));

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.container_fragment_code_input, codeFragment);
		ft.add(R.id.container_fragment_please_wait, pleaseWaitFragment);
		ft.commit();
		// Passing false shows the please-wait container and hides code entry, so the screen opens
		// in waiting mode.
		setPleaseWaitVisible(false);
	}

	/**
	 * Passing true shows the code-input container and hides please-wait; false does the reverse.
	 * The two are always set to opposite states, so exactly one is visible.
	 */
	private void setPleaseWaitVisible(boolean visible)
	{
		findViewById(R.id.container_fragment_code_input).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.container_fragment_please_wait).setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void configureActionBar()
	{
		super.configureActionBar();
		findViewById(R.id.title_text).setVisibility(isSettingsVersion ? View.VISIBLE : View.GONE);
	}

	/**
	 * Within the first 20 seconds it shows the whole seconds left and schedules another tick;
	 * after that it stops re-arming and offers the call-me option. Example: a start 7,500 ms ago
	 * gives 20 - 7 = 13.
	 */
	private void startCountdown(long confirmStarted)
	{
		long now = System.currentTimeMillis();
		// first 20 seconds
		if (confirmStarted + 20000 >= now)
		{
			int remaining = 20 - (int) ((now - confirmStarted) / 1000);
			updateCountdown(remaining);
		}
		else
		{
			Checks.require(DebugFlags.enabled && !isPleaseWaitShown(), "cannot be in please wait mode");
			codeFragment.showCallMeOption(callMeDisabled ? false : true);
		}
	}

	private void updateCountdown(int secondsRemaining)
	{
		codeFragment.setTimerText(secondsRemaining);
		// onSuccessMessage routes message 1046 back into startCountdown, which closes the loop
		// that keeps the timer ticking.
		sendEmptyMessage(1046, 1000);
	}

	@Override
	public boolean handleCommand(int id, Object... data)
	{
		switch (id)
		{
			case 1001:
				// Only the stored start changes; the running countdown picks it up on its next
				// tick because onSuccessMessage passes this field.
				confirmStartedTime = (Long) data[0];
				return true;
			case 1002:
				showCodeEntry();

				// The tag lets onDialogButtonClicked and onDialogCancelled recognise this dialog
				// and request a new code.
				UIHelper.Dialog.showDialog(getSupportFragmentManager(),
					UIHelper.Dialog.createMessageDialogWithPositive(getString(R.string.error_invalid_code_entered), null,
						DialogInterface.BUTTON_POSITIVE, getString(R.string.send_new_code)), "error_code_is_invalidated");
				return true;
			case 1003:
				String verificationCode = (String) data[0];
				Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(verificationCode), "Code is empty!");
				Checks.require(DebugFlags.enabled && verificationCode.length() == 4, "code of invalid length: "
					+ verificationCode);
				// Goes through onCodeChanged so a delivered code is submitted the same way as a
				// typed one, subject to the codeSubmitted guard.
				onCodeChanged(verificationCode);
				codeFragment.setCodeText(verificationCode);
				return true;
			case 1004:
				showCodeEntry();

				codeFragment.setCodeText("");
				UIHelper.Dialog.showDialog(getSupportFragmentManager(),
					UIHelper.Dialog.createMessageDialog(getString(R.string.error_invalid_code), null), "error_invalid_code");
				// Clearing the flag lets the next four-character entry be submitted again.
				codeSubmitted = false;
				return true;
			case 1005:
				showCodeEntry();
				codeFragment.setCodeText("");
				codeSubmitted = false;
				return true;
		}
		return super.handleCommand(id, data);
	}

	@Override
	public void onCodeChanged(String code)
	{
		// Only a complete four-character code is sent, and only once. "123" does nothing; "1234"
		// sends command 110 with the phone number and sets codeSubmitted, and later changes are
		// ignored until a reset.
		if (code.length() == 4 && !codeSubmitted)
		{
			controller.sendCommand(110, phoneNumber, code);
			codeSubmitted = true;
		}
	}

	@Override
	public PuppetController getCategory()
	{
		return controller;
	}

	@Override
	public void onDialogButtonClicked(int buttonId, DialogFragment dialog)
	{
		super.onDialogButtonClicked(buttonId, dialog);

		// Both the positive button and cancelling this dialog request a new code; other dialogs
		// get only the superclass handling.
		if ("error_code_is_invalidated".equals(dialog.getTag()))
		{
			if (buttonId == DialogInterface.BUTTON_POSITIVE)
			{
				requestNewCode();
			}
		}
	}

	@Override
	public void onDialogCancelled(DialogFragment dlg)
	{
		super.onDialogCancelled(dlg);
		if ("error_code_is_invalidated".equals(dlg.getTag()))
		{
			requestNewCode();
		}
	}

	private void requestNewCode()
	{
		controller.sendCommand(112, phoneNumber);
	}

	@Override
	public boolean onSuccessMessage(Message message)
	{
		switch (message.what)
		{
			case 1046:
				startCountdown(confirmStartedTime);
				return true;
		}
		return super.onSuccessMessage(message);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		trackCodeScreen(false, true);
	}

	/**
	 * With start set, it opens the timed analytics event (called from onCreate); otherwise it ends
	 * the same event and passes isFinished on (called from onDestroy).
	 */
	private void trackCodeScreen(boolean start, boolean isFinished)
	{
		if (start)
		{
			AnalyticsManager.getInstance().logEvent("SMS Reg: is on SMS code entering screen", true);
		}
		else
		{
			AnalyticsManager.getInstance().endTimedEvent("SMS Reg: is on SMS code entering screen", isFinished);
		}
	}

	private boolean isPleaseWaitShown()
	{
		// The container's visibility is the only record of which mode the screen is in.
		View v = findViewById(R.id.container_fragment_please_wait);
		return v.getVisibility() == View.VISIBLE;
	}

	private void showCodeEntry()
	{
		// If code entry is already showing, the views are left as they are, but the timeout is
		// still removed.
		if (isPleaseWaitShown())
		{
			setPleaseWaitVisible(true);
		}

		// remove potential timeout handler
		handler.removeCallbacks(timeoutRunnable);
		Checks.require(DebugFlags.enabled && !isPleaseWaitShown(), "cannot remain in please wait mode!");
	}

	@Override
	public void onBackPressed()
	{
		// A back press while waiting only switches to code entry; the next one posts event 4020
		// and leaves the screen.
		if (isPleaseWaitShown())
		{
			showCodeEntry();
		}
		else
		{
			EventBus.getInstance().post(4020);

			super.onBackPressed();
		}
	}

	@Override
	public void onCallMeInstead()
	{
		// Without a network connection nothing is sent and only the network alert is shown.
		if (IoUtils.AudioFeature.isNetworkConnected())
		{
			AnalyticsManager.getInstance().logFlurryEvent("Registration: Call me instead");
			controller.sendCommand(111, phoneNumber, isSettingsVersion);

		}
		else
		{
			showNetworkErrorAlert();
		}
	}
}
