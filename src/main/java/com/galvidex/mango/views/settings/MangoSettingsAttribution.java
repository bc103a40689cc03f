/*
 * Settings row that shows the attribution title on the shared row base and sends taps on the whole
 * row to AttributionClickHandler; it draws no top separator.
 */
package com.galvidex.mango.views.settings;

import android.content.Context;

import com.pop.messenger.R;

import unnamed.AttributionClickHandler;

public class MangoSettingsAttribution extends MangoSettingsViewLayout {

	public MangoSettingsAttribution(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setOnClickListener(new AttributionClickHandler(this));
	}

    @Override
    protected boolean hasTopSeparator() {
        return false;
    }

    @Override
	protected String getTitleText() {
		return getContext().getString(R.string.settings_attribution);
	}

	/**
	 * Contract for reacting to a tap on the attribution row.
	 */
	public interface AttributionClickListener {

		/**
		 * Called when the user clicks on the attribution item
		 */
		public void onAttributionClick();
	}
}
