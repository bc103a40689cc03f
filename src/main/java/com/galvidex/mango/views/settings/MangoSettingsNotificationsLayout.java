/*
 * Notifications switch row that keeps the inherited behaviour, except that the separator-margin
 * step does nothing and no bottom separator is drawn.
 */
package com.galvidex.mango.views.settings;

import android.content.Context;

import com.galvidex.coreui.view.SettingsNotificationsLayout;

public class MangoSettingsNotificationsLayout extends SettingsNotificationsLayout {

	public MangoSettingsNotificationsLayout(Context context, SwitchListener switchListener) {
		super(context, switchListener);
	}

	@Override
	protected void applySeparatorMargins() {
	}

	@Override
	protected boolean hasBottomSeparator() {
		return false;
	}
}
