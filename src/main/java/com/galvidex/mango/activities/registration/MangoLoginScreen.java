/*
 * Login screen that collects either a username or a country-prefixed phone number plus a password,
 * and passes the credentials to the controller as command 102. The active mode is stored in
 * WlcSettings, so isUsernameMode reads it again on each call, and switching modes writes the new
 * mode before changing which inputs are visible. Text watchers and focus callbacks keep the login
 * button's enabled state and each field's keyboard action in line with which fields hold text; the
 * editor-action callback then uses those actions to move focus or submit. Results come back
 * through handleCommand, which maps numeric commands to dialogs or to clearing the password. Typed
 * identifiers are saved on pause or on a mode switch and restored when a mode is shown.
 */
package com.galvidex.mango.activities.registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.util.UIHelper.KeyboardHelper;
import com.galvidex.coreui.view.CButton;
import com.galvidex.coreui.view.CEditText;
import com.galvidex.coreui.view.LoginPhoneChooserLayout;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.mango.store.preferences.MangoSettings.LoginSettings;
import com.pop.messenger.R;

import unnamed.AnalyticsManager;
import unnamed.AppLogger;
import unnamed.AppSettings.WlcSettings;
import unnamed.Assertions;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.FontManager;
import unnamed.IoUtils.AvatarLoader;
import unnamed.IoUtils.GeneralUtils;
import unnamed.LoginDialogListener;
import unnamed.LoginKeyType;
import unnamed.MangoLoginRefreshRunnable;
import unnamed.MangoLoginSyncRunnable;
import unnamed.MangoLoginUpdateRunnable;
import unnamed.PreviousAccount;
import unnamed.ProfileManager;

