/*
 * Shows the SMS code entry screen: the formatted number, a code field of at most four characters,
 * a timer and a call-me-instead button. The host activity, expected to be SMSRegistrationScreen,
 * implements both listener interfaces; onAttach stores it in both fields, the text watcher reports
 * each edit through codeListener, and the button reports through callMeListener. The activity
 * drives the rest with setTimerText, setCodeText and showCallMeOption, which use views found in
 * setupViews, so setupViews must run before them.
 */
package com.galvidex.mango.fragments;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.CButton;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.coreui.view.PhoneChooserLinearLayout;
import com.galvidex.mango.activities.registration.SMSRegistrationScreen;
import com.pop.messenger.R;

import unnamed.AppSettings;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.IoUtils;
import unnamed.MiscHelpers;
import unnamed.RegistrationFragment;

public class SmsRegistrationCodeFragment extends RegistrationFragment implements View.OnClickListener{

    private PTextView senderNumberText;
    private PhoneChooserLinearLayout codeLayout;
    private LinearLayout timerAlertLayout;
    private PTextView timerText;
    private LinearLayout callMeLayout;
    private CButton callMeButton;

    /**
     * Called after every change to the code field, with its full text.
     */
    public interface CodeListener{
        public void onCodeChanged(String code);
    }

    public interface CallMeListener{
        public void onCallMeInstead();
    }

    class CodeTextWatcher implements TextWatcher{

        private CodeTextWatcher() {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The whole current text is passed on, including partial codes shorter than four
            // characters.
            String code = s.toString();
            Checks.require(DebugFlags.enabled && !(codeListener == null), "invalid input code listener!");
            if(codeListener != null){
                codeListener.onCodeChanged(code);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }

    private CodeListener codeListener;
    private CallMeListener callMeListener;


    @Override
    protected int getLayoutId(boolean isSettings) {
        return isSettings ? R.layout.sms_registration_settings_screen : R.layout.sms_registration_screen;
    }

    @Override
    protected void setupViews(View rootView) {
        senderNumberText = (PTextView) rootView.findViewById(R.id.sender_number_tv);
        String cc = AppSettings.WlcSettings.getSelectedCountryCode();
        String formattedNumber = IoUtils.AvatarLoader.formatNumber(phoneNumber, cc);
        senderNumberText.setText(formattedNumber);

        codeLayout = (PhoneChooserLinearLayout)rootView.findViewById(R.id.validation_code);
        // A "#" fills the country prefix slot of the reused phone layout.
        codeLayout.getCountryPrefixView().setText("#");
        codeLayout.getCountryPrefixView().setSelected(true);
        if(!isSettings) {
            // The hint is set only outside the settings screen.
            codeLayout.getPhoneEditText().setHint(R.string.enter_validation_code);
        }
        codeLayout.getPhoneEditText().requestFocus();
        codeLayout.getPhoneEditText().addTextChangedListener(new CodeTextWatcher());
        int maxLength = 4;
        InputFilter.LengthFilter editTextFilter = new InputFilter.LengthFilter(maxLength);
        // setFilters replaces any filters already on the field, leaving only the four-character
        // limit.
        codeLayout.getPhoneEditText().setFilters(new InputFilter[] { editTextFilter });

        timerAlertLayout = (LinearLayout)rootView.findViewById(R.id.timer_alertbox_ll);
        timerText = (PTextView)rootView.findViewById(R.id.sms_timer_tv);
        callMeLayout = (LinearLayout) rootView.findViewById(R.id.call_me_ll);
        callMeButton = (CButton)rootView.findViewById(R.id.call_me_instead_btn);
        callMeButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        Checks.require(DebugFlags.enabled && (activity instanceof SMSRegistrationScreen), "invalid activity!");
        super.onAttach(activity);
        // Both casts need the activity to implement both interfaces, or ClassCastException is
        // thrown; other activities leave the listeners null, so edits and taps are not reported.
        if(activity instanceof SMSRegistrationScreen){
            codeListener = (CodeListener)activity;
            callMeListener = (CallMeListener)activity;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.call_me_instead_btn :
                if(callMeListener != null){
                    callMeListener.onCallMeInstead();
                }
                break;
        }
    }

    public void showCallMeOption(boolean showCallMeOption){
        // The timer box is always hidden and the call-me box is only ever shown here; the keyboard
        // is also closed.
        timerAlertLayout.setVisibility(View.GONE);
        if(showCallMeOption){
            callMeLayout.setVisibility(View.VISIBLE);
        }
        Activity currentActivity = this.getActivity();
        UIHelper.KeyboardHelper.setKeyboardVisible(currentActivity, codeLayout.getPhoneEditText(), false);
    }

    public void setTimerText(int seconds){
        timerText.setText(MiscHelpers.UnicodeTextUtils.formatDuration(seconds));
    }

    public void setCodeText(String code) {
        // Setting the text fires CodeTextWatcher, so a code set here is also reported to
        // codeListener.
        codeLayout.getPhoneEditText().setText(code);
    }

}
