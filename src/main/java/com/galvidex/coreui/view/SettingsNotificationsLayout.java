/*
 * A settings row with a bold label and a Switch showing whether notifications are enabled in
 * AppSettings. Toggles go to a NotificationsSwitchListener built with this layout, and the
 * SwitchListener passed to the constructor is kept in a public field.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import de.ankri.views.Switch;

import unnamed.AppSettings;
import unnamed.FontManager;
import unnamed.NotificationsSwitchListener;

/**
 * Custom layout for Settings tab.
 */
public class SettingsNotificationsLayout extends SettingsViewLayout {

    protected PTextView labelText;
    public Switch notificationSwitch;
    public SwitchListener listener;


    /**
     * Leaves listener null; only the two-argument constructor sets it.
     */
    public SettingsNotificationsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsNotificationsLayout(Context context, SwitchListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.settings_notifications_pop_ups_layout, this);
        setBackgroundResource(R.drawable.list_field);
        labelText = (PTextView) findViewById(R.id.settings_check_box_text);
        labelText.setText(getContext().getString(R.string.notifications));
        // Must follow the labelText lookup, since it styles that view.
        applySeparatorMargins();
        notificationSwitch = (Switch) findViewById(R.id.settings_switch);
        bindSwitch();
    }

    /**
     * Applies font and text color to the label
     */
    protected void applySeparatorMargins() {
        labelText.setTypeface(FontManager.getInstance().getBoldTypeface());
        final Resources resources = getContext().getResources();
        ColorStateList colorStateList = resources.getColorStateList(R.color.settings_black);
        labelText.setTextColor(colorStateList);
    }

    /**
     * Requires notificationSwitch from initViews. The change listener is attached only after the
     * stored value is set, so loading that value does not reach NotificationsSwitchListener.
     */
    protected void bindSwitch() {
        // init switch value
        notificationSwitch.setChecked(AppSettings.NotificationSettings.isNotificationsEnabled());
        // bind so it's clickable
        notificationSwitch.setOnCheckedChangeListener(new NotificationsSwitchListener(this));
    }

    public interface SwitchListener {
        void onSwitchClicked();
    }
}
