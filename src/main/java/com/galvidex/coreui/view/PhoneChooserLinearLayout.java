package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppSettings;
import unnamed.Checks;
import unnamed.CountryManager;
import unnamed.DebugFlags;
import unnamed.IoUtils;

/**
 * Layout that contains a country prefix view and an
 * {@link EditText} where user input phone number
 */
public class PhoneChooserLinearLayout extends LinearLayout {

    protected String countryCode;
    protected PTextView countryPrefixView;
    protected CEditText phoneEditText;

    public PhoneChooserLinearLayout(Context context) {
        super(context);

        init(context);
    }

    public PhoneChooserLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    protected void init(Context context) {

        // Clears children first so that calling init again does not stack a second copy of the
        // inflated layout.
        removeAllViews();

        View rootView = inflate(context, R.layout.phone_chooser_layout, this);

        countryPrefixView = (PTextView) rootView.findViewById(R.id.tv_country_prefix);
        phoneEditText = (CEditText) rootView.findViewById(R.id.et_phone_number);

        limitPhoneLength();
    }

    /**
     * Set max limit for entering phone number
     */
    protected void limitPhoneLength() {

        // Caps input at 16 characters. The length filter goes first and any filters already on the
        // field are kept after it, not replaced.
        List<InputFilter> inputFilterList = new ArrayList<InputFilter>();
        inputFilterList.add(new InputFilter.LengthFilter(16));

        if(null != phoneEditText.getFilters()) {
            Collections.addAll(inputFilterList, phoneEditText.getFilters());
        }

        phoneEditText.setFilters(inputFilterList.toArray(new InputFilter[inputFilterList.size()]));
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;

        CountryManager cm = CountryManager.getInstance();
        // The shown prefix is the phone code looked up from the country code, formatted by
        // setCountryPrefix.
        String phoneCode = cm.getPhoneCodeByCountryCode(countryCode);

        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(countryCode), "countryCode is empty");

        setCountryPrefix(phoneCode);
    }

    /**
     * @return Full country prefix
     */
    public String getFullCountryPrefix() {
        return getCountryPrefix(true);
    }

    /**
     * @param fullPrefix set to <code>false</code> if you want to retrieve country prefix without "+"
     * @return Country prefix
     */
    public String getCountryPrefix(boolean fullPrefix) {

        String prefix = countryPrefixView.getText().toString();
        if(!fullPrefix) {

            // Drops the first character, expected to be "+". Empty prefix text makes substring(1)
            // throw.
            prefix = prefix.substring(1);
        }

        return prefix;
    }

    /**
     * @return Phone number without country prefix (as inserted by the user)
     */
    public String getPhoneNumber() {
        return phoneEditText.getText().toString();
    }

    /**
     * @return Full msisdn, composed by country prefix and actual phone number
     */
    public String getFullPhoneNumber() {

        String fullMsisdn = "";
        // Empty input yields an empty string rather than a bare prefix.
        if(!TextUtils.isEmpty(getPhoneNumber())) {

            fullMsisdn = getFullCountryPrefix() + getPhoneNumber();

            // Formatting uses the country stored in settings, not this layout's countryCode field.
            String countryIso = AppSettings.WlcSettings.getSelectedCountryCode();
            fullMsisdn = IoUtils.AvatarLoader.formatNumber(countryIso, fullMsisdn);
        }

        return fullMsisdn;
    }

    /**
     * @return {@link CEditText} that contains phone number
     */
    public EditText getPhoneEditText() {
        return phoneEditText;
    }

    /**
     * @return {@link PTextView} that contains the country prefix
     */
    public TextView getCountryPrefixView() {
        return countryPrefixView;
    }

    public void setCountryPrefix(String prefix) {
        // getCountryPrefix reads this formatted text back, so anything the format string adds
        // becomes part of the returned prefix.
        prefix = String.format(getContext().getString(R.string.country_code_selector_text), prefix);
        countryPrefixView.setText(prefix);
    }
}
