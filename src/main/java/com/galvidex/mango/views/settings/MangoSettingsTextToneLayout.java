/*
 * Text-tone settings row that adds the normal selector background after base setup, draws no
 * bottom separator and skips the inherited text-color step.
 */
package com.galvidex.mango.views.settings;

import android.content.Context;
import android.text.TextUtils;

import com.galvidex.coreui.view.SettingsTextToneLayout;
import com.pop.messenger.R;

import unnamed.AppSettings;

public class MangoSettingsTextToneLayout extends SettingsTextToneLayout {

	public MangoSettingsTextToneLayout(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		super.initViews();
		// Set after super.initViews, so it replaces any background the base applied.
		setBackgroundResource(R.drawable.settings_item_selector_normal);
	}

    @Override
    protected boolean hasTopSeparator() {
        // A separator is drawn above only when a text tone has been picked.
        return !TextUtils.isEmpty(AppSettings.WlcSettings.getSelectedTextToneName());
    }

    @Override
    protected boolean hasBottomSeparator() {
        return false;
    }

    @Override
    protected void applyTextColors() {}
}
