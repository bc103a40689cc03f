/*
 * A settings row holding one bold help button, whose clicks go to a SettingsHelpClickListener
 * built with this layout.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;

import unnamed.FontManager;
import unnamed.SettingsHelpClickListener;

public class SettingsHelpLayout extends SettingsViewLayout {

    public SettingsHelpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsHelpLayout(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // Inflated into this layout, so the button lookup below finds it among this view's
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.settings_help_layout, this);
        Button helpButton = (Button) findViewById(R.id.settings_help_button);
        helpButton.setTypeface(FontManager.getInstance().getBoldTypeface());
        helpButton.setOnClickListener(new SettingsHelpClickListener(this));
    }
}
