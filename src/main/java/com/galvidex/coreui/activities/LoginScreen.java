/*
 * Shows the sign-in form, where the user enters either a username or a phone number with a country
 * code, plus a password, or signs in through an embedded Facebook button fragment. The chosen mode
 * is stored in WlcSettings and read back by isUsernameMode, so the handlers that build, save or
 * describe an identifier follow that stored value rather than which views are visible. A country
 * list can take the place of the form fields; the selectionMode flag tracks this and survives
 * recreation through the saved state. The back key, touches on the scroll view and picking a
 * country clear it. User actions go to puppet as numbered instructions, and numbered ids arriving
 * in showDialogFor pick the dialog to show.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.coreui.activities.base.WLCPuppetActivity;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.fragment.FacebookButtonFragment;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.util.UIHelper.Dialog;
import com.galvidex.coreui.view.CEditText;
import com.galvidex.coreui.view.LoginPhoneChooserLayout;
import com.galvidex.coreui.view.PTextView;

import unnamed.AnalyticsManager;
import unnamed.AppLogger;
import unnamed.AppSettings.WlcSettings;
import unnamed.Assertions;
import unnamed.Checks;
import unnamed.CountryListAdapter;
import unnamed.DebugFlags;
import unnamed.FontManager;
import unnamed.IoUtils;
import unnamed.LoginKeyType;
import unnamed.FacebookLoginUserInfo;

/**
 * Login screen with username or phone number login and Facebook login
 */
