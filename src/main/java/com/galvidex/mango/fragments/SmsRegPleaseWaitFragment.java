/*
 * Shows a registration wait screen with the user's number formatted for the selected country.
 */
package com.galvidex.mango.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pop.messenger.R;

import unnamed.AppSettings;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.IoUtils;
import unnamed.RegistrationFragment;

public class SmsRegPleaseWaitFragment extends RegistrationFragment {
    private TextView senderNumberText;

    @Override
    protected int getLayoutId(boolean isSettings) {
        // The settings flag picks the settings-screen layout instead of the standard one.
        return isSettings ? R.layout.please_wait_sms_settings_screen : R.layout.please_wait_sms;
    }

    @Override
    protected void setupViews(View rootView) {
        senderNumberText = (TextView) rootView.findViewById(R.id.sender_number_tv);

        // The number is shown only when both it and the country code are non-empty; otherwise the
        // text view keeps its layout default.
        if(!TextUtils.isEmpty(phoneNumber)) {
            String cc = AppSettings.WlcSettings.getSelectedCountryCode();
            Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(cc), "cc should not be empty here!");

            if (!TextUtils.isEmpty(cc)) {
                String formattedNumber = IoUtils.AvatarLoader.formatNumber(phoneNumber, cc, true);
                senderNumberText.setText(formattedNumber);
            }
        }
    }
}
