package com.galvidex.coreui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.AppResources2;

/**
 * Login variant of the phone chooser: it swaps in the login layout and exposes the delete image so
 * callers can attach their own handling.
 */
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
		// Clears any existing children first, so only the login layout inflated below is attached
		// and the lookups that follow resolve to its views.
		removeAllViews();
		View view = inflate(context, AppResources2.Layout.login_phone_chooser_layout, this);
		this.countryPrefixView = (PTextView) view.findViewById(AppResources2.Id.tv_country_prefix);
		this.phoneEditText = (CEditText) view.findViewById(AppResources2.Id.et_phone_number);
		this.countryCodeLayout = (RelativeLayout) view.findViewById(AppResources2.Id.country_code_layout);
		this.deleteImageView = (ImageView) view.findViewById(AppResources2.Id.delete_phone_number_image_view);
		limitPhoneLength();
	}

	public ImageView getDeleteImageView() {
		return deleteImageView;
	}

}
