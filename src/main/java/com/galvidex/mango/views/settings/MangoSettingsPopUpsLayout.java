package com.galvidex.mango.views.settings;

import android.content.Context;

import com.galvidex.coreui.view.SettingsNotificationsLayout;
import com.galvidex.coreui.view.SettingsPopUpsLayout;

public class MangoSettingsPopUpsLayout extends SettingsPopUpsLayout {

	public MangoSettingsPopUpsLayout(Context context, SettingsNotificationsLayout.SwitchListener switchListener) {
		super(context, switchListener);
	}

	/**
	 * Intentionally empty, so the inherited title style is not applied.
	 */
	@Override
	protected void applyTitleStyle() {
	}
}
