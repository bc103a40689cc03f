package com.galvidex.mango.views.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.galvidex.coreui.view.SettingsHeaderLayout;
import com.pop.messenger.R;

/**
 * Header layout reused as a footer. Only the version text stays visible, and it also serves as the
 * content view.
 */
public class MangoSettingsFooterLayout extends SettingsHeaderLayout {

	public MangoSettingsFooterLayout(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		super.initViews();

		// hide header logo
		logoView.setVisibility(GONE);
		// The title text is hidden together with the logo above.
		titleText.setVisibility(GONE);

		// add padding to version text
		Resources resources = getResources();
		int padding = resources.getDimensionPixelSize(R.dimen.padding_small);
		versionText.setPadding(padding, padding, padding, padding);
	}

	@Override
	protected View applySeparatorMargins() {
		return versionText;
	}
}
