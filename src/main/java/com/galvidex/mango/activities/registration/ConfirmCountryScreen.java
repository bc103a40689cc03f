/*
 * Screen where the country list stays open for good and there is no phone field; a
 * ConfirmCountryClickListener is attached to the confirm button.
 */
package com.galvidex.mango.activities.registration;

import android.os.Bundle;
import android.widget.EditText;

import com.pop.messenger.R;

import unnamed.ConfirmCountryClickListener;

public class ConfirmCountryScreen extends AbstractCountryPickerAuthScreen {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.confirm_country_layout);
		
		findViewById(R.id.confirm_button).setOnClickListener(new ConfirmCountryClickListener(this, 5000L));
	}
	
	@Override
	protected boolean isSelectionMode(Bundle savedInstance) {
		
		// Always true, so a pick only moves the highlight and back goes straight to the
		// controller.
		return true;
	}

	@Override
	protected EditText getPhoneEditText() {
		return null;
	}
	
	@Override
	protected int getCountryListId() {
		return R.id.confirm_country_list;
	}
	
	@Override
	protected int getDividerId() {
		return R.id.country_list_divider;
	}
}
