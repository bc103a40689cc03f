/*
 * Collects the user's phone number, either during registration or from settings, depending on an
 * intent extra. The extra picks the layout and whether analytics, a skip button and the
 * LoginPhoneChooserLayout are used. Done validates the typed text, prefixes the dial code of the
 * stored country and sends command 120 to the controller. Replies come back through handleCommand
 * as error dialogs, and their buttons, via onDialogButtonClicked, either refocus the field, resend
 * the stored number or send command 111.
 */
package com.galvidex.mango.activities.registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.CButton;
import com.galvidex.coreui.view.CEditText;
import com.galvidex.coreui.view.LoginPhoneChooserLayout;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import unnamed.AppSettings;
import unnamed.AnalyticsManager;
import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.Checks;
import unnamed.CountryManager;
import unnamed.DebugFlags;
import unnamed.FindFriendsRefreshRunnable;
import unnamed.FindFriendsSyncRunnable;
import unnamed.IoUtils;
import unnamed.MiscHelpers;
import unnamed.ProfileManager;

public class FindFriendsScreen extends AbstractCountryPickerAuthScreen implements View.OnClickListener, View.OnFocusChangeListener {
	
	private CEditText phoneNumberInput;
	
	private LoginPhoneChooserLayout phoneChooserLayout;
	
	private View countryCodeLayout;
	
	// add/update phone number / settings version
	private boolean settingsVersion;
	// header country data
	private TextView countryPrefixView;
	private TextView countryNameView;
	
    private CButton doneButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		settingsVersion = getIntent().getBooleanExtra("extra_is_settings_version", false);
		
		if (!settingsVersion) {
			AnalyticsManager.getInstance().logWarehouseEvent("Registration", "Find Friends");
		}
		
		setContentView(settingsVersion ? R.layout.find_friends_settings_layout : R.layout.find_friends_layout);
		phoneNumberInput = (CEditText) findViewById(R.id.et_phone_number);
		// Each edit re-checks whether Done may be enabled.
		phoneNumberInput.addTextChangedListener(new PhoneNumberWatcher());
		
		phoneNumberInput.setOnClickListener(this);
		phoneNumberInput.setOnFocusChangeListener(this);
		
		doneButton = (CButton) findViewById(R.id.done_button);
        doneButton.setOnClickListener(this);
		
