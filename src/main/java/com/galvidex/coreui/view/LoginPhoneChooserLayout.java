/*
 * Sets up the phone-number entry view for login. It discards whatever children the view already
 * holds and inflates its own login layout in their place. It then binds the country-prefix and
 * phone fields that the parent class works with and keeps a delete icon that callers can reach
 * through the getter.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;


public class LoginPhoneChooserLayout extends PhoneChooserLinearLayout {

	private RelativeLayout countryCodeLayout;
	private ImageView deleteImageView;

	public LoginPhoneChooserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginPhoneChooserLayout(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		// Clears any children already attached, so only the login layout remains after inflation.
		removeAllViews();
		View view = inflate(context, R.layout.login_phone_chooser_layout, this);
		this.countryPrefixView = (PTextView) view.findViewById(R.id.tv_country_prefix);
		this.phoneEditText = (CEditText) view.findViewById(R.id.et_phone_number);
		this.countryCodeLayout = (RelativeLayout) view.findViewById(R.id.country_code_layout);
		this.deleteImageView = (ImageView) view.findViewById(R.id.delete_phone_number_image_view);
		// Runs last, once phoneEditText has been bound from the newly inflated layout.
		limitPhoneLength();
	}

	public ImageView getDeleteImageView() {
		return deleteImageView;
	}

}
