/*
 * Shows a settings row with a bold title and a switch for notification pop-ups. The switch starts
 * from the stored pop-ups setting, and user toggles go to a PopUpsSwitchListener built around this
 * layout. setPopUpsEnabled then notifies the notifications layout, updates the switch and stores
 * the new value. A separate NotificationPopupsListener can be registered, and the static getter
 * reads it back.
 */
package com.galvidex.coreui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import de.ankri.views.Switch;

import unnamed.AppSettings;
import unnamed.FontManager;
import unnamed.PopUpsSwitchListener;
import unnamed.R;

public class SettingsPopUpsLayout extends SettingsViewLayout {

    protected PTextView titleText;
    protected Switch popUpsSwitch;
    /**
     * Assigned only by the two-argument Context constructor, after the superclass constructor has
     * already run initViews, so initViews must not use it. With the AttributeSet constructor it
     * stays null.
     */
    private SettingsNotificationsLayout.SwitchListener switchListener;
    //The listener receiving onNotificationPopups events
    private NotificationPopupsListener notificationPopupsListener;

    /**
     * Returns whatever was registered through setOnNotificationPopupsClicked, or null if nothing
     * was set.
     */
    public static NotificationPopupsListener getNotificationPopupsListener(SettingsPopUpsLayout layout) {
        return layout.notificationPopupsListener;
    }

    public SettingsPopUpsLayout(Context context, SettingsNotificationsLayout.SwitchListener switchListener) {
        super(context);
        this.switchListener = switchListener;
    }

    public SettingsPopUpsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews()
    {
        // Runs from the SettingsViewLayout constructor, so the inflated layout must already
        // contain the text and switch ids looked up below.
        LayoutInflater.from(getContext()).inflate(R.layout.settings_notifications_pop_ups_layout, this);
        setBackgroundResource(R.drawable.list_field);

        titleText = (PTextView)findViewById(R.id.settings_check_box_text);
        titleText.setText(getContext().getString(R.string.popups));

        applyTitleStyle();


        popUpsSwitch = (Switch) findViewById(R.id.settings_switch);
        popUpsSwitch.setChecked(AppSettings.NotificationSettings.isPopupsEnabled());
        popUpsSwitch.setOnCheckedChangeListener(new PopUpsSwitchListener(SettingsPopUpsLayout.this));
    }


    /**
     * Calls the switch listener first and then sets the switch state and persists it, so the
     * listener is called before the stored value changes.
     */
    public void setPopUpsEnabled(boolean enabled)
    {
        // notify the notifications layout of the change
        switchListener.onSwitchClicked();

        popUpsSwitch.setChecked(enabled);
        AppSettings.NotificationSettings.setPopupsEnabled(enabled);
    }

    protected void applyTitleStyle()
    {
        titleText.setTypeface(FontManager.getInstance().getBoldTypeface());
        ColorStateList selector = getContext().getResources().getColorStateList(R.color.settings_black);
        titleText.setTextColor(selector);
    }

    public void setOnNotificationPopupsClicked(NotificationPopupsListener notificationPopupsListener) {
        this.notificationPopupsListener = notificationPopupsListener;
    }

    //Interface that is used to pass data through events to listener.
    public interface NotificationPopupsListener {

        void onNotificationPopupsClicked(boolean isNotificationPopupsEnabled);
    }

}
