/*
 * Welcome screen that shows the preselected country, lets the user change it through
 * CountryListScreen, and submits the chosen code to continue. The code arrives as an intent extra
 * and is replaced when the country list returns RESULT_OK for request 8. That current value is
 * what submitCountryCode sends. The screen also registers for event 1023, and onSuccessMessage
 * handles message 1023 by calling updateTitles. updateTitles switches the title and the
 * sign-up-later link to login wording whenever pre-login info exists.
 */
package com.galvidex.coreui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.galvidex.coreui.activities.base.WLCPuppetActivity;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.view.PTextView;

import unnamed.AnalyticsManager;
import unnamed.AppSettings;
import unnamed.Assertions;
import unnamed.Checks;
import unnamed.CityRecord;
import unnamed.CountryManager;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.FontManager;
import unnamed.IoUtils;
import unnamed.MangoAuthorization;
import unnamed.Network;
import unnamed.ProfileManager;
import unnamed.R;

/**
 *
 * The activity used to preselect user's country code.
 *
 */
public class WelcomeScreen extends WLCPuppetActivity implements View.OnClickListener {

	private TextView countryNameText;
	private String countryCode;
    private PTextView titleText, signUpLaterText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome);

		countryCode = getIntent().getExtras().getString("extra_country_code");
		Checks.require(
				DebugFlags.enabled && !TextUtils.isEmpty(countryCode),
				"Country code received from intent is empty. This should never happen.");

		EventBus.getInstance().register(1023, this);

		Button lets_do_this = (Button) findViewById(R.id.button_lets_do_this);
		lets_do_this.setOnClickListener(this);
		lets_do_this.setTypeface(FontManager.getInstance().getBoldTypeface());

		titleText = (PTextView) findViewById(R.id.welcome_screen_title);
		titleText.setTypeface(FontManager.getInstance().getBoldTypeface());
		String title = PingerApplication.getInstance().getAppletConfig().getTitle();
		// The configured title replaces the layout's default only when it is non-empty.
		if (!TextUtils.isEmpty(title)) titleText.setText(title);

		PTextView contentText = (PTextView) findViewById(R.id.welcome_screen_content_text);
		contentText.setTypeface(FontManager.getInstance().getRegularTypeface());
		// The content text shows the support URL from the applet config, again only when that
		// value is non-empty.
		String content = PingerApplication.getInstance().getAppletConfig().getSupportUrl();
		if (!TextUtils.isEmpty(content)) contentText.setText(content);

        signUpLaterText = (PTextView) findViewById(R.id.ptv_sign_up_later);
        signUpLaterText.setOnClickListener(this);

		countryNameText = (TextView) findViewById(R.id.tv_country_name);
		countryNameText.setOnClickListener(this);

		showCountryName(countryCode);

        // Runs after the config title is applied, so when pre-login info exists the login title
        // overrides it.
        updateTitles();
	}

    @Override
    protected boolean shouldGoToSecret() {
        return true;
    }

    @Override
    protected void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Hides the action bar's title, home icon and logo.
        actionBar.setDisplayShowTitleEnabled(false); 
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
    }

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.button_lets_do_this) {
			submitCountryCode();
		} else if (id == R.id.tv_country_name) {
			openCountryList();
		} else if (id == R.id.ptv_sign_up_later) {
			// Back handling runs first. The logged event name then depends on the same pre-login
			// check that updateTitles uses for the link wording.
			onBackPressed();
			if (ProfileManager.getInstance().getPreLoginInfo() != null)
				AnalyticsManager.getInstance().logFlurryEvent("Login Later");
			else AnalyticsManager.getInstance().logFlurryEvent("Sign Up Later");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 8 matches the one used by openCountryList. A result other than RESULT_OK
		// leaves the current country unchanged.
		if (requestCode == 8) {
			if (resultCode == Activity.RESULT_OK) {
				// country is selected
				String newCountryCode = data.getStringExtra("extra_country_code");
				Checks.require(
						DebugFlags.enabled && !TextUtils.isEmpty(newCountryCode),
						"Country code received from intent is empty. This should never happen.");

				countryCode = newCountryCode;

				showCountryName(countryCode);
				// Besides updating the label, the new choice is stored in the app settings and
				// stale account info is cleared.
				AppSettings.WlcSettings.setSelectedCountryCode(countryCode);
				IoUtils.LocaleUtils.clearStaleAccountInfo();
			}
		}
	}

	/**
	 * Displays country, name, associated with passed country code.
	 *
	 * @param countryCode
	 *          The country code.
	 */
	private void showCountryName(String countryCode) {
		// Looks up the country record for the code; its name becomes the text of the tappable
		// country label.
		CityRecord country = CountryManager.getInstance().getCountryByCode(countryCode);
		Checks.require(
				DebugFlags.enabled && country != null && !TextUtils.isEmpty(country.getName()),
				"Country or country display name is null or empty.");

		countryNameText.setText(country.getName());
	}

	/**
	 * Sends the request to the auth component to handle the (valid) selected
	 * country code.
	 */
	private void submitCountryCode() {
		// Asserts the puppet channel before submitting, since the default path sends instruction
		// 100 through it.
		Assertions.require(
				DebugFlags.enabled && puppet != null,
				"Channel between auth component and this activity is broken or not set");

		// Request 100 carries the country code currently shown; in this app MangoAuthorization handles it.
		if (PingerApplication.getInstance().getAppletConfig().getNetwork() == Network.MANGO) MangoAuthorization.getInstance().sendCommand(100, countryCode);
		else puppet.handleInstruction(100, countryCode);
	}

	/**
	 * Starts the country list activity.
	 */
	private void openCountryList() {
		Intent i = new Intent(this, CountryListScreen.class);
		// Passes the current code to the country list. The choice comes back through
		// onActivityResult with request code 8.
		i.putExtra("extra_country_code", countryCode);
		startActivityForResult(i, 8);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the search key, so it has no effect on this screen.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// block search button
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onSuccessMessage(Message msg) {

		switch (msg.what) {

			case 1023:
                updateTitles();
                return true;

			default:
				return super.onSuccessMessage(msg);
		}
	}

    private void updateTitles() {
        // There is no else branch, so once the login wording is set, a later 1023 message never
        // switches it back.
        if (ProfileManager.getInstance().getPreLoginInfo() != null) {
            signUpLaterText.setText(R.string.welcome_screen_link_login_later);
            titleText.setText(R.string.welcome_screen_title_login);
        }
    }
}
