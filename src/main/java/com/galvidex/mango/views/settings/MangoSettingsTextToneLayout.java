package com.galvidex.mango.views.settings;

import android.content.Context;
import android.text.TextUtils;

import com.galvidex.coreui.view.SettingsTextToneLayout;
import com.pop.messenger.R;

import unnamed.ProfileManager;

public class MangoSettingsTextToneLayout extends SettingsTextToneLayout {

	public MangoSettingsTextToneLayout(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setBackgroundResource(R.drawable.settings_item_selector_normal);
	}

    @Override
    protected boolean hasTopSeparator() {
        // A separator is drawn above only when the profile has a tone name.
        return !TextUtils.isEmpty(ProfileManager.getInstance().getToneName());
    }

    @Override
    protected boolean hasBottomSeparator() {
        return false;
    }

    @Override
    protected void applySeparatorMargins() {}
}
