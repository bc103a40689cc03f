/*
 * Screen where the user enters the four-digit code sent by SMS to phoneNumber, with a 60-second
 * countdown before a call is offered instead. A fourth digit, typed or filled in by code 1003,
 * sends instruction 110 with the number and the code. The call-me button sends 111, and closing
 * the invalid-code dialog sends 112. The countdown runs on message 1046: startCountdown shows the
 * remaining seconds and schedules it, and onSuccessMessage answers by calling updateCountdown,
 * which reschedules or, after 60 seconds, swaps the timer for the call-me layout.
 */
package com.galvidex.coreui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galvidex.coreui.activities.base.WLCPuppetActivity;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.CButton;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.coreui.view.PhoneChooserLinearLayout;

import unnamed.AnalyticsManager;
import unnamed.AppSettings;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.IoUtils;
import unnamed.R;

/**
 * 
 * Screen prompting user to enter the 4-digit code sent to his mobile phone as SMS. 
 *
 */
public class SMSRegistrationScreen extends WLCPuppetActivity implements View.OnClickListener {
	
	private LinearLayout timerAlertBox;
	private LinearLayout callMeLayout;
	private CButton callMeInsteadButton;
	private PTextView senderNumberText;
	private PTextView timerText;
	private PhoneChooserLinearLayout codeChooser;
	/**
	 * Milliseconds since the epoch when confirmation began. Every countdown tick measures elapsed
	 * time from this value, and dialog code 1001 can replace it.
	 */
	private long confirmStartedTime;
	private String phoneNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.sms_registration_screen);		
		setActionBarTitle(getString(R.string.pinger));
		
		// Falls back to the current time when the extra is absent, which yields a full 60-second
		// countdown.
		confirmStartedTime = getIntent().getLongExtra("confirm_started_time", System.currentTimeMillis());
		phoneNumber = getIntent().getStringExtra("phone_number");		
		Checks.require(
				DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber),
				"phoneNr empty");
		
		setupViews();
		// Keeps the soft keyboard shown for code entry; in this class it is hidden only when the
		// countdown expires.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);		
		updateCountdown(confirmStartedTime);
		// Starts a timed analytics event, which onDestroy ends through logScreenState(false,
		// true).
		logScreenState(true, false);
	}

	private void setupViews() {
		senderNumberText = (PTextView) findViewById(R.id.sender_number_tv);
		senderNumberText.setText(IoUtils.AvatarLoader.formatNumber(phoneNumber, AppSettings.WlcSettings.getSelectedCountryCode()));
		
		codeChooser = (PhoneChooserLinearLayout) findViewById(R.id.validation_code);
		// The phone-number chooser widget is reused for code entry, so its country prefix slot
		// shows "#" instead of a dialing code.
		codeChooser.getCountryPrefixView().setText("#");
		codeChooser.getCountryPrefixView().setSelected(true);
		codeChooser.getPhoneEditText().setHint(R.string.enter_validation_code);
		codeChooser.getPhoneEditText().requestFocus();
		codeChooser.getPhoneEditText().addTextChangedListener(new CodeInputWatcher());
		
		// Caps input at four characters, which matches the watcher's length check, so a fifth
		// digit cannot be entered.
		InputFilter.LengthFilter fourDigitsFilter = new InputFilter.LengthFilter(4);	
		codeChooser.getPhoneEditText().setFilters(new InputFilter[] { fourDigitsFilter });
		
		timerAlertBox = (LinearLayout) findViewById(R.id.timer_alertbox_ll);
		timerText = (PTextView) findViewById(R.id.sms_timer_tv);
		callMeLayout = (LinearLayout) findViewById(R.id.call_me_ll);	
		callMeInsteadButton = (CButton) findViewById(R.id.call_me_instead_btn);
		callMeInsteadButton.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		if (v.getId() ==  R.id.call_me_instead_btn) {
			AnalyticsManager.getInstance().logFlurryEvent("SMS Reg: clicks on \"Call me instead\"");
			puppet.handleInstruction(111, phoneNumber);
		}
	}
			
	class CodeInputWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			// do nothing
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// do nothing
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String code = s.toString();
			// Fires on every edit that leaves exactly four characters, including setText from code
			// 1003. Clearing the field for codes 1004 or 1005 leaves zero characters and submits
			// nothing.
			if (code.length() == 4) {
				puppet.handleInstruction(110, phoneNumber, code);
			}
		}
		
	}
	
	private void updateCountdown(long confirmStartedTime) {
		long cTime = System.currentTimeMillis();
		
		// Checks whether we are still within 60 seconds of the start. For example, 12,500 ms
		// elapsed divides to 12 whole seconds, so 48 is shown. At exactly 60,000 ms the test still
		// passes and 0 is shown; the next tick takes the else branch.
		if (confirmStartedTime + 60000l >= cTime) {
			startCountdown(60 - (int)((cTime - confirmStartedTime) / 1000l));
		} else {
			// No further 1046 message is scheduled on this branch, so the countdown stops, and a
			// later change to confirmStartedTime by code 1001 does not restart it.
			timerAlertBox.setVisibility(View.GONE);
			callMeLayout.setVisibility(View.VISIBLE);
			
			UIHelper.KeyboardHelper.setKeyboardVisible(this, codeChooser.getPhoneEditText(), false);
		}
	}

	private void startCountdown(int countdownTime) {
		timerText.setText(countdownTime + "");
		// Schedules message 1046 with a 1000 ms argument. Each tick recomputes from
		// confirmStartedTime, so the shown value follows real elapsed time rather than a
		// decremented counter.
		sendEmptyMessage(1046, 1000l);
	}

	@Override
	public boolean showDialogFor(int code, Object... args) {
		boolean handled = false;
		switch (code) {
		case 1001:
			// Expects a Long start time in args[0]. The next countdown tick measures from it, so
			// the displayed seconds jump to match.
			confirmStartedTime = (Long) args[0];
			handled = true;
			break;
			
		case 1002:
			UIHelper.Dialog.showDialog(getSupportFragmentManager(),
					UIHelper.Dialog.createMessageDialogWithPositive(
							getString(R.string.error_invalid_code_entered),
							null, -1, getString(R.string.send_new_code)),
					"error_code_is_invalidated");		
			
			handled = true;
			break;
			
		case 1003:
			// Both checks require a non-empty, four-character code. Setting it into the field
			// makes the text watcher submit it just as if it had been typed.
			String smsCode = (String) args[0];		
			Checks.require(
					DebugFlags.enabled && !TextUtils.isEmpty(smsCode),
					"Code is empty!");
			Checks.require(
					DebugFlags.enabled && smsCode.length() == 4, 
					"code of invalid length: " + smsCode);
			codeChooser.getPhoneEditText().setText(smsCode);
			
			handled = true;
			break;
			
		case 1004:
			// The field is cleared first so a fresh code can be entered after the error. The empty
			// text does not trigger a submission.
			codeChooser.getPhoneEditText().setText("");
			
			UIHelper.Dialog.showDialog(getSupportFragmentManager(),
					UIHelper.Dialog.createMessageDialog(getString(R.string.error_invalid_code),null),
					"error_invalid_code");		
			
			handled = true;
			break;
			
		case 1005:
			codeChooser.getPhoneEditText().setText("");
			handled = true;
			break;
			
		default:
			handled = super.showDialogFor(code, args);
			break;
			
		}
		
		return handled;
	}
	
	@Override
	public void onDialogButtonClicked(int buttonId, DialogFragment fragment) {
		super.onDialogButtonClicked(buttonId, fragment);
		String tag = fragment.getTag();
		
		// Both the positive button and cancelling this dialog lead to notifyCodeInvalidated, so
		// either way of closing it sends instruction 112.
		if ("error_code_is_invalidated".equals(tag)
				&& buttonId == DialogInterface.BUTTON_POSITIVE) {
			
			notifyCodeInvalidated();
		}
	}
	
	@Override
	public void onDialogCancelled(DialogFragment fragment) {
		super.onDialogCancelled(fragment);
		String tag = fragment.getTag();
		
		if ( "error_code_is_invalidated".equals(tag)) {
			notifyCodeInvalidated();
		}
	}
	
	private void notifyCodeInvalidated() {
		puppet.handleInstruction(112, phoneNumber);
	}
	
	@Override
	public boolean onSuccessMessage(Message message) {
		switch (message.what) {
		case 1046:
			updateCountdown(confirmStartedTime);
			return true;
			
		default:
			return super.onSuccessMessage(message);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		logScreenState(false, true);
	}
	
	private void logScreenState(boolean isStart, boolean logOnBack) {
	    if (isStart) {
	        AnalyticsManager.getInstance().logEvent("SMS Reg: is on SMS code entering screen", true);
	    } else {
	        AnalyticsManager.getInstance().endTimedEvent("SMS Reg: is on SMS code entering screen", logOnBack);
	    }
	}
	
	@Override
	public void onBackPressed() {
	    // notify that the user left this screen
	    EventBus.getInstance().post(4020);
	    // The event is posted before the superclass back handling runs.
	    super.onBackPressed();
	}
	
}
