package unnamed;

import android.widget.CompoundButton;

import com.galvidex.mango.views.settings.MangoSettingsNotificationPrivacyLayout;

/**
 * Tells the screen's listener (if one is set) about a flip of the notification privacy switch,
 * then stores the new state through the layout.
 */
public class NotificationPrivacyCheckedHandler implements CompoundButton.OnCheckedChangeListener {

	final MangoSettingsNotificationPrivacyLayout layout;

	public NotificationPrivacyCheckedHandler(MangoSettingsNotificationPrivacyLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		MangoSettingsNotificationPrivacyLayout.NotificationPrivacyListener listener =
				MangoSettingsNotificationPrivacyLayout.privacyListenerOf(layout);
		if (listener != null) {
			listener.onNotificationPrivacyClicked(isChecked);
		}
		layout.setPrivacyEnabled(isChecked);
	}
}
