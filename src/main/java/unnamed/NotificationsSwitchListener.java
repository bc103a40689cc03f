/*
 * Handles a notifications switch toggle: alerts the layout's listener, copies the new state onto
 * the layout's notification switch, then saves it as the notifications setting.
 */
package unnamed;

import android.widget.CompoundButton;

import com.galvidex.coreui.view.SettingsNotificationsLayout;

/**
 * The {@link android.widget.CompoundButton.OnCheckedChangeListener} used in {@link com.galvidex.coreui.view.SettingsNotificationsLayout}.
 *
 */
public class NotificationsSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SettingsNotificationsLayout layout;

	public NotificationsSwitchListener(SettingsNotificationsLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The listener gets no argument and runs before the switch and the stored setting change.
		layout.listener.onSwitchClicked();
		layout.notificationSwitch.setChecked(isChecked);
		AppSettings.NotificationSettings.setNotificationsEnabled(isChecked);
	}
}
