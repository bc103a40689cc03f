/*
 * Base for simple tappable settings rows. initViews inflates settings_row_layout into the row,
 * applies a top margin chosen by the subclass and the selector background, sets the left title
 * from getTitleText and hides the right-hand text. Subclasses supply getTitleText and may override
 * getTopMargin.
 */
package com.galvidex.mango.views.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galvidex.coreui.view.PTextView;
import com.galvidex.coreui.view.SettingsViewLayout;
import com.pop.messenger.R;

public abstract class MangoSettingsViewLayout extends SettingsViewLayout {

	private PTextView titleView;

	public MangoSettingsViewLayout(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.settings_row_layout, this);

		View mainLayout = findViewById(R.id.settings_row_main_layout);
		// The cast requires the main layout's parent in settings_row_layout to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
		// Only the top margin comes from the subclass; left, right and bottom are set to 0.
		params.setMargins(0, getTopMargin(), 0, 0);
		mainLayout.setLayoutParams(params);
		mainLayout.setBackgroundResource(R.drawable.settings_item_selector_normal);

		titleView = (PTextView) findViewById(R.id.settings_row_text_left);
		titleView.setText(getTitleText());

		View textViewRight = findViewById(R.id.settings_row_text_right);
		textViewRight.setVisibility(GONE);
	}

	protected int getTopMargin() {
		return 0;
	}

	protected abstract String getTitleText();
}
