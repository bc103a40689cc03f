/*
 * Drives an account sign-up form. onCreate binds the phone, password, name, email and age fields
 * and makes this activity their click, focus, editor-action and touch listener. It then prefills
 * the fields from AppSettings.WlcSettings or from values found on the device. Tapping create runs
 * validateInputs, which stops at the first bad field; a zero result opens a confirmation dialog
 * whose positive button calls submitRegistration, handing the trimmed values to
 * puppet.handleInstruction. The registration flow asks for dialogs through showDialogFor, and
 * onPause writes the typed values back so the next prefill restores them.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.fragment.FacebookButtonFragment;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.CEditText;
import com.galvidex.coreui.view.PhoneChooserLinearLayout;

import java.util.logging.Level;
import java.util.regex.Pattern;

import unnamed.AnalyticsManager;
import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.Assertions;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.FontManager;
import unnamed.FormTextWatcher;
import unnamed.IoUtils;
import unnamed.FacebookLoginUserInfo;

/**
 * Sign-up activity that also acts as the Facebook button's login listener and handles instruction
 * 4020 from EventBus in onSuccessMessage.
 */
public class CreateAccountScreen extends CoreRegistrationScreen implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, TextView.OnEditorActionListener, FacebookButtonFragment.LoginStateListener {


	/**
	 * Holds the country prefix and phone number input; getPhoneNumber gives the typed part and
	 * getFullPhoneNumber the prefixed number sent on registration.
	 */
	private PhoneChooserLinearLayout phoneChooser;

	
	/**
	 * Bound once in onCreate; later handlers use these without null checks, so onCreate must have
	 * run first.
	 */
	private CEditText passwordField, firstNameField, lastNameField, emailField, ageField;
	private Button createAccountButton;
	private CheckedTextView showPasswordCheckBox;
	/**
	 * Icons beside each field, highlighted by onFocusChange while their field holds focus.
	 */
	private ImageView passwordImageView,lastNameImageView,firstNameImageView,emailImageView,ageImageView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before every findViewById below, which return views from this layout.
		setContentView(R.layout.create_account);
		
		// Done before the views are bound so the fragment is attached to the layout's
		// facebook_login container.
		setupFacebookButton(savedInstanceState);

		// onTouch hides the keyboard when the scroll area is pressed.
		findViewById(R.id.scroll_view).setOnTouchListener(this);

		// The keyboard starts hidden; the 4020 handler later relaxes this mode before showing it
		// on the phone field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		phoneChooser = (PhoneChooserLinearLayout) findViewById(R.id.phone_number_chooser);

		passwordField = (CEditText) findViewById(R.id.et_password);
		
		// The password variation masks the text, and the no-suggestions flag keeps typed
		// characters out of the keyboard's suggestions.
		passwordField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		passwordField.setTypeface(FontManager.getInstance().getBoldTypeface());
		
		firstNameField = (CEditText) findViewById(R.id.et_first_name);

		lastNameField = (CEditText) findViewById(R.id.et_last_name);

		emailField = (CEditText) findViewById(R.id.et_email);

		ageField = (CEditText) findViewById(R.id.et_age);
		
		showPasswordCheckBox = (CheckedTextView) findViewById(R.id.cb_show_password);
		
		passwordImageView = (ImageView) findViewById(R.id.create_account_password_image_view);
		firstNameImageView = (ImageView) findViewById(R.id.create_account_first_name_image_view);
		lastNameImageView = (ImageView) findViewById(R.id.create_account_last_name_image_view);
		emailImageView = (ImageView) findViewById(R.id.create_account_email_image_view);
		ageImageView = (ImageView) findViewById(R.id.create_account_age_image_view);

		createAccountButton = (Button) findViewById(R.id.button_create_account);
		// One click listener serves the button and the show-password box; onClick tells them apart
		// by view id.
		createAccountButton.setOnClickListener(this);

