/*
 * A settings row with a bold account-info label and a value text that starts as the tap-to-login
 * prompt until setValue replaces it. A click anywhere on the row goes to a
 * SettingsAccountClickListener built with this layout.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import unnamed.StartAuthenticationListener;
import unnamed.FontManager;
import unnamed.SettingsAccountClickListener;

/**
 * Custom layout for Settings tab.
 */
public class SettingsAccountInfoLayout extends SettingsViewLayout {


    private TextView labelText;
    private TextView valueText;

    private StartAuthenticationListener authListener;

    /**
     * Static accessor for the private listener; it returns null until
     * setStartAuthenticationListener has been called on that layout.
     */
    public static StartAuthenticationListener getAuthListener(SettingsAccountInfoLayout layout) {
        return layout.authListener;
    }

    public void setStartAuthenticationListener(StartAuthenticationListener authListener) {
        this.authListener = authListener;
    }


    public SettingsAccountInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsAccountInfoLayout(Context context) {
        super(context);
    }


    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.settings_row_layout, this);

        labelText = (TextView) findViewById(R.id.settings_row_text_left);
        valueText = (TextView) findViewById(R.id.settings_row_text_right);

        labelText.setText(getContext().getString(R.string.settings_account_info));
        labelText.setTypeface(FontManager.getInstance().getBoldTypeface());
        valueText.setTypeface(FontManager.getInstance().getRegularTypeface());

        final Resources resources = getContext().getResources();
        // One state list drives both texts, so their colors follow the row's view state together.
        ColorStateList colorStateList = resources.getColorStateList(R.color.selector_settings_text);
        labelText.setTextColor(colorStateList);
        valueText.setTextColor(colorStateList);

        setBackgroundResource(R.drawable.settings_item_selector_normal);
        // This row hides the bottom separator of the shared row layout.
        findViewById(R.id.settings_bottom_separator).setVisibility(View.GONE);
        valueText.setText(getResources().getString(R.string.tap_to_login));
        setOnClickListener(new SettingsAccountClickListener(this));
    }

    /**
     * valueText exists only after initViews has run, so this must not be called earlier.
     */
    public void setValue(String value) {
        valueText.setText(value);
    }
}
