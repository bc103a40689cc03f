/*
 * Replaces the phone chooser's layout with this app's own, fills the parent's prefix and number
 * fields from it and then applies the parent's length limit.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galvidex.coreui.view.CEditText;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.coreui.view.PhoneChooserLinearLayout;
import com.pop.messenger.R;

public class MangoPhoneChooserLinearLayout extends PhoneChooserLinearLayout {

    public MangoPhoneChooserLinearLayout(Context context) {
        this(context, null);
    }

    public MangoPhoneChooserLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        // Clears whatever views are already in the layout so the inflated one is the only content.
        removeAllViews();
        View mainLayout = inflate(context, R.layout.mango_phone_chooser_layout, this);
        countryPrefixView = (PTextView) mainLayout.findViewById(R.id.tv_country_prefix);
        phoneEditText = (CEditText) mainLayout.findViewById(R.id.et_phone_number);
        limitPhoneLength();
    }
}