		// The age field gets no editor-action listener, so onEditorAction only ever sees the other
		// four fields.
		phoneChooser.getPhoneEditText().setOnEditorActionListener(this);
		phoneChooser.getPhoneEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		passwordField.setOnEditorActionListener(this);
		firstNameField.setOnEditorActionListener(this);
		lastNameField.setOnEditorActionListener(this);
		emailField.setOnEditorActionListener(this);

		// All six fields report focus so their icons can be highlighted and their IME action
		// chosen.
		phoneChooser.getPhoneEditText().setOnFocusChangeListener(this);
		passwordField.setOnFocusChangeListener(this);
		firstNameField.setOnFocusChangeListener(this);
		lastNameField.setOnFocusChangeListener(this);
		emailField.setOnFocusChangeListener(this);
		ageField.setOnFocusChangeListener(this);
		showPasswordCheckBox.setOnClickListener(this);
		
		// Must precede prefillPhoneNumber, which strips the prefix returned by
		// getFullCountryPrefix from the prefilled number.
		phoneChooser.setCountryCode(AppSettings.WlcSettings.getSelectedCountryCode());

		String terms = getString(R.string.terms_and_conditions);
		TextView termsAndCondtions = (TextView) findViewById(R.id.tv_terms_and_conditions);
		int index = termsAndCondtions.getText().toString().indexOf(terms);
		UIHelper.LinkSpan.linkify(termsAndCondtions, termsAndCondtions.getText(), 
				index, index + terms.length(), this, R.color.gray_welcome_bottom);

		// The prefills run before the text watcher is attached below, so their setText calls are
		// not seen by it.
		prefillPhoneNumber();
		prefillEmail();
		prefillName();
		prefillAge();

		// One watcher is shared by five fields; the age field is not watched.
		FormTextWatcher formTextWatcher = new FormTextWatcher();
		phoneChooser.getPhoneEditText().addTextChangedListener(formTextWatcher);
		passwordField.addTextChangedListener(formTextWatcher);
		firstNameField.addTextChangedListener(formTextWatcher);
		lastNameField.addTextChangedListener(formTextWatcher);
		emailField.addTextChangedListener(formTextWatcher);
		
		// The same label is closed with endTimedEvent in onClick once validation passes.
		AnalyticsManager.getInstance().logEvent("SMS Reg: clicks on \"Send SMS Verification\"", true);
		