public class LoginScreen extends WLCPuppetActivity
		implements
			View.OnClickListener,
			View.OnFocusChangeListener,
			View.OnTouchListener,
			AdapterView.OnItemClickListener,
			TextView.OnEditorActionListener,
			FacebookButtonFragment.LoginStateListener {

	/**
	 * Adapter view that holds the list of countries
	 */
	private ListView countryList;

	/**
	 * Adapter that is used for the actual list of countries
	 */
	private ArrayAdapter<?> countryAdapter;

	/**
	 * The "Create Account" text view
	 */
	private TextView createAccountText;

	/**
	 * Show password check box
	 */
	private CheckedTextView showPasswordCheckBox;

	/**
	 * Phone chooser view
	 */
	private LoginPhoneChooserLayout phoneChooser;

	/**
	 * Separator image that is shown while the country list is displayed
	 */
	private ImageView separatorImage;

	/**
	 * The text that can be used to switch between username and phone number
	 * modes
	 */
	private PTextView changeLoginTypeText;

	/**
	 * Username field
	 */
	private CEditText usernameField;

	/**
	 * Password field
	 */
	private CEditText passwordField;

	/**
	 * Phone number field
	 */
	private CEditText phoneNumberField;

	/**
	 * Forgot password text view
	 */
	private PTextView forgotPasswordText;

	/**
	 * Layout that contains the username's elements
	 */
	private RelativeLayout usernameLayout;

	/**
	 * Image view that clears the username
	 */
	private ImageView deleteUserNameImage;

	/**
	 * Layout that holds the password field
	 */
	private RelativeLayout passwordLayout;

	/**
	 * The layout that functions as a wrapper around the views that "disappear"
	 * when {@link #selectionMode} is active
	 */
	private View hideableFieldsLayout;

	/**
	 * Flag that signals we need to display {@link #countryList}
	 */
	private boolean selectionMode;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initViews();
		setupFacebookFragment(savedInstanceState);

		// Reads the flag that onSaveInstanceState stored; a fresh start has no bundle and begins
		// with the form fields shown.
		selectionMode = savedInstanceState == null
				? false
				: savedInstanceState.getBoolean("selectionMode");
		// When the flag is false, showCountryList hides the list and shows the fields; when true,
		// enterPhoneSelectionMode reopens the list.
		if (!selectionMode)
			showCountryList();
		else
			enterPhoneSelectionMode();
	}

	/**
	 * Adds the Facebook login button fragment, or registers this screen as
	 * listener of the restored one
	 */
	private void setupFacebookFragment(final Bundle savedInstanceState) {
		// On a fresh start a new button fragment is added to the facebook_login container. After
		// recreation the fragment manager has already restored that fragment, so only the listener
		// is set again, because it must point at this new activity instance.
		if (savedInstanceState == null) {
			final FacebookButtonFragment fragment = FacebookButtonFragment.newInstance(1,
					FacebookButtonFragment.LoginType.FB_LOGIN_WITH_FB);
			getSupportFragmentManager().beginTransaction().add(R.id.facebook_login, fragment).commit();
			fragment.setLoginStateListener(this);
		}
		else {
			((FacebookButtonFragment) getSupportFragmentManager().findFragmentById(R.id.facebook_login))
					.setLoginStateListener(this);
		}
	}

	@Override
	public void onLoginResultReceived(final FacebookLoginUserInfo fbUserInfo) {
		Assertions.check(DebugFlags.enabled && fbUserInfo != null,
				"null data obtained!?");
		AppLogger.getLogger().info("LoginScreen: Logged in with facebook " + fbUserInfo.toString());

		// Passes the Facebook user info on to the puppet as instruction 113.
		puppet.handleInstruction(113, fbUserInfo);
	}

	@Override
	public void onLoginStateChanged(final int state) {
		// Every state change is logged as an error; the state value itself is not examined.
		AppLogger.getLogger().severe("LoginScreen: facebook error obtained");
	}

	/**
	 * Initialize views
	 */
	private void initViews() {
		usernameLayout = (RelativeLayout) findViewById(R.id.login_username_layout);
		passwordLayout = (RelativeLayout) findViewById(R.id.login_password_layout);
		hideableFieldsLayout = findViewById(R.id.login_hideable_fields_layout);
		separatorImage = (ImageView) findViewById(R.id.login_separator);

		// Touches on the scroll view go to onTouch, which hides the keyboard and closes the
		// country list.
		findViewById(R.id.login_scroll_view).setOnTouchListener(this);

		// init country list
		countryList = (ListView) findViewById(R.id.login_country_list);
		countryAdapter = new CountryListAdapter(this);
		countryList.setAdapter(countryAdapter);
		countryList.setOnItemClickListener(this);

		// init phone number view
		phoneChooser = (LoginPhoneChooserLayout) findViewById(R.id.phone_number_chooser);
		// The chooser starts with the stored country code, which onItemClick updates.
		phoneChooser.setCountryCode(WlcSettings.getSelectedCountryCode());
		phoneChooser.getDeleteImageView().setOnClickListener(this);
		phoneChooser.findViewById(R.id.country_code_layout).setOnClickListener(this);

		phoneNumberField = (CEditText) phoneChooser.findViewById(R.id.et_phone_number);
		phoneNumberField.setOnEditorActionListener(this);
		phoneNumberField.setOnFocusChangeListener(this);
		phoneNumberField.addTextChangedListener(new PhoneNumberTextWatcher());

		// init username view
		deleteUserNameImage = (ImageView) findViewById(R.id.delete_user_name_image_view);
		deleteUserNameImage.setOnClickListener(this);

		usernameField = (CEditText) findViewById(R.id.et_username);

		// The visible-password variation keeps the username readable, while NO_SUGGESTIONS asks
		// the keyboard not to offer suggestions for it.
		final int usernameInputFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		usernameField.setInputType(
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | usernameInputFlags
		);
		// The typeface is set after setInputType because a password variation makes setInputType
		// switch the field to a monospace typeface.
		usernameField.setTypeface(FontManager.getInstance().getBoldTypeface());
		usernameField.setOnEditorActionListener(this);
		usernameField.setOnFocusChangeListener(this);
		usernameField.addTextChangedListener(new UsernameTextWatcher());

		createAccountText = (TextView) findViewById(R.id.login_create_account_text);
		createAccountText.setOnClickListener(this);

		// init password view
		passwordField = (CEditText) findViewById(R.id.et_password);
		passwordField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordField.setTypeface(FontManager.getInstance().getBoldTypeface());
		passwordField.setOnEditorActionListener(this);
		passwordField.setOnFocusChangeListener(this);

		clearPassword();

		changeLoginTypeText = (PTextView) findViewById(R.id.tv_change_login_type);
		changeLoginTypeText.setOnClickListener(this);

		// Must run after the fields above are bound, since showUsernameMode and showPhoneMode fill
		// and focus usernameField, phoneNumberField, passwordField and changeLoginTypeText.
		setLoginMode(WlcSettings.getLoginMode());

		// init main login button
		Button button = (Button) findViewById(R.id.button_login);
		button.setOnClickListener(this);

		forgotPasswordText = (PTextView) findViewById(R.id.tv_forgot_password);
		forgotPasswordText.setOnClickListener(this);

		showPasswordCheckBox = (CheckedTextView) findViewById(R.id.cb_show_password);
		showPasswordCheckBox.setOnClickListener(this);

		final TextView termsAndConditionsText = (TextView) findViewById(R.id.tv_terms_and_conditions_link);
		// Makes the terms text a link, from its first character up to length - 1, in the
		// gray_welcome_bottom color.
		UIHelper.LinkSpan.linkify(termsAndConditionsText,
				termsAndConditionsText.getText(), 0,
				termsAndConditionsText.getText().length() - 1, this,
				R.color.gray_welcome_bottom);
	}

	/**
	 * Change the login mode
	 */
	private void setLoginMode(final LoginKeyType mode) {
		Assertions.check(DebugFlags.enabled && mode != LoginKeyType.UNKNOWN,
				"initialize mode before based on UDID!");
		switch (mode) {
			case PHONE_NUMBER :
				showPhoneMode();
				break;

			case USERNAME :
				showUsernameMode();
				break;

			// Any other value, such as UNKNOWN, resets the stored mode to USERNAME and shows the
			// username form before the value is reported.
			default :
				WlcSettings.setLoginMode(LoginKeyType.USERNAME);
				showUsernameMode();
				Checks.require(false, "unknown mode: " + mode);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key that onCreate reads, so a rotation with the country list open
		// reopens it.
		outState.putBoolean("selectionMode", selectionMode);
	}

	@Override
	protected void configureActionBar() {
		getSupportActionBar().hide();
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.tv_terms_and_conditions_link) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Opens the EULA address from the applet config with an ACTION_VIEW intent, so
			// whichever app handles that URI shows it.
			i.setData(Uri.parse(PingerApplication.getInstance().getAppletConfig().getEulaUrl()));
			startActivity(i);
		}
		else if (v.getId() == R.id.tv_change_login_type) {
			// The password is cleared and the identifier saved before the mode flips.
			// saveCredentials picks its key from the stored mode, so calling it after setLoginMode
			// would store a username as a number or the reverse.
			clearPassword();
			saveCredentials();

			if (isUsernameMode()) {
				WlcSettings.setLoginMode(LoginKeyType.PHONE_NUMBER);
				showPhoneMode();
			}
			else {
				WlcSettings.setLoginMode(LoginKeyType.USERNAME);
				showUsernameMode();
			}
		}
		else if (v.getId() == R.id.button_login) {
			// The keyboard is hidden first; submitLogin then sends the credentials as instruction
			// 102.
			hideKeyboard(v.getWindowToken());
			submitLogin();

			AnalyticsManager.getInstance().logFlurryEvent("Login");
		}
		else if (v.getId() == R.id.tv_forgot_password) {
			// Username mode takes the raw field text; phone mode asks the chooser for the full
			// number.
			final String id = isUsernameMode()
					? usernameField.getText().toString()
					: phoneChooser.getFullPhoneNumber();

			// A non-empty identifier goes to the puppet as instruction 101. An empty one shows an
			// error that fits the mode and focuses the field the user must fill.
			if (!TextUtils.isEmpty(id))
				puppet.handleInstruction(101, id);
			else {
				Dialog.showDialog(getSupportFragmentManager(), Dialog.createMessageDialog(isUsernameMode()
						? getString(R.string.error_do_not_recognize_username)
						: getString(R.string.error_do_not_recognize_number), null), "wrong_username_phonenumber");

				if (isUsernameMode())
					usernameField.requestFocus();
				else
					phoneNumberField.requestFocus();
			}
		}
		else if (v.getId() == R.id.country_code_layout) {
			// Toggles the country list: a closed list opens and an open one closes.
			if (!selectionMode)
				enterPhoneSelectionMode();
			else
				showCountryList();
		}
		else if (v.getId() == R.id.delete_phone_number_image_view) {
			phoneNumberField.setText("");
			phoneNumberField.requestFocus();
		}
		else if (v.getId() == R.id.login_create_account_text) {
			// Account creation is requested from the puppet as instruction 106.
			puppet.handleInstruction(106);
		}
		else if (v.getId() == R.id.cb_show_password) {
			// The check mark still shows the old state here. Checked means the password was
			// visible, so the mask comes back; unchecked removes the mask. The mark then flips and
			// the cursor returns to the end of the text.
			if (showPasswordCheckBox.isChecked())
				passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			else
				passwordField.setTransformationMethod(null);

			showPasswordCheckBox.setChecked(!showPasswordCheckBox.isChecked());
			passwordField.setSelection(passwordField.length());
		}
		else if (v.getId() == R.id.delete_user_name_image_view) {
			usernameField.setText("");
			usernameField.requestFocus();
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> adapter, final View item,
			final int pos, final long id) {
		// The cast holds because initViews always installs a CountryListAdapter in countryAdapter.
		final String countryCode = ((CountryListAdapter) countryAdapter).getItem(pos)
				.getCountryCode();
		Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(countryCode),
				"Country code received from adapytor is empty. This should never happen.");

		// The code is shown in the chooser and stored, so showPhoneMode and later launches start
		// from it. Then the cursor moves to the end of the number and the list closes.
		phoneChooser.setCountryCode(countryCode);
		WlcSettings.setSelectedCountryCode(countryCode);
		phoneNumberField.setSelection(phoneNumberField.getText().length());
		phoneNumberField.requestFocus();
		showCountryList();
	}

	/**
	 * Enters the phone number country selection mode
	 */
	private void enterPhoneSelectionMode() {
		// Focus moves to the number field and the keyboard is hidden while the list takes the
		// place of the form fields.
		phoneNumberField.requestFocus();
		hideKeyboard(phoneNumberField.getWindowToken());

		selectionMode = true;
		countryList.setVisibility(View.VISIBLE);
		hideableFieldsLayout.setVisibility(View.GONE);
		separatorImage.setVisibility(View.VISIBLE);

		// Highlights the row of the chooser's current code and scrolls to it, using the position
		// findPosition returns.
		final int cCode = ((CountryListAdapter) countryAdapter).findPosition(phoneChooser.getCountryCode());
		((CountryListAdapter) countryAdapter).setSelectedPosition(cCode);
		countryAdapter.notifyDataSetChanged();
		countryList.setSelection(cCode);
	}

	/**
	 * Leaves the country selection mode and shows the login fields again
	 */
	private void showCountryList() {
		// Clearing the flag stops the back key, onTouch and onEditorAction from treating the list
		// as open.
		selectionMode = false;
		separatorImage.setVisibility(View.GONE);
		countryList.setVisibility(View.GONE);
		hideableFieldsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Clear the string in the user password view
	 */
	private void clearPassword() {
		passwordField.setText("");
	}

	/**
	 * Switches to username input mode
	 */
	private void showUsernameMode() {
		usernameField.setVisibility(View.VISIBLE);

		phoneNumberField.setVisibility(View.INVISIBLE);
		phoneChooser.setVisibility(View.INVISIBLE);

		usernameLayout.setVisibility(View.VISIBLE);

		// A stored previous username fills the field; an empty one leaves the current text in
		// place.
		final String prevUser = WlcSettings.getPreviousUsername();
		if (!TextUtils.isEmpty(prevUser))
			usernameField.setText(prevUser);

		changeLoginTypeText.setText(R.string.login_with_phone_number);

		// With an identifier already present, focus goes straight to the password.
		if (!TextUtils.isEmpty(usernameField.getText().toString()))
			passwordField.requestFocus();
	}

	/**
	 * Switches to phone number input mode
	 */
	private void showPhoneMode() {
		// INVISIBLE rather than GONE keeps the hidden username views taking up their space.
		usernameField.setVisibility(View.INVISIBLE);
		usernameLayout.setVisibility(View.INVISIBLE);

		phoneNumberField.setVisibility(View.VISIBLE);
		phoneChooser.setVisibility(View.VISIBLE);

		// restore the previously used number and show the delete image if there is one
		final String prevNumber = WlcSettings.getPreviousNumber();

		// The chooser gets the stored country code before its prefix is read below.
		phoneChooser.setCountryCode(WlcSettings.getSelectedCountryCode());
		if (!TextUtils.isEmpty(prevNumber)) {
			phoneChooser.getDeleteImageView().setVisibility(View.VISIBLE);
			// The saved number is formatted. When that form begins with the chooser's prefix, only
			// the rest goes into the field, because submitLogin puts the prefix back; otherwise
			// the stored value is shown as saved.
			final String n = IoUtils.AvatarLoader.formatPhoneNumber(prevNumber, true);
			final String pre = phoneChooser.getFullCountryPrefix();
			if (n.startsWith(pre)) {
				final String num = n.substring(pre.length());
				phoneNumberField.setText(num);
			}
			else
				phoneNumberField.setText(prevNumber);
		}
		else
			phoneChooser.getDeleteImageView().setVisibility(View.GONE);

		changeLoginTypeText.setText(R.string.login_with_username);

		if (!TextUtils.isEmpty(phoneNumberField.getText().toString()))
			passwordField.requestFocus();
	}

	@Override
	public boolean showDialogFor(final int id, final Object... params) {
		// Each handled id returns true; any other id goes to the superclass.
		switch (id) {
			case 1001 :
				Dialog.showDialog(getSupportFragmentManager(), Dialog.createMessageDialogWithNegative(
						getString(R.string.notification_new_account), null,
						-1,
						getString(R.string.button_continue),
						getString(R.string.button_cancel)),
						"create_new_account");
				return true;

			case 1002 :
				Dialog.showDialog(getSupportFragmentManager(), Dialog.createAlertDialogFromResources(this,
						isUsernameMode()
								? R.string.error_do_not_recognize_username
								: R.string.error_do_not_recognize_number,
						-1),
						"forgot_password");
				return true;

			// 1003 and 1005 share the wrong-credentials dialog, whose text follows the login mode,
			// and both empty the password.
			case 1003 :
			case 1005 :
				Dialog.showDialog(getSupportFragmentManager(), Dialog.createAlertDialogFromResources(this,
						isUsernameMode()
								? R.string.error_incorrect_username_password
								: R.string.error_incorrect_phone_number_password,
						-1),
						"invalid_credentials");
				clearPassword();
				return true;

			case 1004 :
				Dialog.showDialog(getSupportFragmentManager(), Dialog.createMessageDialogWithNegative(
						getString(R.string.error_login_pinger_number), null,
						-1,
						getString(R.string.create_account),
						getString(R.string.button_not_now)),
						"user_not allowed");
				return true;

			// Closes and removes the progress dialog that 1007 opened under the tag
			// password_recovery. The email-sent message follows only when params[0] is Boolean
			// true.
			case 1006 :
				Dialog.dismissDialog(getSupportFragmentManager(), "password_recovery");
				Dialog.removeDialog(getSupportFragmentManager(), "password_recovery");

				if ((Boolean) params[0])
					Dialog.showDialog(getSupportFragmentManager(), Dialog.createMessageDialogWithIcon(
							getString(R.string.password_recovery_email_sent),
							null, -1), "TAG_EMAIL_SENT_DIALOG");
				return true;

			case 1007 :
				Dialog.showDialog(getSupportFragmentManager(), Dialog.createProgressDialogFromResourceCancelable(
						this, R.string.sending, false),
						"password_recovery");
				return true;

			// 1008 shows nothing and only empties the password.
			case 1008 :
				clearPassword();
				return true;

			case 1009 :
				Dialog.showDialog(getSupportFragmentManager(), Dialog.createAlertDialogFromResources(this,
						R.string.error_no_email_address,
						-1), "forgot_password");
				return true;

			case 1010 :
				Dialog.showDialog(getSupportFragmentManager(), Dialog.createMessageDialogWithNegative(
						getString(R.string.confirm_fb_register), null,
						-1,
						getString(R.string.create_account),
						getString(R.string.cancel)),
						"confirm_fb_registration");
				return true;
		}
		return super.showDialogFor(id, params);
	}

	@Override
	public void onDialogButtonClicked(final int which, final DialogFragment source) {
		super.onDialogButtonClicked(which, source);
		// Only the dialog from id 1010 is acted on. Its positive button sends instruction 114, its
		// negative button sends 115, and any other button sends nothing.
		if ("confirm_fb_registration".equals(source.getTag())) {
			if (which == DialogInterface.BUTTON_POSITIVE)
				puppet.handleInstruction(114);
			else if (which == DialogInterface.BUTTON_NEGATIVE)
				puppet.handleInstruction(115);
		}
	}

	/**
	 * Submit login information to the app. This methods acts like a delegate
	 * for the login button
	 */
	public void submitLogin() {
		// Phone mode builds the identifier from the chooser's full prefix followed by the
		// normalized number text; username mode sends the text as typed.
		final String id = isUsernameMode()
				? usernameField.getText().toString()
				: phoneChooser.getFullCountryPrefix() + IoUtils.AvatarLoader.normalize(phoneNumberField.getText().toString());
		final String pwd = passwordField.getText().toString();

		puppet.handleInstruction(102, id, pwd);
	}

	@Override
	public boolean onEditorAction(final TextView view, final int actionId,
			final KeyEvent event) {
		// IME options are read from the view, where onFocusChange set them, not from actionId.
		// While the list is open, Done and Next only hide the keyboard and consume the action.
		// Otherwise Done on key-down, or with a null event, submits the login.
		if (selectionMode && (event == null || event.getAction() == KeyEvent.ACTION_DOWN) && (view.getImeOptions() == EditorInfo.IME_ACTION_DONE || EditorInfo.IME_ACTION_NEXT == view.getImeOptions())) {
			hideKeyboard(view.getWindowToken());
			return true;
		}
		// don't check for the event type up because the event might be null
		if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && view.getImeOptions() == EditorInfo.IME_ACTION_DONE) {
			hideKeyboard(view.getWindowToken());
			submitLogin();
			return true;
		}
		// Next on the password field reacts to key-up, or to a null event, and moves focus to the
		// identifier field of the current mode. Anything else returns false and gets default
		// handling.
		if (EditorInfo.IME_ACTION_NEXT == view.getImeOptions() && (event == null || event.getAction() == KeyEvent.ACTION_UP) && view.getId() == passwordField.getId()) {
			if (isUsernameMode())
				usernameField.requestFocus();
			else
				phoneNumberField.requestFocus();

			return true;
		}
		return false;
	}

	/**
	 * Hide the soft keyboard
	 */
	private void hideKeyboard(final IBinder windowToken) {
		// Only the window token is used, so callers can pass any view in this screen's window.
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back closes an open country list and is consumed; otherwise the superclass handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (selectionMode) {
				showCountryList();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		// hide the keyboard
		final View focusedView = phoneNumberField.isFocused() || usernameField.isFocused()
				? phoneNumberField
				: passwordField;
		hideKeyboard(focusedView.getWindowToken());
		saveCredentials();
	}

	/**
	 * Save credentials for the current mode
	 */
	private void saveCredentials() {
		// The key follows the stored mode. Numbers are saved normalized, the same form submitLogin
		// puts after the prefix.
		if (isUsernameMode())
			WlcSettings.setPreviousUsername(usernameField.getText().toString());
		else
			WlcSettings.setPreviousNumber(IoUtils.AvatarLoader.normalize(phoneNumberField.getText().toString()));
	}

	@Override
	public void onDialogDismissed(final DialogFragment source) {
		if ("forgot_password".equals(source.getTag()))
			;
		else if ("invalid_credentials".equals(source.getTag()))
			;
	}

	/**
	 * Check if the username mode is on
	 */
	private boolean isUsernameMode() {
		// The stored setting decides the mode, not view visibility; the mode-switch click updates
		// it before showing the new form.
		return WlcSettings.getLoginMode() == LoginKeyType.USERNAME;
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		// update action buttons when the focus changes
		if (v instanceof TextView && hasFocus) {
			int num = 0;
			if (isUsernameMode()) {
				if (!TextUtils.isEmpty(usernameField.getText()))
					num++;
			}
			else if (!TextUtils.isEmpty(phoneNumberField.getText()))
				num++;

			if (!TextUtils.isEmpty(passwordField.getText()))
				num++;

			if (TextUtils.isEmpty(((TextView) v).getText()))
				num++;

			((TextView) v).setImeOptions(num == 2
					? EditorInfo.IME_ACTION_DONE
					: EditorInfo.IME_ACTION_NEXT);
		}

		final int id = v.getId();
		// Marks the wrapper of the focused field (layout or chooser) as selected, and unmarks it
		// when focus leaves.
		if (hasFocus) {
			if (id == R.id.et_password)
				passwordLayout.setSelected(true);
			else if (id == R.id.et_phone_number)
				phoneChooser.setSelected(true);
			else if (id == R.id.et_username)
				usernameLayout.setSelected(true);
		}
		else {
			if (id == R.id.et_password)
				passwordLayout.setSelected(false);
			else if (id == R.id.et_phone_number)
				phoneChooser.setSelected(false);
			else if (id == R.id.et_username)
				usernameLayout.setSelected(false);
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent e) {
		// Returns false so the scroll view still receives the touch.
		if (v.getId() == R.id.login_scroll_view) {
			hideKeyboard(v.getWindowToken());
			if (selectionMode)
				showCountryList();
		}

		return false;
	}

	/**
	 * Username text watcher that shows the delete image only while there is
	 * some text
	 */
	class UsernameTextWatcher implements TextWatcher {

		/**
		 * Runs on each change, showing the clear image only while the username has text.
		 */
		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
			deleteUserNameImage.setVisibility(TextUtils.isEmpty(s)
					? View.GONE
					: View.VISIBLE);
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {
			// do nothing here
		}

		@Override
		public void afterTextChanged(final Editable s) {
			// do nothing here
		}
	};

	/**
	 * Phone number text watcher that shows the view for deleting a number when
	 * some text is available in the edit text
	 */
	class PhoneNumberTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
			// do nothing here
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {
			// do nothing here
		}

		@Override
		public void afterTextChanged(final Editable s) {
			// show the view if we have text or hide it otherwise
			final boolean vis = phoneChooser.getDeleteImageView().getVisibility() == View.VISIBLE;
			final boolean newVis = !TextUtils.isEmpty(s.toString());

			if (vis != newVis)
				phoneChooser.getDeleteImageView().setVisibility(newVis
						? View.VISIBLE
						: View.GONE);
		}
	};
}
