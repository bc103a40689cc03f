/*
 * On each change of the switch, sets the layout's switch to the same state and stores the value as
 * the in-app sounds notification setting.
 */
package unnamed;

import android.widget.CompoundButton;

import com.galvidex.mango.views.settings.MangoSettingsInAppSoundsLayout;

/**
 * Keeps the in-app sounds switch and its stored setting in step.
 */
public class InAppSoundsCheckedHandler implements CompoundButton.OnCheckedChangeListener {

	final MangoSettingsInAppSoundsLayout layout;

	public InAppSoundsCheckedHandler(MangoSettingsInAppSoundsLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		MangoSettingsInAppSoundsLayout.inAppSoundsSwitchOf(layout).setChecked(isChecked);
		AppSettings.NotificationSettings.setInAppSounds(isChecked);
	}
}