		String cc = ProfileManager.getInstance().getProfile().getCountryCode();
		
		Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(cc), "cc should not be empty here!");
		
		if (!settingsVersion) {
			findViewById(R.id.skip_button).setOnClickListener(this);
			
            // When the A/B flag is on, registration offers no skip, and getPhoneErrorStringId then
            // picks the no-skip message.
            if (MangoSettings.ABTestingSettings.isEnabled()) {
                findViewById(R.id.skip_layout).setVisibility(View.GONE);
            }
			
			getSupportActionBar().hide();
			
			boolean noPhoto = TextUtils.isEmpty(AppSettings.Profile.getProfilePicture());
			
            if (MangoSettings.RegistrationSettings.getFacebookAutoFill()) {
                AnalyticsManager.getInstance().logEventWithData("Registers Using Facebook", "Registers", "Using Facebook");
            }
			
			if (noPhoto) {
				AnalyticsManager.getInstance().logFlurryEvent("Registers without Photo");
			}
			
			String savedUserName = MangoSettings.RegistrationSettings.getGeneratedUsername();
			
			// A missing generated name, or one that differs from the current username, counts as a
			// custom username.
			if (savedUserName == null || !savedUserName.equals(ProfileManager.getInstance().getUsername())) {
				AnalyticsManager.getInstance().logEventWithData("Registers with Custom Username", "Registers", noPhoto ? "With Custom Username without Photo" : "With Custom Username with Photo");
			}
			
			phoneChooserLayout = (LoginPhoneChooserLayout) findViewById(R.id.phone_number_chooser);
			phoneChooserLayout.setCountryCode(getSavedCountryCode());
			
			countryCodeLayout = phoneChooserLayout.findViewById(R.id.country_code_layout);
		}
		else {
			setActionBarTitle(getString(R.string.find_friends));
			
			countryPrefixView = (TextView) findViewById(R.id.tv_country_prefix);
			countryNameView = (TextView) findViewById(R.id.tv_country_text);
			countryCodeLayout = findViewById(R.id.country_code_layout);
			
			showCountryInfo(getSavedCountryCode());
		}
		
		// Both variants take clicks, but only registration adds the focus listener; in that
		// variant onClick ignores this view, and focus changes open the list instead.
		if (settingsVersion) {
			countryCodeLayout.setOnClickListener(this);
		}
		else {
			countryCodeLayout.setOnClickListener(this);
			countryCodeLayout.setOnFocusChangeListener(this);
		}
		
		// Prefill runs before the final updateDoneButton, which also covers the case where nothing
		// was prefilled.
		prefillPhoneNumber();
		phoneNumberInput.requestFocus();
		
		updateDoneButton();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// The keyboard is kept hidden while the list is open and shown otherwise, in line with the
		// base class's show and hide.
		if (isCountrySelection) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
	
	private void prefillPhoneNumber() {
		
		String number = IoUtils.AvatarLoader.getDevicePhoneNumber();
		
		if (!TextUtils.isEmpty(number)) {
			
			// US numbers use the stricter US check; any other country uses the generic one.
			boolean validPhoneNumber = IoUtils.GeneralUtils.isUnitedStates(getSavedCountryCode()) ? MiscHelpers.PhoneNumberValidator.isValidUsNumber(number) : IoUtils.AvatarLoader.isValidPhoneNumber(number);
			
			if (validPhoneNumber) {
				String prefix = "+" + getDialCode(getSavedCountryCode());
				
				String formattedNumber = IoUtils.AvatarLoader.toE164(getSavedCountryCode(), number);
				
				// Only the local part is shown when the E.164 form starts with "+" and the dial
				// code. For example, with dial code "1", "+15551234567" becomes "5551234567";
				// otherwise the raw device number is kept.
				if (formattedNumber.startsWith(prefix)) {
					String localNumber = formattedNumber.substring(prefix.length());
					
					phoneNumberInput.setText(localNumber);
				}
				else {
					phoneNumberInput.setText(number);
				}
				
				phoneNumberInput.setSelection(phoneNumberInput.getText().toString().length());
			}
		}
	}
	
	private String getDialCode(String countryCode) {
		return CountryManager.getInstance().getPhoneCodeByCountryCode(countryCode);
	}
	
	private int validatePhoneNumber(String fullNumber) {
		
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(fullNumber), "number is empty!");
		
		// The check runs on the field's own text; fullNumber is used only by the assertion. A
		// result of 0 means valid, and any other code moves focus back to the field.
		int errorCode = MiscHelpers.UsernameValidator.getUsernameErrorCode(phoneNumberInput.getText().toString(), IoUtils.GeneralUtils.isUnitedStates(getSavedCountryCode()));
		
		if (errorCode != 0) {
			phoneNumberInput.requestFocus();
		}
		
		return errorCode;
	}
	
	private void submitPhoneNumber(String fullNumber) {
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(fullNumber), "number is empty!");
		
		controller.sendCommand(120, fullNumber);
	}
	
	public void updateDoneButton() {
		
        String number = phoneNumberInput.getText().toString().trim();
        
        // US numbers need at least 10 characters after trimming, other countries 1, so "555123"
        // leaves Done disabled for the US.
        int minLength = IoUtils.GeneralUtils.isUnitedStates(getSavedCountryCode()) ? 10 : 1;
		
        boolean enabled = !TextUtils.isEmpty(number) && number.length() >= minLength;
		doneButton.setEnabled(enabled);
	}
	
	@Override
	protected void onBackButtonPressed() {
		// In the registration flow the event is swallowed; only the settings variant passes it on.
		if (!isRegistrationFlow()) {
			super.onBackButtonPressed();
		}
	}
	
	private boolean isRegistrationFlow() {
		return !settingsVersion;
	}
	
	@Override
	public boolean handleCommand(int id, Object... payload) {
		
		switch (id) {
		case 1001: {
			
			// The single payload item is a Pair of error code and phone number.
			Assertions.check(DebugFlags.enabled && payload != null && payload.length == 1, "invalid payload");
			
			// errorCode, phoneNumber
			Pair<Integer, String> phoneError = (Pair<Integer, String>) payload[0];
			int errorCode = phoneError.first;
			
			AppLogger.getLogger().info("INSTRUCTION_PHONE_REGISTER_ERROR_PINGER errorCode = " + errorCode);
			
			switch (errorCode) {
			case 1806:
				
				String message = getString(R.string.registering_pinger_number);
				String phoneNumber = phoneError.second;
				
				DialogFragment pingerNumberDialog = UIHelper.Dialog.createMessageDialogWithNegative(message, null, -1, getString(R.string.edit_number), getString(R.string.button_try_again));
				Bundle args = pingerNumberDialog.getArguments();
				// The number is stored in the dialog's arguments so the Try again button can
				// resend it; this relies on the helper having set an arguments bundle.
				args.putString("extra_phone_number", phoneNumber);
				pingerNumberDialog.setArguments(args);
				
				UIHelper.Dialog.showDialog(getSupportFragmentManager(), pingerNumberDialog, "error_pinger_number");
				break;
				
			case 1808:
				Spanned text = Html.fromHtml(getString(R.string.register_too_many_times));
				
				DialogFragment registerNoTriesLeft = UIHelper.Dialog.createMessageDialog(text, null);
				UIHelper.Dialog.showDialog(getSupportFragmentManager(), registerNoTriesLeft, "registration_error");
				break;
				
			default:
				// Any other code gets the generic message, whose wording depends on the variant
				// and the A/B flag.
				String messageAll = getString(getPhoneErrorStringId());
				
				DialogFragment registerError = UIHelper.Dialog.createMessageDialog(messageAll, null);
				UIHelper.Dialog.showDialog(getSupportFragmentManager(), registerError, "registration_error");
				break;
			}
			return true;
		}
			
		case 1002:
			showNetworkErrorAlert();
			return true;
			
		case 1003: {
			// phoneNumber
			String phoneNumber = (String) payload[0];
			
			Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), "invalid payload. Must have phone nr");
			
			DialogFragment callMeDialog = UIHelper.Dialog.createMessageDialogWithPositive(getString(R.string.register_sms_blocked), null, -1, getString(R.string.call_me));
			Bundle args = callMeDialog.getArguments();
			// Stored so that pressing the dialog's button can send command 111 with this number.
			args.putString("extra_phone_number", phoneNumber);
			callMeDialog.setArguments(args);
			
			UIHelper.Dialog.showDialog(getSupportFragmentManager(), callMeDialog, "registration_sms_blocked");
			return true;
		}
		}
		
		// Ids not handled here, such as the progress-dialog commands, go to the base class.
		return super.handleCommand(id, payload);
	}
	
	@Override
	public void onDialogButtonClicked(int which, DialogFragment source) {
		
		super.onDialogButtonClicked(which, source);
		
		String tag = source.getTag();
		
		if ("registration_sms_blocked".equals(tag)) {
			String phoneNumber = source.getArguments().getString("extra_phone_number");
			
			// Any button on this dialog sends the number together with the variant flag.
			controller.sendCommand(111, phoneNumber, settingsVersion);
		}
		else if ("error_pinger_number".equals(tag)) {
			if (DialogInterface.BUTTON_POSITIVE == which) {
				// edit number
				phoneNumberInput.requestFocus();
			}
			else if (which == DialogInterface.BUTTON_NEGATIVE) {
				// try again
				submitPhoneNumber(source.getArguments().getString("extra_phone_number"));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.done_button:
            String errorString = null;
            // Despite its name, this holds the dial code looked up for the stored country.
            String countryCode = getDialCode(getSavedCountryCode());
            String userInput = UIHelper.KeyboardHelper.getTrimmedText(phoneNumberInput);
            // Plain concatenation with no "+", so dial code "1" and input "5551234567" give
            // "15551234567".
            String nationalNumber = countryCode + userInput;
            
            int errorCode = validatePhoneNumber(nationalNumber);
            
            switch (errorCode) {
            case 0:
                // If the user already typed the country prefix, the input is sent unchanged;
                // otherwise the combined number is sent.
                String phoneNumber = IoUtils.AvatarLoader.matchesCountryPrefix(userInput, getSavedCountryCode(), countryCode) ? userInput : nationalNumber;
                submitPhoneNumber(phoneNumber);
                break;
            case -6:
                errorString = getString(getPhoneErrorStringId());
                break;
            case -5:
                errorString = getString(R.string.error_incorrect_us_phone_number);
                break;
            case 1:
                errorString = getString(R.string.error_missing_phone_number);
                break;
            case 2:
                errorString = getString(R.string.error_incorrect_phone_number);
                break;
            // Codes not listed here show no dialog and send nothing.
            default:
                break;
            }
            
            if (errorString != null) {
                DialogFragment phoneError = UIHelper.Dialog.createMessageDialogWithPositive(errorString, null, -1, getString(R.string.button_ok));
                UIHelper.Dialog.showDialog(getSupportFragmentManager(), phoneError, "invalid_phone_number");
            }
            
			if (!settingsVersion) {
				AnalyticsManager.getInstance().recordEventParam("Registration: Find Friends", "Phone Verification", "Clicked Done", true);
			}
			
			break;
		case R.id.skip_button:
			// Skip exists only in the registration layout, so this should never run in settings.
			Checks.require(DebugFlags.enabled && !settingsVersion, "cannot click skip here!");
			
			controller.sendCommand(119, new Object[0]);
			
			if (!settingsVersion) {
				AnalyticsManager.getInstance().recordEventParam("Registration: Find Friends", "Phone Verification", "Clicked Skip", true);
			}
			
			break;
		case R.id.country_code_layout:
			if (settingsVersion) {
				toggleCountryView();
			}
			
			break;
		case R.id.et_phone_number:
			// In settings, tapping the field while the list is open closes it.
			if (settingsVersion && isCountrySelection) {
				toggleCountryView();
			}
			
			break;
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		// Only the registration variant reacts: selection follows focus, and gaining focus posts a
		// runnable for the matching list action.
		if (!settingsVersion) {
			int viewId = v.getId();
			
			if (hasFocus) {
				if (viewId == R.id.et_phone_number) {
					phoneNumberInput.setSelected(true);
					
					handler.post(new FindFriendsRefreshRunnable(this));
				}
				else if (viewId == R.id.country_code_layout) {
					countryCodeLayout.setSelected(true);
					
					handler.post(new FindFriendsSyncRunnable(this));
				}
			}
			else {
				if (viewId == R.id.et_phone_number) {
					phoneNumberInput.setSelected(false);
				}
				else if (viewId == R.id.country_code_layout) {
					countryCodeLayout.setSelected(false);
				}
			}
		}
	}
	
	private void showCountryInfo(String countryCode) {
		
		String dialCode = CountryManager.getInstance().getPhoneCodeByCountryCode(countryCode);
		countryPrefixView.setText("+" + dialCode);
		// Assumes the stored code resolves to a country; a null lookup would fail on getName.
		countryNameView.setText(CountryManager.getInstance().getCountryByCode(countryCode).getName());
	}
	
	private int getPhoneErrorStringId() {
		// The settings variant, or registration with the A/B flag off, gets the plain landline
		// message; registration with the flag on gets the no-skip wording.
		return settingsVersion || !MangoSettings.ABTestingSettings.isEnabled() ? R.string.register_pinger_landline_number_error : R.string.register_pinger_landline_number_error_registration_no_skip;
	}
	
	class PhoneNumberWatcher implements TextWatcher {
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			updateDoneButton();
		}
	}
	
	@Override
	protected void selectCountry(String countryCode) {
		
		super.selectCountry(countryCode);
		
		// Refreshes whichever header this variant uses, after the base class has stored the code.
		if (settingsVersion) {
			showCountryInfo(countryCode);
		}
		else {
			phoneChooserLayout.setCountryCode(countryCode);
		}
	}

    @Override
    protected EditText getPhoneEditText() {
        // In the registration variant this needs phoneChooserLayout, which onCreate assigns.
        return settingsVersion ? phoneNumberInput : phoneChooserLayout.getPhoneEditText();
    }

    @Override
    protected int getDividerId() {
        return R.id.country_list_divider;
    }

    @Override
    protected int getCountryListId() {
        return R.id.find_friends_country_list;
    }
}
