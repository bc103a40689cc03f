/*
 * Confirmation-call waiting screen that reads the number and the call start time from the intent,
 * shows the formatted number and runs a 60-second countdown. The countdown is driven by handler
 * message 1046, which is posted again each second while not validating. Request code 1002 re-reads
 * the validation state, and 1003 restarts the countdown from a new start time. A VALIDATED state
 * switches to a checking view that stops the countdown and blocks Back. A failure state or an
 * expired countdown shows a dialog whose buttons or dismissal send instruction 108 to edit the
 * number or 107 to retry. On destroy, the remaining seconds are tracked if validation succeeded.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.PTextView;

import java.util.logging.Level;

import unnamed.AccountInfo;
import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.CallMeDurationTracker;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.IoUtils;
import unnamed.ProfileManager;

public class ConfirmNumberScreen extends CoreRegistrationScreen implements View.OnClickListener {
	private String phoneNumber;
	private LinearLayout timerBox;
	private PTextView waitTimerText;
	private PTextView aboutToCallText;
	private long confirmationStartTime;
	private boolean validating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_account);

		phoneNumber = getIntent().getStringExtra("key_reg_number");
		Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), "this should never be empty!");

		// Defaults to -1 when the extra is absent, so a missing start time shows up as a
		// non-positive value.
		confirmationStartTime = getIntent().getLongExtra("extra_confirmation_started_time", -1L);
		Checks.require(DebugFlags.enabled && confirmationStartTime > 0, "confirmation call started info is missing");

		initViews();
		updateTimer(confirmationStartTime);

		EventBus.getInstance().subscribe(1054, this);
	}

	@Override
	protected void onDestroy() {
		// if validation was successful, report the remaining wait time (out of 60 sec)
		if (AccountInfo.ValidationState.VALIDATED == ProfileManager.getInstance().getValidationState()) {
			// Example: destroyed 15 seconds after the start, this reports 45. Past 60 seconds the
			// value goes negative.
			int secondsLeft = 60 - (int) ((System.currentTimeMillis() - confirmationStartTime) / 1000);
			CallMeDurationTracker.trackCallDuration(secondsLeft);
		}

		super.onDestroy();
	}

	private void initViews() {
		PTextView numberTextView = (PTextView) findViewById(R.id.tv_number);
		String formattedNumber = IoUtils.AvatarLoader.formatNumber(phoneNumber, AppSettings.WlcSettings.getSelectedCountryCode());
		numberTextView.setText(formattedNumber);

		waitTimerText = (PTextView) findViewById(R.id.tv_wait_for_call_timer);
		timerBox = (LinearLayout) findViewById(R.id.ll_timer_alertbox);
		timerBox.setOnClickListener(this);
		aboutToCallText = (PTextView) findViewById(R.id.tv_about_to_call_number);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_timer_alertbox) {
			// make sure the call was made!, if not show an info popup
			String message = getString(R.string.error_confirmation_call_timer_pressed);
			UIHelper.Dialog.showDialog(getSupportFragmentManager(), UIHelper.Dialog.createMessageDialog(Html.fromHtml(message), null), "timer");
		}
	}

	@Override
	public boolean showDialogFor(int reqCode, Object... data) {
		switch (reqCode) {
		case 1002:
			// Takes the current state from ProfileManager rather than from the arguments, so data
			// is not read here.
			onValidationStateChanged(ProfileManager.getInstance().getValidationState());
			return true;
		case 1003:
			// data[0] must be a Long, or the cast fails. The pending tick is removed before
			// restarting so that two once-per-second chains never run at the same time.
			confirmationStartTime = (Long) data[0];
			handler.removeMessages(1046);
			updateTimer(confirmationStartTime);
			return true;
		default:
			return super.showDialogFor(reqCode, data);
		}
	}

	private void onValidationStateChanged(AccountInfo.ValidationState state) {
		AppLogger.getLogger().log(Level.INFO, "ConfirmNumber: validation state update: " + state);
		switch (state) {
		// Switching to the checking state sets validating, which stops the countdown from
		// rescheduling and makes Back do nothing.
		case VALIDATED: {
			// show the checking state until the next screen takes over
			setValidatingState();
		}
			break;
		case PENDING:
		case POSTED_PRIVATE: {
			// ignore.
		}
			break;
		// Any state other than VALIDATED, PENDING or POSTED_PRIVATE is treated as a failed call
		// and offers edit-number or try-again.
		default: {
			UIHelper.Dialog.showDialog(getSupportFragmentManager(), UIHelper.Dialog.createMessageDialogWithNegative(getString(R.string.error_confirmation_call_failure),
					getString(R.string.title_confirmation_call_failure), DialogInterface.BUTTON_POSITIVE, getString(R.string.edit_number),
					getString(R.string.button_try_again)), "confirmation_call_failed");
		}
			break;
		}

	}

	/**
	 * Dialog result callback
	 */
	@Override
	public void onDialogResult(int resultCode, DialogFragment dialog) {
		super.onDialogResult(resultCode, dialog);
		if ("confirmation_call_failed".equals(dialog.getTag())) {
			switch (resultCode) {
			case DialogInterface.BUTTON_NEGATIVE:
				// change the phone number
				puppet.handleInstruction(108, new Object[0]);
				break;
			case DialogInterface.BUTTON_POSITIVE:
				// try again
				puppet.handleInstruction(107, new Object[0]);
				break;
			}
		}
	}

	@Override
	protected void onRetryCall() {
		puppet.handleInstruction(107, new Object[0]);
	}

	@Override
	public void onDialogDismissed(DialogFragment dialog) {
		super.onDialogDismissed(dialog);
		if ("confirmation_call_failed".equals(dialog.getTag())) {
			// try again when the dialog is dismissed
			puppet.handleInstruction(107, new Object[0]);
		}
	}

	private void setValidatingState() {
		validating = true;
		aboutToCallText.setText(R.string.timer_box_checking_state);
		waitTimerText.setVisibility(View.GONE);
		findViewById(R.id.picture_progress).setVisibility(View.VISIBLE);
		// Redraws the box so the changed text, hidden timer and shown progress appear together.
		timerBox.invalidate();
	}

	private void updateTimer(long callStartedTimestamp) {
		// Stays on the countdown while no more than 60000 ms have passed since the start.
		// Otherwise the box is hidden and the failure dialog is shown, which also ends the tick
		// chain because nothing reschedules. Example: started 20.4 s ago gives 20400 / 1000 = 20,
		// so 40 seconds are shown.
		if (callStartedTimestamp + 60000L >= System.currentTimeMillis()) {
			timerBox.setVisibility(View.VISIBLE);
			int secondsLeft = 60 - (int) ((System.currentTimeMillis() - callStartedTimestamp) / 1000);
			updateCountdown(secondsLeft);
		} else {
			timerBox.setVisibility(View.GONE);
			UIHelper.Dialog.showDialog(getSupportFragmentManager(), UIHelper.Dialog.createMessageDialogWithNegative(getString(R.string.error_confirmation_call_failure),
					getString(R.string.title_confirmation_call_failure), DialogInterface.BUTTON_POSITIVE, getString(R.string.edit_number),
					getString(R.string.button_try_again)), "confirmation_call_failed");
		}
	}

	private void updateCountdown(int secondsLeft) {
		if (secondsLeft == -1) {
			return;
		}
		String count;
		// Exactly 60 occurs only during the first second after the start, when integer division
		// gives 0 elapsed seconds.
		if (secondsLeft == 60) {
			count = getString(R.string.timer_box_one_minute);
		} else {
			count = String.format(getString(R.string.timer_box_less_then_one_minute), secondsLeft);
		}
		// Ticks continue only while not validating, so after setValidatingState the loop ends at
		// the next tick.
		if (!validating) {
			waitTimerText.setText(count);
			// reschedule the timer
			sendEmptyMessage(1046, 1000L);
		}
	}

	@Override
	public boolean onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1046:
			// Each tick recomputes the remaining time from the start timestamp instead of counting
			// down, so late messages do not add drift.
			updateTimer(confirmationStartTime);
			return true;
		default:
			return super.onSuccessMessage(msg);
		}
	}

	@Override
	public void onBackPressed() {
		/* disable back button in case of validating */
		if (!validating) {
			// The event is posted only when leaving is allowed, and before the default Back
			// handling runs.
			EventBus.getInstance().post(4020);
			super.onBackPressed();
		}
	}
}
