/*
 * Switch row for the in-app sounds preference. bindSwitch sets the switch from AppSettings and
 * attaches InAppSoundsCheckedHandler, and the separator-margin hook is used to set the label.
 */
package com.galvidex.mango.views.settings;

import android.content.Context;

import com.galvidex.coreui.view.SettingsNotificationsLayout;
import com.pop.messenger.R;

import de.ankri.views.Switch;

import unnamed.AppSettings;
import unnamed.InAppSoundsCheckedHandler;

public class MangoSettingsInAppSoundsLayout extends SettingsNotificationsLayout {

	// accessor used by the change handler outside this package
	public static Switch inAppSoundsSwitchOf(MangoSettingsInAppSoundsLayout layout) {
		return layout.notificationSwitch;
	}

	public MangoSettingsInAppSoundsLayout(Context context, SwitchListener switchListener) {
		super(context, switchListener);
	}

	@Override
	protected void applySeparatorMargins() {
		// This hook only sets the row label; no margins are changed.
		labelText.setText(R.string.settings_in_app_sounds);
	}

	@Override
	protected void bindSwitch() {
		// The stored value is applied before the change handler is attached.
		notificationSwitch.setChecked(AppSettings.NotificationSettings.isInAppSounds());
		notificationSwitch.setOnCheckedChangeListener(new InAppSoundsCheckedHandler(this));
	}

	@Override
	protected boolean hasBottomSeparator() {
		return false;
	}
}
