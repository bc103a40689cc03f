/*
 * Help settings row on the shared row base. It is pushed down by the settings_categories_distance
 * dimension through getTopMargin, and taps on the row go to NeedHelpClickHandler.
 */
package com.galvidex.mango.views.settings;

import android.content.Context;

import com.pop.messenger.R;

import unnamed.NeedHelpClickHandler;

public class MangoSettingsHelpLayout extends MangoSettingsViewLayout {
	 public MangoSettingsHelpLayout(Context context) {
		super(context);
	}

	 @Override
	 protected void initViews() {
		 super.initViews();
		 // The separator view is hidden directly here, on top of hasBottomSeparator reporting
		 // none.
		 findViewById(R.id.settings_bottom_separator).setVisibility(GONE);
		 setOnClickListener(new NeedHelpClickHandler(this));
	 }

	@Override
	protected int getTopMargin() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.settings_categories_distance);
	}

	@Override
	protected String getTitleText() {
		return getContext().getString(R.string.settings_need_help);
	}

	@Override
	protected boolean hasBottomSeparator() {
		return false;
	}

	public interface NeedHelpClickListener {

	    /**
	     * Called when the user clicks on the need help item
	     */
	    public void onNeedHelpClick();
    }
}
