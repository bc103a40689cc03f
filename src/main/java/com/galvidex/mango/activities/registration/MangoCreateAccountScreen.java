/*
 * Collects a username, password and email for a new account, checks them locally and hands them to
 * the controller as command 104. The submit button starts disabled, and a shared text watcher
 * turns it on only while all three fields are non-empty. Pressing it runs validateInputs, which
 * stops at the first bad field, focuses it and returns a code that onClick maps to an error
 * dialog. The email field is prefilled from a value saved in onPause or from a device account.
 * Focus changes pick the keyboard action key and the icon highlight. Controller commands show or
 * dismiss the progress dialog, show server error dialogs and clear the password.
 */
package com.galvidex.mango.activities.registration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.CEditText;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import java.util.logging.Level;
import java.util.regex.Pattern;

import unnamed.AnalyticsManager;
import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.EventBus;
import unnamed.FontManager;
import unnamed.KeyboardManager;
import unnamed.MiscHelpers;
import unnamed.SimpleTextWatcher;

public class MangoCreateAccountScreen extends MangoAbstractRegistrationScreen implements
        KeyboardManager.StateChangeListener, View.OnClickListener, View.OnFocusChangeListener,
        View.OnTouchListener, TextView.OnEditorActionListener {

    private CEditText usernameField;

    private CEditText passwordField;

    private CEditText emailField;

    private ImageView emailIcon;

    private ImageView passwordIcon;

    /**
     * Its checked state means the password is currently shown as plain text.
     */
    private CheckedTextView showPasswordCheck;

    private Button createButton;

    /**
     * Hidden while the soft keyboard is up and shown again when it goes down.
     */
    private PTextView termsText;

    /**
     * The shared KeyboardManager. This screen registers with it in onCreate, removes itself in
     * onDestroy, and forwards configuration and instance-state calls to it.
     */
    private KeyboardManager keyboardHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account);
        // The generated username, if any. It fills the username field and decides below whether
        // that field takes focus.
        final String prefilledUsername = MangoSettings.RegistrationSettings.getGeneratedUsername();

        View mainScrollView = findViewById(R.id.scroll_view);
        // Touching the scroll area hides the keyboard, as handled in onTouch.
        mainScrollView.setOnTouchListener(this);

        passwordField = (CEditText) findViewById(R.id.et_password);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordField.setTypeface(FontManager.getInstance().getRegularTypeface());
        // Requests the soft keyboard for the password field as the screen opens.
        UIHelper.KeyboardHelper.setKeyboardVisible(this, passwordField, true);

        usernameField = (CEditText) findViewById(R.id.et_username);
        usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        usernameField.setText(!TextUtils.isEmpty(prefilledUsername) ? prefilledUsername : "");
        // Places the cursor after any prefilled username.
        usernameField.setSelection(usernameField.getText().toString().length());
        usernameField.setTypeface(FontManager.getInstance().getRegularTypeface());

        emailField = (CEditText) findViewById(R.id.et_email);
        keyboardHelper = KeyboardManager.getInstance();

        TextView showPasswordText = (TextView) findViewById(R.id.tv_show_password);
        showPasswordText.setText(getResources().getText(R.string.show).toString().toUpperCase());

        showPasswordCheck = (CheckedTextView) findViewById(R.id.cb_show_password);
        passwordIcon = (ImageView) findViewById(R.id.create_account_password_image_view);
        emailIcon = (ImageView) findViewById(R.id.create_account_email_image_view);

        createButton = (Button) findViewById(R.id.button_create_account);
        createButton.setOnClickListener(this);

        passwordField.setOnEditorActionListener(this);
        emailField.setOnEditorActionListener(this);

        passwordField.setOnFocusChangeListener(this);
        usernameField.setOnFocusChangeListener(this);
        emailField.setOnFocusChangeListener(this);

        showPasswordCheck.setOnClickListener(this);
        termsText = (PTextView) findViewById(R.id.terms_and_conditions_text);
        MiscHelpers.LinkHighlighter.underlineTermsLink(termsText, this, this);

        // Prefill runs before the watchers are attached, so the text it sets does not call
        // updateSubmitButton. The button stays off until an edit leaves all three fields
        // non-empty.
        prefillEmail();
        prefillName();

        TextChangeWatcher watcher = new TextChangeWatcher();
        // Registers for keyboard state changes, which onStateChanged handles. The listener is
        // removed in onDestroy.
        keyboardHelper.addStateListener(this, true);
        passwordField.addTextChangedListener(watcher);
        emailField.addTextChangedListener(watcher);
        usernameField.addTextChangedListener(watcher);

        // The analytics method label is Facebook when auto-fill is enabled in registration
        // settings, and Custom otherwise.
        String methodUsed = MangoSettings.RegistrationSettings.getFacebookAutoFill() ? "Facebook" : "Custom";
        AnalyticsManager.getInstance().logCombinedEvent("Registration: Username, Email, Password",
                "Name and Photo Method", methodUsed, true, "Registration", "Username, Email, Password");

        AnalyticsManager.getInstance().logEvent("SMS Reg: clicks on \"Send SMS Verification\"", true);
        // Subscribes to event 4020, which MangoConfirmNumberScreen posts when the user backs out
        // of it.
        EventBus.getInstance().register(4020, this, Integer.MIN_VALUE);

        // The username field takes focus only when no username was generated.
        if (TextUtils.isEmpty(prefilledUsername)) {
            usernameField.requestFocus();
        }

        // by default, Submit button is disabled
        createButton.setEnabled(false);
    }

    @Override
    protected int getCustomActionBarView() {
        return R.layout.actionbar_custom_header_registration;
    }

    @Override
    protected void configureActionBar() {
        // The login button lives in the custom header, so it is looked up only after the base
        // class has set up the action bar. Its click sends command 105 from onClick.
        super.configureActionBar();
        ((PTextView) findViewById(R.id.login_button)).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the typed email so that prefillEmail can restore it on the next visit.
        AppSettings.WlcSettings.setEnteredEmail(UIHelper.KeyboardHelper.getTextString(emailField));

        // Resets the saved age to -1. Any exception is logged and does not stop the pause.
        try {
            AppSettings.WlcSettings.setEnteredAge(-1);
        } catch (Exception e) {
            AppLogger.getLogger().log(Level.SEVERE, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        keyboardHelper.removeStateListener(this);
    }

    @Override
    public void onStateChanged(KeyboardManager.KeyboardState keyboardState, boolean isSoftKeyboard) {
        // Only the two states below change the terms text. Any other state leaves its visibility
        // as it is.
        switch (keyboardState) {
        case KEYBOARD_DOWN:
            termsText.setVisibility(View.VISIBLE);
            break;
        case SOFT_KEYBOARD_UP:
            termsText.setVisibility(View.GONE);
            break;
        }
    }

    private void prefillName() {
        String enteredFirstName = AppSettings.WlcSettings.getEnteredFirstName();
        String enteredLastName = AppSettings.WlcSettings.getEnteredLastName();

        // Logs "pre-populated name" only when no first or last name was entered earlier and at
        // least one suggested name was found.
        if (TextUtils.isEmpty(enteredFirstName) && TextUtils.isEmpty(enteredLastName)) {
            String firstName = getSuggestedFirstName();
            String lastName = getSuggestedLastName();
            if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                AnalyticsManager.getInstance().logFlurryEvent("pre-populated name");
            }
        }
    }

    /**
     * Fills the email address text field either with entered data from previous instance, or with
     * an email found in operating system.
     */
    private void prefillEmail() {
        // A previously entered email wins over a device account. An empty result leaves the field
        // untouched.
        String enteredEmail = AppSettings.WlcSettings.getEnteredEmail();
        if (TextUtils.isEmpty(enteredEmail)) {
            enteredEmail = findAccountEmail();
        }
        if (!TextUtils.isEmpty(enteredEmail)) {
            emailField.setText(enteredEmail);
        }
    }

    /**
     * Returns the suggested first name.
     */
    private String getSuggestedFirstName() {
        return AppSettings.WlcSettings.getFoundFirstName();
    }

    /**
     * Returns the suggested last name.
     */
    private String getSuggestedLastName() {
        return AppSettings.WlcSettings.getFoundLastName();
    }

    /**
     * Returns the saved email address, or the first account name on the device that is an email
     * address, which is then saved.
     *
     * @return the email address, or null if none was found
     */
    private String findAccountEmail() {
        String retList = null;
        String found = AppSettings.WlcSettings.getFoundEmail();
        // The first email found is cached in settings, so the account scan runs only while nothing
        // is cached.
        if (TextUtils.isEmpty(found)) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = null;
            AccountManager accountManager = AccountManager.get(this);
            // Google accounts are tried first, and all accounts are scanned only when there are
            // none.
            accounts = accountManager.getAccountsByType("com.google");
            if (accounts.length == 0) {
                // fallback to any other exist accounts
                Account[] accountList = accountManager.getAccounts();
                accounts = accountList;
            }

            for (Account account : accounts) {
                // Account names are tested against the platform email pattern. The first match is
                // saved and returned. If none matches, null is returned and nothing is saved.
                if (emailPattern.matcher(account.name).matches()) {
                    AppLogger.getLogger().log(Level.INFO, "Found email: " + account.name + ", saving it!");
                    AppSettings.WlcSettings.setFoundEmail(retList = account.name);
                    break;
                }
            }
        } else {
            retList = AppSettings.WlcSettings.getFoundEmail();
        }
        return retList;
    }

    @Override
    public boolean handleCommand(int what, Object... args) {
        switch (what) {
            case 1001:
                // args[0] must be a non-null Integer error code.
                int errorCode = (Integer) args[0];
                AppLogger.getLogger().info(
                        "MangoCreateAccountScreen: INSTRUCTION_SHOW_REGISTRATION_ERROR_DIALOG errorCode = "
                                + errorCode);
                DialogFragment dialog;
                switch (errorCode) {
                    // Codes 130 and 129 show different texts under the same tag. Any other code
                    // gets the generic dialog, whose positive button resubmits the form in
                    // onDialogButtonClicked.
                    case 130:
                        dialog = UIHelper.Dialog.createMessageDialogWithPositive(
                                getString(R.string.error_username_unavailable), null, -1,
                                getString(R.string.button_ok));
                        UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog,
                                "registering_username_taken_error_dialog");
                        break;
                    case 129:
                        dialog = UIHelper.Dialog.createMessageDialogWithPositive(
                                getString(R.string.error_username_invalid,
                                        usernameField.getText().toString()), null, -1,
                                getString(R.string.button_ok));
                        UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog,
                                "registering_username_taken_error_dialog");
                        break;

                    default:
                        dialog =
                                UIHelper.Dialog.createMessageDialogWithNegative(
                                        getString(R.string.generic_error_message), null, -1,
                                        getString(R.string.button_try_again),
                                        getString(R.string.button_cancel));
                        UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog,
                                "registering_generic_error_dialog");
                        break;
                }
                return true;
            case 1002:
                // args[0] must be a Boolean, and it decides whether the progress dialog can be
                // cancelled.
                UIHelper.Dialog.showDialog(
                        getSupportFragmentManager(),
                        UIHelper.Dialog.createProgressDialogFromResourceCancelable(this,
                                R.string.registering, (Boolean) args[0]), "registering");
                return true;
            case 1003:
                // Dismisses the dialog by the tag used for 1002, then clears the password without
                // moving focus.
                UIHelper.Dialog.dismissDialog(getSupportFragmentManager(),
                        "registering");
                resetPasswordField(false);
                return true;
            case 1004:
                // Clears the password without focusing it or touching any dialog.
                resetPasswordField(false);
                return true;
            default:
                return super.handleCommand(what, args);
        }
    }

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.button_create_account) {
            String errorMessage = null;
            String tag = null;
            int validationError = validateInputs();
            // Zero means every field passed. For other codes, validateInputs has already focused
            // the failing field.
            if (validationError == 0) {
                submitRegistration();
            } else {
                // Negative codes come from the username check, 3 and 4 from the password check, 9
                // is the email and 10 the terms. Any other code shows no dialog.
                switch (validationError) {
                    case 3:
                        errorMessage = getString(R.string.error_incorrect_length_password);
                        tag = "invalid_password";
                        break;
                    case 4:
                        errorMessage = getString(R.string.error_password_contains_space);
                        tag = "invalid_password";
                        break;
                    case -3:
                        tag = "invalid_username";
                        errorMessage = getString(R.string.error_contains_spaces);
                        break;
                    case -2:
                        tag = "invalid_username";
                        errorMessage = getString(R.string.error_first_char_non_letter);
                        break;
                    case -1: {
                        tag = "invalid_username";
                        errorMessage = getString(R.string.error_length_too_short);
                        break;
                    }
                    case -4:
                        tag = "invalid_username";
                        // The message names the first character the username validator rejects.
                        errorMessage =
                                getString(R.string.error_contains_invalid_chars,
                                        MiscHelpers.UsernameValidator.findInvalidChar(usernameField.getText().toString()));
                        break;
                    case 9:
                        errorMessage = getString(R.string.error_invalid_email);
                        tag = "invalid_email";
                        break;
                    case 10:
                        errorMessage = getResources().getString(R.string.error_TOS_not_checked);
                        tag = "tos_not_checked";
                        break;
                    default:
                        break;
                }
            }

            if (errorMessage != null) {
                DialogFragment dialog =
                        UIHelper.Dialog.createMessageDialogWithPositive(errorMessage, null, -1,
                                getString(R.string.button_ok));
                UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, tag);
            }
        } else if (id == R.id.cb_show_password) {
            // The check is read before it flips. Checked means plain text is showing, so the mask
            // is applied and the box is unchecked. Unchecked removes the mask and checks the box.
            if (showPasswordCheck.isChecked()) {
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                passwordField.setTransformationMethod(null);
            }

            showPasswordCheck.setChecked(!showPasswordCheck.isChecked());
            // Puts the cursor back at the end of the password.
            passwordField.setSelection(passwordField.length());
        } else if (id == R.id.login_button) {
            controller.sendCommand(105);
        } else if (id == R.id.terms_and_conditions_text) {
            // Opens the terms page with whatever app handles ACTION_VIEW for that address.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.terms.example/eula"));
            startActivity(intent);
        }
    }

    private void setSubmitEnabled(boolean submitEnabled) {
        // Sound effects are switched together with the enabled state.
        createButton.setSoundEffectsEnabled(submitEnabled);
        createButton.setEnabled(submitEnabled);
    }

    private void submitRegistration() {
        String username = UIHelper.KeyboardHelper.getTextString(usernameField);
        String password = UIHelper.KeyboardHelper.getTextString(passwordField);
        String email = UIHelper.KeyboardHelper.getTextString(emailField);

        // MangoAuthorization reads the payload of 104 as (username, email, password).
        controller.sendCommand(104, username, email, password);
    }

    /**
     * Validates required fields to create the account.
     *
     * @return 0 if all fields are valid, otherwise the error code of the first invalid field
     */
    protected int validateInputs() {
        // Checks run in the order username, password, email and stop at the first non-zero code,
        // so each press reports only one error.
        int retErrCode = MiscHelpers.UsernameValidator.validateUsername(usernameField.getText().toString());
        if (retErrCode != 0) {
            focusAndShowKeyboard(usernameField);
            return retErrCode;
        }

        // validate password now
        retErrCode = UIHelper.InputValidator.validatePassword(passwordField.getText().toString());
        if (retErrCode != 0) {
            // A rejected password is cleared and refocused rather than kept.
            resetPasswordField(true);
            return retErrCode;
        }

        // validate email now
        retErrCode = MiscHelpers.UsernameValidator.getLengthError(UIHelper.KeyboardHelper.getTextString(emailField));
        // The email text goes through the username validator's length check. A non-zero code
        // focuses the email field and is returned as is.
        if (retErrCode != 0) {
            focusAndShowKeyboard(emailField);
        }
        return retErrCode;
    }

    /**
     * Clears the password field and optionally focuses it.
     */
    private void resetPasswordField(boolean shouldReset) {
        // Clears the field in every case. The flag only decides whether focus and the keyboard
        // move to it.
        passwordField.setText("");
        if (shouldReset)
            focusAndShowKeyboard(passwordField);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // if it is an email field and imeOptions = IME_ACTION_NEXT
        if (EditorInfo.IME_ACTION_NEXT == v.getImeOptions()
                && v.getId() == emailField.getId()) {
            // hide the keyboard
            UIHelper.KeyboardHelper.setKeyboardVisible(getApplicationContext(), emailField, false);
            // Returning true consumes the action, so the default Next handling does not move focus
            // to another field.
            emailField.clearFocus();
            return true;
        }
        // Any other action or field gets the default handling.
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        /*
         * Controls the ime options (Done/Next)
         */
        if (view instanceof TextView) {
            if (hasFocus) {
                int filled = 0;
                if (!TextUtils.isEmpty(UIHelper.KeyboardHelper.getTextString(passwordField))) {
                    filled++;
                }
                if (!TextUtils.isEmpty(UIHelper.KeyboardHelper.getTextString(emailField))) {
                    filled++;
                }
                if (!TextUtils.isEmpty(UIHelper.KeyboardHelper.getTextString(usernameField))) {
                    filled++;
                }
                // Counting an empty focused field makes the focused field's own content
                // irrelevant. Focused and empty with both others filled gives 2 + 1 = 3. Focused
                // and filled with both others filled gives 3 from the first three checks alone.
                if (TextUtils.isEmpty(UIHelper.KeyboardHelper.getTextString((TextView) view))) {
                    filled++;
                }
                // The action key becomes Done only when the count is 3, that is when every field
                // other than the focused one is filled; otherwise it is Next.
                if (filled == 3) {
                    ((TextView) view).setImeOptions(EditorInfo.IME_ACTION_DONE);
                } else {
                    ((TextView) view).setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
            }
        }
        /*
         * Controls the icons colors
         */
        int id = view.getId();
        // Icons are highlighted while their field has focus. The username field has no icon here.
        if (hasFocus) {
            if (id == R.id.et_password) {
                passwordIcon.setSelected(true);
            } else if (id == R.id.et_email) {
                emailIcon.setSelected(true);
            }
        } else {
            if (id == R.id.et_password) {
                passwordIcon.setSelected(false);
            } else if (id == R.id.et_email) {
                emailIcon.setSelected(false);
            }
        }
    }

    @Override
    public void onDialogButtonClicked(int which, final DialogFragment dialog) {
        // The base class runs first and may already have sent command 107 for one of its error
        // tags.
        super.onDialogButtonClicked(which, dialog);

        // updateSubmitButton at the end recomputes the enabled state from the fields. When a field
        // is empty, only the sound-effect setting from this call lasts.
        setSubmitEnabled(true);
        dialog.dismiss();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Only the generic error dialog resubmits, and it uses the current field values.
                if ("registering_generic_error_dialog".equals(dialog.getTag())) {
                    // re-submit the registration
                    submitRegistration();
                }
                break;
            default:
                break;
        }

        updateSubmitButton();
    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        // Hides the keyboard at the start of any touch on the scroll area.
        if (v.getId() == R.id.scroll_view && event.getAction() == MotionEvent.ACTION_DOWN) {
            UIHelper.KeyboardHelper.hideKeyboard(this, getWindow());
        }
        // forward the event anyway
        return false;
    }

    /**
     * Focus the edit text and show the keyboard
     */
    private void focusAndShowKeyboard(EditText field) {
        field.requestFocus();
        // The cursor moves to the end of the text before the soft input is toggled.
        field.setSelection(field.getText().length());
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    protected void onErrorDialogAccepted() {
        // Accepting or cancelling a base-class error dialog sends command 107.
        controller.sendCommand(107);
    }

    /**
     * One instance watches all three fields, so any edit re-evaluates the submit button.
     */
    class TextChangeWatcher extends SimpleTextWatcher {

        private TextChangeWatcher() {}

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            updateSubmitButton();
        }
    }

    private void updateSubmitButton() {
        // Enabled only while all three fields are non-empty. The content itself is not validated
        // here.
        boolean enabled =
                !TextUtils.isEmpty(UIHelper.KeyboardHelper.getTextString(usernameField))
                        && !TextUtils.isEmpty(UIHelper.KeyboardHelper.getTextString(passwordField))
                        && !TextUtils.isEmpty(UIHelper.KeyboardHelper.getTextString(emailField));

        createButton.setEnabled(enabled);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the keyboard manager can follow keyboard state across configuration
        // changes.
        keyboardHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keyboard manager saves its own state into the same bundle, and
        // onRestoreInstanceState hands it back.
        keyboardHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        keyboardHelper.onRestoreInstanceState(inState);
    }

}