public class MangoLoginScreen extends AbstractCountryPickerAuthScreen implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

	/**
	 * Fragment tags for the dialogs this screen shows; the dialog callbacks compare against them
	 * to tell which dialog fired.
	 */
	private static final String TAG_CREATE_ACCOUNT_DIALOG = "create_new_account";
	private static final String TAG_FORGOT_PASSWORD_DIALOG = "forgot_password";
	private static final String TAG_INVALID_CREDENTIALS = "invalid_credentials";
	private static final String TAG_USER_NOT_ALLOWED = "user_not allowed";
	private static final String TAG_WRONG_USERNAME_PHONENUMBER = "wrong_username_phonenumber";
	private static final String TAG_DIALOG_LEGACY_APP_PRODUCTS = "tag_dialog_legacy";

	/**
	 * True while the identifier field being edited is non-empty; it is kept equal to the login
	 * button's enabled state by the mode setup methods and by InputTextWatcher.
	 */
	private boolean hasInput;

	private CButton loginButton;
	private CheckedTextView showPasswordCheckBox;
	private CEditText phoneNumberInput;
	private CEditText usernameInput;
	private CEditText passwordInput;
	private LoginPhoneChooserLayout phoneChooserLayout;
	private PTextView changeLoginTypeView;
	private PTextView forgotPasswordView;
	private RelativeLayout usernameLayout;
	private RelativeLayout passwordLayout;
	private TextView createAccountView;
	private View countryCodeLayout;

	/**
	 * Static accessors that hand out the private input fields of a given screen instance.
	 */
	public static CEditText getPasswordInput(MangoLoginScreen screen) {
		return screen.passwordInput;
	}

	public static CEditText getPhoneNumberInput(MangoLoginScreen screen) {
		return screen.phoneNumberInput;
	}

	public static CEditText getUsernameInput(MangoLoginScreen screen) {
		return screen.usernameInput;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initViews();
		setTouchListenerOnSupportTriggerView();
		checkLegacyProducts();
	}

	private void initViews() {
		hasInput = false;
		loginButton = (CButton)findViewById(R.id.button_login);
		usernameLayout = (RelativeLayout)findViewById(R.id.login_username_layout);
		passwordLayout = (RelativeLayout)findViewById(R.id.login_password_layout);
		phoneChooserLayout = (LoginPhoneChooserLayout)findViewById(R.id.phone_number_chooser);
		// The country code is set before any mode is applied, so getFullCountryPrefix already
		// matches the saved country when showPhoneNumberMode reads it.
		phoneChooserLayout.setCountryCode(getSavedCountryCode());
		countryCodeLayout = phoneChooserLayout.findViewById(R.id.country_code_layout);
		countryCodeLayout.setOnFocusChangeListener(this);
		countryCodeLayout.setOnClickListener(this);
		phoneNumberInput = (CEditText)phoneChooserLayout.findViewById(R.id.et_phone_number);
		phoneNumberInput.setOnEditorActionListener(this);
		phoneNumberInput.setOnFocusChangeListener(this);
		phoneNumberInput.setOnClickListener(this);
		// The username and phone fields each get their own watcher, but the password field gets
		// none, so typing a password never changes the login button state.
		phoneNumberInput.addTextChangedListener(new InputTextWatcher());
		usernameInput = (CEditText)findViewById(R.id.et_username);
		usernameInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
		usernameInput.setOnEditorActionListener(this);
		usernameInput.setOnFocusChangeListener(this);
		usernameInput.addTextChangedListener(new InputTextWatcher());
		usernameInput.setTypeface(FontManager.getInstance().getRegularTypeface());
		createAccountView = (TextView)findViewById(R.id.login_create_account_text);
		createAccountView.setOnClickListener(this);
		passwordInput = (CEditText)findViewById(R.id.et_password);
		passwordInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		passwordInput.setOnEditorActionListener(this);
		passwordInput.setOnFocusChangeListener(this);
		passwordInput.setTypeface(FontManager.getInstance().getRegularTypeface());
		// The password starts empty on every creation; it is not restored from settings the way
		// the identifier fields are.
		clearPassword();
		changeLoginTypeView = (PTextView)findViewById(R.id.tv_change_login_type);
		changeLoginTypeView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgotPasswordView = (PTextView)findViewById(R.id.tv_forgot_password);
		forgotPasswordView.setOnClickListener(this);
		TextView showPasswordText = (TextView)findViewById(R.id.tv_show_password);
		showPasswordText.setText(getResources().getText(R.string.show).toString().toUpperCase());
		showPasswordCheckBox = (CheckedTextView)findViewById(R.id.cb_show_password);
		showPasswordCheckBox.setOnClickListener(this);
		// Mode setup runs last because it reads and fills the inputs found above and moves focus
		// between them.
		applyLoginMode(WlcSettings.getLoginMode());
	}

	private void applyLoginMode(LoginKeyType mode) {
		Assertions.check(DebugFlags.enabled && mode != LoginKeyType.UNKNOWN, "initialize mode before based on UDID!");
		// Any value other than USERNAME or PHONE_NUMBER, including UNKNOWN, reaches Checks.require
		// with a false condition, and neither input set is made visible.
		switch (mode) {
			case USERNAME:
				showUsernameMode();
				break;
			case PHONE_NUMBER:
				showPhoneNumberMode();
				break;
			default:
				Checks.require(false, "unknown mode: " + mode);
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always records selectionMode as false, whatever isCountrySelection holds.
		outState.putBoolean("selectionMode", false);
	}

	@Override
	protected void configureActionBar() {
		getSupportActionBar().hide();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the country list is showing, the keyboard stays hidden; otherwise it is shown so
		// the user can type credentials right away.
		if (isCountrySelection) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	private void checkLegacyProducts() {
		// The flag is set before any check runs, so this whole check happens at most once, even
		// when no dialog ends up shown.
		if (!LoginSettings.getLegacyWelcomeCheck()) {
			LoginSettings.setLegacyWelcomeCheck();
			String lastUserName = WlcSettings.getPreviousUsername();
			String lastPhoneNumber = WlcSettings.getPreviousNumber();
			boolean isLastUserCurrentUserOrNone = false;
			// The notice is considered only when neither a previous username nor a previous number
			// was saved, that is, when nobody has entered login details on this install.
			if (TextUtils.isEmpty(lastPhoneNumber) && TextUtils.isEmpty(lastUserName)) {
				isLastUserCurrentUserOrNone = true;
			}
			if (isLastUserCurrentUserOrNone) {
				boolean isLegacyInstalled = false;
				boolean tfInstalled = GeneralUtils.isPackageInstalled("com.galvidex.textfree", this);
				boolean tfCallInstalled = GeneralUtils.isPackageInstalled("com.galvidex.textfree.call", this);
				boolean ppaInstalled = GeneralUtils.isPackageInstalled("com.galvidex.ppa", this);
				boolean smsfreeInstalled = GeneralUtils.isPackageInstalled("com.galvidex.smsfree", this);
				// Any one of the four checked packages being installed is enough to count as a
				// legacy install.
				if (tfInstalled || tfCallInstalled || ppaInstalled || smsfreeInstalled) {
					isLegacyInstalled = true;
				}
				AppLogger.getLogger().info("MangoLoginScreen: was any legacy products found: " + isLegacyInstalled);
				boolean isMangoUserFromStateFile = false;
				PreviousAccount previousAccount = ProfileManager.getInstance().getPreLoginInfo();
				AppLogger.getLogger().info("MangoLoginScreen: " + previousAccount);
				// The saved pre-login account counts only when it is non-null and its product
				// string equals the literal checked here; a null account leaves the flag false.
				if (previousAccount != null && "mango".equals(previousAccount.getProduct())) {
					isMangoUserFromStateFile = true;
				}
				AppLogger.getLogger().info("MangoLoginScreen: is mango account associated with device: " + isMangoUserFromStateFile);
				// The dialog appears when a legacy package is installed but the device's saved
				// account does not belong to this product.
				if (isLegacyInstalled && !isMangoUserFromStateFile) {
					AnalyticsManager.getInstance().logFlurryEvent("TF Pinger login popup shown");
					DialogFragment legacyDialog = UIHelper.Dialog.createMessageDialogWithPositive(
																			getString(R.string.welcome_legacy_users_message),
																			getString(R.string.welcome_legacy_users_title),
																			DialogInterface.BUTTON_POSITIVE,
																			getString(R.string.welcome_legacy_users_button_text)
																			);
					UIHelper.Dialog.showDialog(getSupportFragmentManager(), legacyDialog, TAG_DIALOG_LEGACY_APP_PRODUCTS);
				}
			}
		}
	}

	@Override
	public void onDialogButtonClicked(int which, DialogFragment fragment) {
		String dialogTag = fragment.getTag();
		// The positive button of the legacy notice sends the same command 106 as the
		// create-account link; all other dialog tags go to the superclass.
		if (TAG_DIALOG_LEGACY_APP_PRODUCTS.equals(dialogTag)) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				controller.sendCommand(106);
			}
		} else {
			super.onDialogButtonClicked(which, fragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cb_show_password:
				// The check state is read before it is flipped: checked means the password was
				// visible, so masking is restored; unchecked means it was masked, so the
				// transformation is removed.
				if (showPasswordCheckBox.isChecked()) {
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					passwordInput.setTransformationMethod(null);
				}
				showPasswordCheckBox.setChecked(!showPasswordCheckBox.isChecked());
				// The cursor is put back at the end of the text after the transformation change.
				passwordInput.setSelection(passwordInput.length());
				break;
			case R.id.login_create_account_text:
				controller.sendCommand(106);
				break;
			case R.id.tv_change_login_type:
				// Input is saved before the mode changes, because saveLoginInput picks which
				// setting to write from the current mode; reversing these steps would store the
				// username as a phone number or the reverse.
				clearPassword();
				saveLoginInput();
				if (isUsernameMode()) {
					WlcSettings.setLoginMode(LoginKeyType.PHONE_NUMBER);
					showPhoneNumberMode();
				} else {
					WlcSettings.setLoginMode(LoginKeyType.USERNAME);
					showUsernameMode();
				}
				break;
			case R.id.button_login:
				// The keyboard is hidden before submitting, so any dialog that comes back in
				// handleCommand is not covered by it.
				KeyboardHelper.hideKeyboard(this, getWindow());
				submitLogin();
				AnalyticsManager.getInstance().logFlurryEvent("Login");
				break;
			case R.id.tv_forgot_password:
				// In phone mode the identifier is the full number including the country prefix,
				// taken from the chooser layout rather than the raw field text.
				String login = null;
				if (isUsernameMode()) {
					login = usernameInput.getText().toString();
				} else {
					login = phoneChooserLayout.getFullPhoneNumber();
				}
				// With an empty identifier no command is sent; an error dialog is shown instead
				// and focus returns to the empty field.
				if (!TextUtils.isEmpty(login)) {
					controller.sendCommand(101, login);
				} else {
					DialogFragment wrongPhoneNumberDialog =
						UIHelper.Dialog.createMessageDialog(isUsernameMode() ? getString(R.string.error_do_not_recognize_username) :
																	getString(R.string.error_do_not_recognize_number),
																	null);
					UIHelper.Dialog.showDialog(getSupportFragmentManager(), wrongPhoneNumberDialog, TAG_WRONG_USERNAME_PHONENUMBER);
					if (isUsernameMode()) {
						usernameInput.requestFocus();
					} else {
						phoneNumberInput.requestFocus();
					}
				}
				break;
		}
	}

	private void clearPassword() {
		passwordInput.setText("");
	}

	/**
	 * Setting up username mode.
	 */
	private void showUsernameMode() {
		usernameInput.setVisibility(View.VISIBLE);
		phoneNumberInput.setVisibility(View.INVISIBLE);
		phoneChooserLayout.setVisibility(View.INVISIBLE);
		usernameLayout.setVisibility(View.VISIBLE);
		changeLoginTypeView.setText(R.string.login_with_phone_number);
		// A saved non-empty username overwrites the field; an empty saved value leaves whatever
		// the field already holds.
		String lastEnteredName = WlcSettings.getPreviousUsername();
		if (!TextUtils.isEmpty(lastEnteredName)) {
			usernameInput.setText(lastEnteredName);
		}
		// Filled identifier: focus moves to the password and login is enabled. Empty identifier:
		// the field keeps focus and login stays disabled, matching what InputTextWatcher would
		// set.
		if (TextUtils.isEmpty(usernameInput.getText().toString())) {
			usernameInput.requestFocus();
			hasInput = false;
			loginButton.setEnabled(false);
		} else {
			passwordInput.requestFocus();
			hasInput = true;
			loginButton.setEnabled(true);
		}
	}

	/**
	 * Setting up phone number mode.
	 */
	private void showPhoneNumberMode() {
		usernameInput.setVisibility(View.INVISIBLE);
		usernameLayout.setVisibility(View.INVISIBLE);
		phoneNumberInput.setVisibility(View.VISIBLE);
		phoneChooserLayout.setVisibility(View.VISIBLE);
		changeLoginTypeView.setText(R.string.login_with_username);
		// The saved number is read after the mode is set and before the country code is refreshed,
		// so the prefix check below uses the currently saved country.
		String LastEnterdNumber = WlcSettings.getPreviousNumber();
		phoneChooserLayout.setCountryCode(getSavedCountryCode());
		if (!TextUtils.isEmpty(LastEnterdNumber)) {
			String formattedNumber = AvatarLoader.formatPhoneNumber(LastEnterdNumber, true);
			String countryPrefix = phoneChooserLayout.getFullCountryPrefix();
			// When the formatted number begins with the current country prefix, that prefix is cut
			// off so the field holds only the local part; for example, a prefix of length 3 drops
			// the first three characters. Otherwise the raw saved number is shown unchanged.
			if (formattedNumber.startsWith(countryPrefix)) {
				phoneNumberInput.setText(formattedNumber.substring(countryPrefix.length()));
			} else {
				phoneNumberInput.setText(LastEnterdNumber);
			}
		}
		if (TextUtils.isEmpty(phoneNumberInput.getText().toString())) {
			phoneNumberInput.requestFocus();
			loginButton.setEnabled(false);
			hasInput = false;
		} else {
			passwordInput.requestFocus();
			hasInput = true;
			loginButton.setEnabled(true);
		}
	}

	@Override
	public boolean handleCommand(int command, Object... data) {
		switch (command) {
			// Each case returns true to mark the command as handled; unlisted commands fall
			// through to the superclass.
			case 1001:
				UIHelper.Dialog.showDialog(getSupportFragmentManager(), UIHelper.Dialog.createMessageDialogWithNegative(
					getString(R.string.notification_new_account), null, DialogInterface.BUTTON_POSITIVE, getString(R.string.button_continue),
					getString(R.string.button_cancel)), TAG_CREATE_ACCOUNT_DIALOG);
				return true;
			case 1009:
				DialogFragment emailDoNotExistDialog =
					UIHelper.Dialog.createAlertDialogFromResources(this, R.string.error_no_email_address, DialogInterface.BUTTON_POSITIVE);
				UIHelper.Dialog.showDialog(getSupportFragmentManager(), emailDoNotExistDialog, TAG_FORGOT_PASSWORD_DIALOG);
				return true;
			case 1002:
				DialogFragment message =
					UIHelper.Dialog.createAlertDialogFromResources(this, isUsernameMode() ?
																	R.string.error_do_not_recognize_username :
																	R.string.error_do_not_recognize_number,
																	DialogInterface.BUTTON_POSITIVE);
				UIHelper.Dialog.showDialog(getSupportFragmentManager(), message, TAG_FORGOT_PASSWORD_DIALOG);
				return true;
			case 1003:
			// Commands 1003 and 1005 share one handler: an incorrect-credentials alert worded for
			// the current mode, with a LoginDialogListener callback, followed by clearing the
			// password.
			case 1005:
				DialogFragment incorrectDialog = UIHelper.Dialog.createAlertDialogFromResources(this, isUsernameMode() ?
																R.string.error_incorrect_username_password :
																R.string.error_incorrect_phone_number_password,
																DialogInterface.BUTTON_POSITIVE);
				((UIHelper.Dialog.AlertDialogFragment)incorrectDialog).setCallback(new LoginDialogListener(this));
				UIHelper.Dialog.showDialog(getSupportFragmentManager(), incorrectDialog, TAG_INVALID_CREDENTIALS);
				clearPassword();
				return true;
			case 1004:
				UIHelper.Dialog.showDialog(getSupportFragmentManager(),
					UIHelper.Dialog.createMessageDialogWithNegative(getString(R.string.error_login_pinger_number), null,
					DialogInterface.BUTTON_POSITIVE, getString(R.string.create_account), getString(R.string.button_not_now)),
				TAG_USER_NOT_ALLOWED);
				return true;
			case 1007:
				DialogFragment progressDialog =
					UIHelper.Dialog.createProgressDialogFromResourceCancelable(this, R.string.sending, false);
				// The progress dialog is tagged "password_recovery" so that command 1006 can find
				// it again to dismiss and remove it.
				UIHelper.Dialog.showDialog(getSupportFragmentManager(), progressDialog, "password_recovery");
				return true;
			case 1006:
				UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "password_recovery");
				UIHelper.Dialog.removeDialog(getSupportFragmentManager(), "password_recovery");
				// data[0] must be present and must be a non-null Boolean; a missing element or a
				// null value throws here. The confirmation dialog appears only when it is true.
				if ((Boolean)data[0]) {
					DialogFragment doneDlg = UIHelper.Dialog.createMessageDialogWithIcon(getString(R.string.password_recovery_email_sent),
							null, DialogInterface.BUTTON_POSITIVE);
					UIHelper.Dialog.showDialog(getSupportFragmentManager(), doneDlg, "TAG_EMAIL_SENT_DIALOG");
				}
				return true;
			case 1008:
				clearPassword();
				return true;
			case 1010:
				showNetworkErrorAlert();
				return true;
			default:
				return super.handleCommand(command, data);
		}
	}

	/**
	 * Handles the submit request depending on login mode
	 */
	public void submitLogin() {
		// In username mode the login is the raw typed text; in phone mode it is the country prefix
		// followed by the normalized field text. The third argument is true for phone logins.
		String login =
			isUsernameMode() ? usernameInput.getText().toString() : (phoneChooserLayout.getFullCountryPrefix() + AvatarLoader
				.normalize(phoneNumberInput.getText().toString()));
		String password = passwordInput.getText().toString();
		controller.sendCommand(102, login, password, !isUsernameMode());
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// The keyboard's Next action on an identifier field moves focus to the password; Done
		// submits at once.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			if (usernameInput.hasFocus() || phoneNumberInput.hasFocus()) {
				passwordInput.requestFocus();
				return true;
			}
		} else if (actionId == EditorInfo.IME_ACTION_DONE) {
			submitLogin();
			KeyboardHelper.hideKeyboard(this, getWindow());
			return true;
		}
		// Fallback for a null event or a key-down event: a view whose ime options were set to Done
		// by onFocusChange submits.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			if (view.getImeOptions() == EditorInfo.IME_ACTION_DONE) {
				KeyboardHelper.hideKeyboard(this, getWindow());
				submitLogin();
				return true;
			}
		}
		// When the password field carries Next, which onFocusChange sets when the identifier is
		// still empty, focus goes back to the identifier field for the current mode instead of
		// submitting.
		if ((EditorInfo.IME_ACTION_NEXT == view.getImeOptions()) && (event == null || event.getAction() == KeyEvent.ACTION_UP)
				&& (view.getId() == passwordInput.getId())) {
			if (isUsernameMode()) {
				usernameInput.requestFocus();
			} else {
				phoneNumberInput.requestFocus();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes straight to onBackPressed and the key is consumed, so the superclass's
			// onKeyDown never sees it.
			super.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		KeyboardHelper.hideKeyboard(this, getWindow());
		// Saving on pause is what lets showUsernameMode and showPhoneNumberMode refill the
		// identifier the next time the screen is set up.
		saveLoginInput();
	}

	private void saveLoginInput() {
		if (isUsernameMode()) {
			WlcSettings.setPreviousUsername(usernameInput.getText().toString());
		} else {
			// The phone number is stored normalized and without the country prefix, which is
			// stored separately as the saved country code.
			WlcSettings.setPreviousNumber(AvatarLoader.normalize(phoneNumberInput.getText().toString()));
		}
	}

	@Override
	public void onDialogDismissed(DialogFragment dialog) {
		if (TAG_FORGOT_PASSWORD_DIALOG.equals(dialog.getTag())) {
		} else if (TAG_INVALID_CREDENTIALS.equals(dialog.getTag())) {
		}
	}

	private boolean isUsernameMode() {
		return WlcSettings.getLoginMode() == LoginKeyType.USERNAME;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Views that are not TextViews skip the keyboard-action choice. The count adds one for a
		// non-empty identifier, one for a non-empty password and one if the focused field itself
		// is empty; a total of 2 means Done, anything else means Next.
		if (v instanceof TextView && hasFocus) {
			int inputCount = 0;
			if (isUsernameMode()) {
				if (!TextUtils.isEmpty(usernameInput.getText())) {
					inputCount++;
				}
			} else {
				if (!TextUtils.isEmpty(phoneNumberInput.getText())) {
					inputCount++;
				}
			}
			if (!TextUtils.isEmpty(passwordInput.getText())) {
				inputCount++;
			}
			TextView textView = (TextView) v;
			if (TextUtils.isEmpty(textView.getText())) {
				inputCount++;
			}

			// For example, identifier filled, password empty, focusing the password gives 1+0+1=2,
			// so Done. With both empty, focusing the username gives 0+0+1=1, so Next.
			if (inputCount == 2) {
				textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
			} else {
				textView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}

		}

		int viewId = v.getId();
		// Selection marks the enclosing layout for the username and password, but the phone input
		// itself; each focus gain has a matching clear on focus loss below.
		if (hasFocus) {
			if (viewId == R.id.et_password) {
				passwordLayout.setSelected(true);
				if (isUsernameMode()) {
					// Runnables are posted to the handler, so they run after this focus callback
					// returns rather than inside it.
					handler.post(new MangoLoginRefreshRunnable(this));
				}
			} else if (viewId == R.id.et_phone_number) {
				phoneNumberInput.setSelected(true);
				handler.post(new MangoLoginUpdateRunnable(this));
			} else if (viewId == R.id.et_username) {
				usernameLayout.setSelected(true);
			} else if (viewId == R.id.country_code_layout) {
				// The country code layout is highlighted and its runnable posted only in phone
				// mode.
				if (!isUsernameMode()) {
					countryCodeLayout.setSelected(true);
					handler.post(new MangoLoginSyncRunnable(this));
				}
			}
		} else {
			if (viewId == R.id.et_password) {
				passwordLayout.setSelected(false);
			} else if (viewId == R.id.et_phone_number) {
				phoneNumberInput.setSelected(false);
			} else if (viewId == R.id.et_username) {
				usernameLayout.setSelected(false);
			} else if (viewId == R.id.country_code_layout) {
				countryCodeLayout.setSelected(false);
			}
		}
	}

	@Override
	protected void selectCountry(String countryCode) {
		super.selectCountry(countryCode);
		// The chooser layout is updated after the superclass handles the selection, so the
		// displayed code and prefix follow the new country.
		phoneChooserLayout.setCountryCode(countryCode);
	}

	@Override
	protected EditText getPhoneEditText() {
		return phoneChooserLayout.getPhoneEditText();
	}

	@Override
	protected int getCountryListId() {
		return R.id.login_country_list;
	}

	@Override
	protected int getDividerId() {
		return R.id.login_separator;
	}

	/**
	 * The text watcher for the login phone number and username fields, used for
	 * updating the Login button state if the fields are empty or not
	 */
	class InputTextWatcher implements TextWatcher {

		private InputTextWatcher() {
		}

		/**
		 * Called to notify you that, within s, the count characters beginning at
		 * start have just replaced old text that had length before .
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only the field that just changed is checked, so in either mode the button follows
			// the visible identifier field; the password's contents play no part.
			hasInput = !TextUtils.isEmpty(s);
			loginButton.setEnabled(hasInput);
		}

		/**
		 * This method is called to notify you that, within s, the count
		 * characters beginning at start are about to be replaced by new text
		 * with length after.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * This method is called to notify you that, somewhere within s, the
		 * text has been changed.
		 */
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
