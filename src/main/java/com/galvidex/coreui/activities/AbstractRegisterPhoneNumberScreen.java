/*
 * Abstract phone-entry step of registration, where subclasses supply the layout, the phone chooser
 * view id and the Next button id. onCreate inflates the layout, finds the chooser, registers this
 * activity as the Next button's click listener and then prefills the fields. The prefix for the
 * selected country is set on the chooser, and a previously used or device-reported number is
 * placed in the edit field. On Next, the entered number is validated and either an error dialog is
 * shown or the full number is handed to the puppet as instruction 109.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galvidex.coreui.activities.base.WLCPuppetActivity;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.PhoneChooserLinearLayout;

import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.CountryManager;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.IoUtils;

public abstract class AbstractRegisterPhoneNumberScreen extends WLCPuppetActivity implements View.OnClickListener {
	private PhoneChooserLinearLayout phoneChooser;
	private String countryCode;

	protected abstract int getLayoutId();

	protected abstract int getPhoneChooserId();

	protected abstract int getNextButtonId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		phoneChooser = (PhoneChooserLinearLayout) findViewById(getPhoneChooserId());
		findViewById(getNextButtonId()).setOnClickListener(this);
		initPhoneFields();
	}

	/**
	 * Must run after phoneChooser is assigned, since it writes into that view. The country prefix
	 * is set first because the saved number is compared against it. For example, if the formatted
	 * number begins with the prefix, only the rest goes into the edit field, so the prefix is not
	 * shown twice.
	 */
	protected void initPhoneFields() {
		countryCode = AppSettings.WlcSettings.getSelectedCountryCode();
		Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(countryCode), "Country Code is empty this should never happen !");
		String countryPrefix = CountryManager.getInstance().getPhoneCodeByCountryCode(countryCode);
		Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(countryPrefix), "Country Prefix is empty !");
		phoneChooser.setCountryPrefix(countryPrefix);

		// try to automatically get the phone number of the phone
		String number = getSavedPhoneNumber();
		if (!TextUtils.isEmpty(number)) {
			EditText num = phoneChooser.getPhoneEditText();
			String formattedNumber = IoUtils.AvatarLoader.formatPhoneNumber(number, true);
			if (formattedNumber.startsWith(countryPrefix)) {
				num.setText(formattedNumber.substring(countryPrefix.length()));
			} else {
				// When the formatted number does not begin with the prefix, the raw saved number
				// is used, not the formatted one.
				num.setText(number);
			}
		}
	}

	/**
	 * A stored previous number wins over the device number. The device number is recorded with
	 * setFoundNumber only when it is non-empty. The result may still be empty, and the caller then
	 * leaves the field untouched.
	 */
	private String getSavedPhoneNumber() {
		// If previous number exists always use that!
		String phone;
		if (!TextUtils.isEmpty(AppSettings.WlcSettings.getPreviousNumber())) {
			phone = AppSettings.WlcSettings.getPreviousNumber();
		} else {
			// try to automatically get the phone number of the phone
			phone = IoUtils.AvatarLoader.getDevicePhoneNumber();
			if (!TextUtils.isEmpty(phone)) {
				AppLogger.getLogger().log(Level.INFO, "Found number: "+phone+", saving it!");
				AppSettings.WlcSettings.setFoundNumber(phone);
			}
		}
		
		return phone;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getNextButtonId()) {
			// Zero means valid. A result of 1 maps to the missing-number message, and any other
			// nonzero value maps to the incorrect-number message.
			int errorCause = UIHelper.InputValidator.validatePinCode(phoneChooser.getPhoneNumber());
			if (errorCause != 0) {
				// focuses the error EDIT field
				phoneChooser.getPhoneEditText().requestFocus();
				int errorId;
				switch (errorCause) {
				case 1:
					errorId = R.string.error_missing_phone_number;
					break;
				default:
					errorId = R.string.error_incorrect_phone_number;
					break;
				}
				UIHelper.Dialog.showDialog(getSupportFragmentManager(), UIHelper.Dialog.createAlertDialogFromResources(this, errorId, DialogInterface.BUTTON_POSITIVE), "invalid_phone_number");
			} else {
				puppet.handleInstruction(109, phoneChooser.getFullPhoneNumber());
			}
		}
	}
}
