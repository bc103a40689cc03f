/*
 * Switch row for the notification privacy setting. bindSwitch sets the switch from AppSettings and
 * installs NotificationPrivacyCheckedHandler. setPrivacyEnabled tells the inherited switch
 * listener first, then updates the switch and saves the value. A separate
 * NotificationPrivacyListener can be registered and is read through the static accessor.
 */
package com.galvidex.mango.views.settings;

import android.content.Context;

import com.galvidex.coreui.view.SettingsNotificationsLayout;
import com.pop.messenger.R;

import unnamed.AppSettings;
import unnamed.NotificationPrivacyCheckedHandler;

public class MangoSettingsNotificationPrivacyLayout extends SettingsNotificationsLayout {

	/**
	 * Hides the superclass field of the same name, which is why setPrivacyEnabled writes
	 * super.listener to reach the inherited SwitchListener.
	 */
	private NotificationPrivacyListener listener;

	// accessor used by the change handler outside this package
	public static NotificationPrivacyListener privacyListenerOf(MangoSettingsNotificationPrivacyLayout layout) {
		return layout.listener;
	}

	public MangoSettingsNotificationPrivacyLayout(Context context, SwitchListener switchListener) {
		super(context, switchListener);
	}

	@Override
	protected void applySeparatorMargins() {
		labelText.setText(getContext().getString(R.string.notification_privacy));
	}

	@Override
	protected void bindSwitch() {
		notificationSwitch.setChecked(AppSettings.NotificationSettings.isNotificationPrivacy());
		notificationSwitch.setOnCheckedChangeListener(new NotificationPrivacyCheckedHandler(this));
	}

	public void setPrivacyEnabled(boolean enabled) {
		// The inherited listener is notified before the switch and the stored setting change.
		super.listener.onSwitchClicked();
		notificationSwitch.setChecked(enabled);
		AppSettings.NotificationSettings.setNotificationPrivacy(enabled);
	}

	@Override
	protected boolean hasBottomSeparator() {
		return false;
	}

	public void setOnNotificationPrivacyClicked(NotificationPrivacyListener listener) {
		this.listener = listener;
	}

	/**
	 * Listener for changing of notification privacy settings.
	 */
	public interface NotificationPrivacyListener {

		/**
		 * Called when the user clicks on notification privacy switch
		 */
		public void onNotificationPrivacyClicked(boolean newState);
	}
}