		// 4020: request to show the keyboard on the phone number field
		EventBus.getInstance().register(4020, this, Integer.MIN_VALUE);
	}
	
	/**
	 * On a fresh start this creates and adds the button fragment; after recreation the fragment
	 * manager restores it, so only this new activity needs to be set as its listener again.
	 */
	private void setupFacebookButton(Bundle savedInstanceState)
	{
		if (savedInstanceState == null)
		{
			FacebookButtonFragment buttonFragment = FacebookButtonFragment.newInstance(2, FacebookButtonFragment.LoginType.FB_JOIN_WITH_FB);
			getSupportFragmentManager().beginTransaction().add(R.id.facebook_login,buttonFragment).commit();
			buttonFragment.setLoginStateListener(this);
		}
		else
		{
			FacebookButtonFragment facebookFragment = (FacebookButtonFragment) getSupportFragmentManager().findFragmentById(R.id.facebook_login);
			facebookFragment.setLoginStateListener(this);
		}
	}


	@Override
	public void onLoginResultReceived(FacebookLoginUserInfo data)
	{
		Assertions.check(DebugFlags.enabled && null != data, "null data obtained!?");
		
		// Runs when the Facebook login succeeds, then passes the returned user data on for
		// sign-up.
		AppLogger.getLogger().info("CreateAccountScreen: Logged in with facebook "+data.toString());
		// 113: sign up with the Facebook data
		puppet.handleInstruction(113, data);
	}


	@Override
	public void onLoginStateChanged(int state)
	{
		// Any state change is logged as an error; the state value itself is not examined.
		AppLogger.getLogger().severe("CreateAccountScreen: facebook error obtained");
	}

	@Override
	public void onPause() {
		super.onPause();
		// The phone text is saved as typed, while names and email are trimmed first.
		AppSettings.WlcSettings.setEnteredNumber(phoneChooser.getPhoneEditText().getText().toString());
		AppSettings.WlcSettings.setEnteredFirstName(UIHelper.KeyboardHelper.getTrimmedText(firstNameField));
		AppSettings.WlcSettings.setEnteredLastName(UIHelper.KeyboardHelper.getTrimmedText(lastNameField));
		AppSettings.WlcSettings.setEnteredEmail(UIHelper.KeyboardHelper.getTrimmedText(emailField));
		
		// An empty or non-numeric age makes parseInt throw; the error is logged and the stored age
		// is left as it was.
		String age = UIHelper.KeyboardHelper.getTextString(ageField);
		try {
			AppSettings.WlcSettings.setEnteredAge(Integer.parseInt(age));
		} catch (Exception e) {
			AppLogger.getLogger().log(Level.SEVERE, e);
		}
	}
	
	/**
	 * Prefills the first name and last name fields if possible
	 */
	private void prefillName() {
		// Values typed earlier take priority; the found names are only used when both typed names
		// are empty, so a typed first name "Ann" with no last name never consults them.
		String firstName = AppSettings.WlcSettings.getEnteredFirstName();
		String lastName = AppSettings.WlcSettings.getEnteredLastName();
		if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
			firstName = getSavedFirstName();
			lastName = getSavedLastName();
			if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
				AnalyticsManager.getInstance().logFlurryEvent("pre-populated name");
			}
		}
		if (!TextUtils.isEmpty(firstName)) {
			firstNameField.setText(firstName);
		}
		if (!TextUtils.isEmpty(lastName)) {
			lastNameField.setText(lastName);
		}
	}

	/**
	 * Prefill the email if possible
	 */
	private void prefillEmail() {
		// A previously typed email wins; otherwise discoverEmail supplies a cached or device
		// account address, and the field stays untouched if both are empty.
		String email = AppSettings.WlcSettings.getEnteredEmail();
		if (TextUtils.isEmpty(email)) {
			email = discoverEmail();
		}
		if (!TextUtils.isEmpty(email)) {
			this.emailField.setText(email);
		}
	}
	
	/**
	 * Prefill the age if possible
	 */
	private void prefillAge() {
		// Any negative stored age means none was entered; 0 and above are shown as text.
		int age = AppSettings.WlcSettings.getEnteredAge();
		if (age > -1) {
			ageField.setText(String.valueOf(age));
		}
	}

	/**
	 * Prefill the phone number if possible
	 */
	private void prefillPhoneNumber()
	{
		// The typed number wins over the suggestion, and the suggestion is logged only when one
		// was found.
		String number = AppSettings.WlcSettings.getEnteredNumber();
		if (TextUtils.isEmpty(number))
		{
			number = getPhoneNumberSuggestion();
			if (!TextUtils.isEmpty(number)) 
			{
				AnalyticsManager.getInstance().logFlurryEvent("pre-populated number");
			}
		}
		if (!TextUtils.isEmpty(number))
		{
			EditText phoneNumber = phoneChooser.getPhoneEditText();
			// If the formatted number starts with the chosen country prefix, only the rest goes
			// into the field, since the prefix is shown separately; with a 2-character prefix the
			// first two characters are dropped. Otherwise the unformatted number is used as is.
			String formattedNumber = IoUtils.AvatarLoader.formatPhoneNumber(number);
			String countryCode = phoneChooser.getFullCountryPrefix();
			if (formattedNumber.startsWith(countryCode)) {
				phoneNumber.setText(formattedNumber.substring(countryCode.length()));
			} else {
				phoneNumber.setText(number);
			}
			// Puts the cursor after the prefilled digits.
			phoneNumber.setSelection(phoneNumber.length());
		}
	}

	/**
	 * Return the cached first name value
	 */
	private String getSavedFirstName()
	{
		return AppSettings.WlcSettings.getFoundFirstName();
	}

	/**
	 * Return the cached last name value
	 */
	private String getSavedLastName()
	{
		return AppSettings.WlcSettings.getFoundLastName();
	}

	/**
	 * Returns the cached email, or the first account name on the device that looks like an email.
	 */
	private String discoverEmail() 
	{
		// Returns the cached found email if there is one. Otherwise it scans accounts of type
		// com.google, or every account when there are none, and caches the first name matching
		// Patterns.EMAIL_ADDRESS. The result is null when nothing matches.
		String possibleEmail = null;
		if (TextUtils.isEmpty(AppSettings.WlcSettings.getFoundEmail()))
		{
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			AccountManager accountManager = AccountManager.get(this);
			Account[] accounts = accountManager.getAccountsByType("com.google");
			
			if (accounts.length == 0)
			{
				accounts = accountManager.getAccounts();
			}

			for (Account account : accounts) 
			{
				if (emailPattern.matcher(account.name).matches())
				{
					AppLogger.getLogger().log(Level.INFO, "Found email: " + account.name + ", saving it!");
					possibleEmail = account.name;
					AppSettings.WlcSettings.setFoundEmail(possibleEmail);
					break;
				}
			}
		}
		else
		{
			possibleEmail = AppSettings.WlcSettings.getFoundEmail();
		}
		return possibleEmail;
	}

	/**
	 * Uses the cached found number first; otherwise asks the device and caches any non-empty
	 * result so later calls skip the lookup.
	 */
	private String getPhoneNumberSuggestion()
	{
		String possibleNumber = null;
		if (!TextUtils.isEmpty(AppSettings.WlcSettings.getFoundNumber()))
		{
			possibleNumber = AppSettings.WlcSettings.getFoundNumber();
		}
		else
		{
			possibleNumber = IoUtils.AvatarLoader.getDevicePhoneNumber();
			if (!TextUtils.isEmpty(possibleNumber))
			{
				AppLogger.getLogger().log(Level.INFO, "Found number: " + possibleNumber + ", saving it!");
				AppSettings.WlcSettings.setFoundNumber(possibleNumber);
			}
		}
		return possibleNumber;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Adds the login entry handled in onOptionsItemSelected.
		getSupportMenuInflater().inflate(R.menu.create_account_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) 
	{
		if (item.getItemId() == R.id.menu_login) 
		{
			// 105: show the login screen
			puppet.handleInstruction(105);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean showDialogFor(int type, Object... data) 
	{
		switch (type)
		{
			// registration error
			case 1001:
				// The tag "registering_error" lets onDialogResult resubmit when the try-again
				// button is pressed.
				UIHelper.Dialog.showDialog(getSupportFragmentManager(),
						UIHelper.Dialog.createMessageDialogWithNegative(getString(R.string.generic_error_message), null, -1, getString(R.string.button_try_again), getString(R.string.button_cancel)), 
						"registering_error");
				return true;
			// registration in progress
			case 1002:
				// data[0] must be a Boolean telling whether the progress dialog can be cancelled.
				UIHelper.Dialog.showDialog(getSupportFragmentManager(), 
						UIHelper.Dialog.createProgressDialogFromResourceCancelable(this, R.string.registering, (Boolean) data[0]), 
						"registering");
				return true;
			// registration progress finished
			case 1003:
				// Dismisses the progress dialog by the same tag it was shown with, then empties
				// the password without moving focus.
				UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "registering");
				clearPasswordField(false);
				return true;
			// clear the form
			case 1004:
				clearPasswordField(false);
				return true;
			default:
				return super.showDialogFor(type, data);
		}
	}

	@Override
	public void onClick(View v)
	{
		int idResId = v.getId();
		if (idResId == R.id.tv_terms_and_conditions)
		{
			Intent browser = new Intent(Intent.ACTION_VIEW);
			// Opens the EULA address from the applet config in a browser.
			browser.setData(Uri.parse(PingerApplication.getInstance().getAppletConfig().getEulaUrl()));
			startActivity(browser);
		}
		else if (idResId == R.id.button_create_account)
		{	
			// Zero means every field passed; the confirmation dialog then decides whether
			// registration is actually sent.
			int errorCode = validateInputs();
			if (errorCode == 0) 
			{
				showSendTextDialog();
				AnalyticsManager.getInstance().endTimedEvent("SMS Reg: clicks on \"Send SMS Verification\"", true);
			} 
			else 
			{
				// Each validator code maps to a message and an analytics label, and the label
				// doubles as the alert's fragment tag.
				int errorMessage = -1;
				String eventLabel = null;
				// error codes returned by UIHelper.InputValidator
				switch (errorCode) 
				{
					case 1:
						errorMessage = R.string.error_missing_phone_number;
						eventLabel = "invalid_phone_number";
						break;
					case 2:
						errorMessage = R.string.error_incorrect_phone_number;
						eventLabel = "invalid_phone_number";
						break;
					case 3:
						errorMessage = R.string.error_incorrect_length_password;
						eventLabel = "invalid_password";
						break;
					case 4:
						errorMessage = R.string.error_password_contains_space;
						eventLabel = "invalid_password";
						break;
					case 5:
						errorMessage = R.string.error_did_not_enter_name;
						eventLabel = "invalid_first_name_or_last_name";
						break;
					case 6:
						errorMessage = R.string.error_incorrect_name_contains_number_symbol;
						eventLabel = "invalid_first_name_or_last_name";
						break;
					case 7:
						errorMessage = R.string.error_missing_age;
						eventLabel = "invalid_age";
						break;
					case 8: 
					{
						// Code 8 opens the age confirmation screen instead of an alert and returns
						// before any dialog is shown.
						Intent intent = new Intent(this, ConfirmAgeScreen.class);
						startActivity(intent);
						return;
					}
					case 9: 
					{
						errorMessage = R.string.error_invalid_email;
						eventLabel = "invalid_email";
						break;
					}
					case 10: 
					{
						errorMessage = R.string.error_TOS_not_checked;
						eventLabel = "tos_not_checked";
						break;
					}
				}
				UIHelper.Dialog.showDialog(getSupportFragmentManager(), 
						UIHelper.Dialog.createAlertDialogFromResources(this, errorMessage, -1),
						eventLabel);
			}
		}
		else if (idResId == R.id.cb_show_password)
		{
			// A checked box means the text is shown: clicking while checked masks the password
			// again, then the box state flips.
			if(showPasswordCheckBox.isChecked())
			{
				passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			else
			{
				passwordField.setTransformationMethod(null);
			}
			showPasswordCheckBox.setChecked(!showPasswordCheckBox.isChecked());
			// Changing the transformation moves the cursor, so it is put back at the end of the
			// text.
			passwordField.setSelection(passwordField.length());			
		}
	}

	private void showSendTextDialog() {
		// Asks the user to confirm the number the text will go to; onDialogResult submits on the
		// positive button and returns to the phone field on the negative one.
		DialogFragment dlgFragment = UIHelper.Dialog.createMessageDialogWithNegative(
				String.format(getString(R.string.send_text_to), IoUtils.AvatarLoader.formatNumber(phoneChooser.getFullPhoneNumber(), AppSettings.WlcSettings.getSelectedCountryCode())), 
				null, -1, 
				getString(R.string.text_me), 
				getString(R.string.edit));
		UIHelper.Dialog.showDialog(getSupportFragmentManager(), dlgFragment, "send_text_message");

	}

	/**
	 * Sets whether or not the register button is enabled
	 *
	 * @param enabled
	 */
	private void setRegisterButtonEnabled(boolean enabled) 
	{
		// Sound effects follow the enabled state so a disabled button makes no click sound.
		createAccountButton.setSoundEffectsEnabled(enabled);
		createAccountButton.setEnabled(enabled);
	}

	private void submitRegistration() 
	{
		// The full number with the country prefix is sent, unlike the unprefixed number that
		// validateInputs checks.
		String phoneNumber = phoneChooser.getFullPhoneNumber();
		String password = UIHelper.KeyboardHelper.getTrimmedText(passwordField);
		String firstName = UIHelper.KeyboardHelper.getTrimmedText(firstNameField);
		String lastName = UIHelper.KeyboardHelper.getTrimmedText(lastNameField);
		String email = UIHelper.KeyboardHelper.getTrimmedText(emailField);
		// 104: make the registration request
		puppet.handleInstruction(104,
				phoneNumber, password, firstName, lastName, email);
	}

	/**
	 * Validates the form fields in order and focuses the first invalid one.
	 *
	 * @return 0 if all fields are valid, otherwise the error code
	 */
	protected int validateInputs()
	{
		// Checks fields in a fixed order: phone, password, first name, last name, email, age. Only
		// the first failing field is reported and focused, so a bad phone hides any password error
		// until the phone is fixed.
		int errorCode = UIHelper.InputValidator.validatePinCode(phoneChooser.getPhoneNumber());

		if (errorCode != 0) 
		{
			phoneChooser.getPhoneEditText().requestFocus();
		}
		else
		{
			// validate the password
			errorCode = UIHelper.InputValidator.validatePassword(passwordField.getText().toString());
			if (errorCode != 0)
			{
				// A failed password is cleared and refocused so the user retypes it from scratch.
				clearPasswordField(true);
			}
			else
			{
				errorCode = UIHelper.InputValidator.validateName(UIHelper.KeyboardHelper.getTrimmedText(firstNameField));
				if (errorCode != 0)
				{
					focusAndShowKeyboard(firstNameField);
				}
				else
				{
					errorCode = UIHelper.InputValidator.validateName(UIHelper.KeyboardHelper.getTrimmedText(lastNameField));
					if (errorCode != 0)
					{
						focusAndShowKeyboard(lastNameField);
					}
					else
					{
						errorCode = UIHelper.InputValidator.validateEmail(UIHelper.KeyboardHelper.getTrimmedText(emailField));
						if (errorCode != 0)
						{
							focusAndShowKeyboard(emailField);
						}
						else
						{
							errorCode = UIHelper.InputValidator.validateAgeInput(UIHelper.KeyboardHelper.getTrimmedText(ageField));
							if (errorCode != 0)
							{
								focusAndShowKeyboard(ageField);
							}
						}
					}
				}
			}
		}

		return errorCode;
	}

	private void clearPasswordField(boolean keepFocus) 
	{
		// Called with false after registration ends or the form is reset, so the password is wiped
		// without grabbing focus.
		passwordField.setText("");
		if (keepFocus) 
		{
			focusAndShowKeyboard(passwordField);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{

		// Decides from the IME option that onFocusChange set on the view, not from actionId.
		int option = v.getImeOptions();
		if (EditorInfo.IME_ACTION_NEXT == option) 
		{
			// On the email field, Next hides the keyboard and drops focus instead of moving to
			// age; returning true consumes the action, while other fields return false and keep
			// the default behaviour.
			if (v.getId() == emailField.getId())
			{
				UIHelper.KeyboardHelper.setKeyboardVisible(getApplicationContext(), emailField, false);
				emailField.clearFocus();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		if (v instanceof TextView)
		{
			if (hasFocus)
			{
				// Adds one for each of the five main fields that has text and one more if the
				// focused field is empty. With phone, password and both names filled and an empty
				// email focused, the total is 4 + 1 = 5, which gives that field Done; any other
				// total gives Next.
				int emptyFields = 0;
				if (!TextUtils.isEmpty(phoneChooser.getPhoneNumber())) emptyFields += 1;
				if (!TextUtils.isEmpty(UIHelper.KeyboardHelper.getTrimmedText(passwordField))) emptyFields += 1;
				if (!TextUtils.isEmpty(UIHelper.KeyboardHelper.getTrimmedText(firstNameField))) emptyFields += 1;
				if (!TextUtils.isEmpty(UIHelper.KeyboardHelper.getTrimmedText(lastNameField))) emptyFields += 1;
				if (!TextUtils.isEmpty(UIHelper.KeyboardHelper.getTrimmedText(emailField))) emptyFields += 1;
				TextView editText = (TextView) v;
				if (TextUtils.isEmpty(UIHelper.KeyboardHelper.getTrimmedText(editText))) emptyFields += 1;
				
				if (emptyFields == 5)
				{
					((TextView) v).setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
				else
				{
					((TextView) v).setImeOptions(EditorInfo.IME_ACTION_NEXT);
				}	
			}
		}
		
		// Highlights or clears the icon matching the field that gained or lost focus.
		int idResId = v.getId();

		if (hasFocus)
		{
			if (idResId == R.id.et_password)
			{
				passwordImageView.setSelected(true);
			}
			else if (idResId == R.id.et_phone_number)
			{
				// The phone field has no icon of its own, so the country prefix view is
				// highlighted instead.
				phoneChooser.getCountryPrefixView().setSelected(true);
			}
			else if (idResId == R.id.et_first_name)
			{
				firstNameImageView.setSelected(true);
			}
			else if (idResId == R.id.et_last_name)
			{
				lastNameImageView.setSelected(true);
			}
			else if (idResId == R.id.et_email)
			{
				emailImageView.setSelected(true);
			}
			else if (idResId == R.id.et_age)
			{
				ageImageView.setSelected(true);
			}
		}
		else
		{
			if (idResId == R.id.et_password)
			{
				passwordImageView.setSelected(false);
			}
			else if (idResId == R.id.et_phone_number)
			{
				phoneChooser.getCountryPrefixView().setSelected(false);
			}
			else if (idResId == R.id.et_first_name)
			{
				firstNameImageView.setSelected(false);
			}
			else if (idResId == R.id.et_last_name)
			{
				lastNameImageView.setSelected(false);
			}
			else if (idResId == R.id.et_email)
			{
				emailImageView.setSelected(false);
			}
			else if (idResId == R.id.et_age)
			{
				ageImageView.setSelected(false);
			}
		}

	}

	@Override
	public void onDialogResult(int button, DialogFragment dialog) {
		super.onDialogResult(button, dialog);
		// Every dialog result enables the create button, whichever button was pressed.
		setRegisterButtonEnabled(true);
		switch (button) {
			case DialogInterface.BUTTON_POSITIVE:
				// Try-again on the error dialog and confirm on the send-text dialog both send the
				// registration.
				if ("registering_error".equals(dialog.getTag()))
				{
					submitRegistration();
				}
				else if ("send_text_message".equals(dialog.getTag()))
				{
					submitRegistration();
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				if ("send_text_message".equals(dialog.getTag()))
				{
					// Choosing edit returns the user to the phone field with the keyboard toggled
					// so the number can be corrected.
					phoneChooser.getPhoneEditText().requestFocus();
					UIHelper.KeyboardHelper.toggleKeyboard(this);
				}
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int idResId = v.getId();
		// Only a press on the scroll area hides the keyboard; returning true consumes that down
		// event.
		if (idResId == R.id.scroll_view) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				UIHelper.KeyboardHelper.hideKeyboard(this, getWindow());
				return true;
			}
		}
		return false;
	}

	/**
	 * Focuses the field, places the cursor at the end and toggles the soft keyboard.
	 * toggleSoftInput flips its visibility rather than forcing it open.
	 */
	private void focusAndShowKeyboard(EditText editText) {
		editText.requestFocus();
		editText.setSelection(editText.getText().length());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, 
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Invoked by the base registration screen when a retry is needed.
	 */
	@Override
	protected void onRegistrationRetry() 
	{
		// 107: retry the registration
		puppet.handleInstruction(107);
	}	
	
	@Override
	public boolean onSuccessMessage(Message msg) 
	{
		// The 4020 case lifts the always-hidden keyboard mode set in onCreate before focusing the
		// phone field and toggling the keyboard. The null checks skip this when the phone chooser
		// is not bound, and every message still reaches the base class.
		switch (msg.what)
		{
			case 4020:
				if (phoneChooser != null && phoneChooser.getPhoneEditText() != null) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
					phoneChooser.getPhoneEditText().requestFocus();
					UIHelper.KeyboardHelper.toggleKeyboard(CreateAccountScreen.this);
				}
				break;
		}
		return super.onSuccessMessage(msg);
	}
}
