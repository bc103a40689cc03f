/*
 * Standard phone-number registration screen. It supplies its layout, next-button and chooser ids
 * to AbstractRegisterPhoneNumberScreen, turns the terms text into a link, and opens the EULA URL
 * in a browser when that text is tapped.
 */
package com.galvidex.coreui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;

import unnamed.R;

public class RegisterPhoneNumberScreen extends AbstractRegisterPhoneNumberScreen {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String termsAndConditions = getString(R.string.terms_and_conditions);
		TextView tCsTv = (TextView) findViewById(R.id.tv_terms_and_conditions);
		int start = tCsTv.getText().toString().indexOf(termsAndConditions);

		UIHelper.LinkSpan.linkify(tCsTv, tCsTv.getText(), start, start + termsAndConditions.length(), 
				this, R.drawable.gray_welcome_bottom);
	}
	
	@Override
	protected int getPhoneChooserId() {
		return R.id.phone_number_chooser;
	}

    @Override
    protected int getLayoutId() {
        return R.layout.register_number;
    }

    @Override
	protected int getNextButtonId() {
		return R.id.text_me_now;
	}

	@Override
	public void onClick(View v) {
		// A tap on the terms text is handled here without calling super.onClick. Every other view,
		// including the next button, goes to the base class.
		if (v.getId() == R.id.tv_terms_and_conditions) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(PingerApplication.getInstance().getAppletConfig().getEulaUrl()));
			startActivity(browserIntent);
		} else {
			super.onClick(v);
		}
	}
}
