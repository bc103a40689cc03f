/*
 * Registration screen that collects a first and last name and an optional profile photo, then
 * passes the capitalized names to the controller. The fields are prefilled from the saved
 * registration names, or else from the names in WlcSettings, and a text watcher enables the
 * continue button only while both fields are non-empty. The continue button, the keyboard done
 * action and applyFacebookAutoFill (run on success message 4008) all go through submitNames, which
 * saves the names and sends command 118 with a username candidate. The Facebook button opens a
 * read session, and the session callback shows a progress dialog and starts an asynchronous
 * profile request. A keyboard state listener hides the terms text while the soft keyboard is up.
 */
package com.galvidex.mango.activities.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.CButton;
import com.galvidex.coreui.view.CEditText;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.coreui.view.RoundImageView;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import java.util.Arrays;
import java.util.logging.Level;

import unnamed.AppSettings;
import unnamed.AnalyticsManager;
import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.Assertions;
import unnamed.CacheManager;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.FacebookProfileCallback;
import unnamed.FontManager;
import unnamed.KeyboardManager;
import unnamed.MiscHelpers;
import unnamed.NameAndPhotoVisibilityListener;
import unnamed.PhotoMedia;
import unnamed.ScaledBitmapLoader;
import unnamed.SimpleTextWatcher;
import unnamed.UserInfoData;

public class NameAndPhotoScreen extends RegistrationPhotoPickerActivity
        implements KeyboardManager.StateChangeListener, android.view.View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Shared KeyboardManager instance. This screen registers with it in onCreate and unregisters
     * in onDestroy, and forwards state save, state restore and configuration changes to it.
     */
    private KeyboardManager keyboardHelper;
    private CButton continueButton;
    private CEditText firstNameField;
    private CEditText lastNameField;
    private PTextView termsTextView;
    private ImageView userPhotoPlusIcon;
    private RoundImageView userPhoto;
    /**
     * Kept as a single instance for the activity's lifetime, so the same object that
     * openFacebookSession adds to the session can be removed in onDestroy.
     */
    private Session.StatusCallback sessionCallback = new SessionCallback();

    /**
     * Static accessors that give code outside this class the private views and Facebook handling
     * of a given instance.
     */
    public static RoundImageView getUserPhoto(NameAndPhotoScreen nameAndPhotoScreen) {
        return nameAndPhotoScreen.userPhoto;
    }

    public static CEditText getFirstNameField(NameAndPhotoScreen nameAndPhotoScreen) {
        return nameAndPhotoScreen.firstNameField;
    }

    public static CEditText getLastNameField(NameAndPhotoScreen nameAndPhotoScreen) {
        return nameAndPhotoScreen.lastNameField;
    }

    public static ImageView getUserPhotoPlusIcon(NameAndPhotoScreen nameAndPhotoScreen) {
        return nameAndPhotoScreen.userPhotoPlusIcon;
    }

    /**
     * Despite the name, this only logs the Facebook profile and stores its birth date, gender, zip
     * code, email and user id in registration settings. The name fields are not touched.
     */
    public static void fillFromFacebookUser(NameAndPhotoScreen nameAndPhotoScreen, UserInfoData userInfoData) {
        nameAndPhotoScreen.logFacebookUser(userInfoData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.name_and_photo_screen_layout);
        keyboardHelper = KeyboardManager.getInstance();

        PTextView loginButton = (PTextView) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        continueButton = (CButton) findViewById(R.id.continue_button);
        continueButton.setTypeface(FontManager.FontType.SEMI_BOLD.getTypeface());
        continueButton.setOnClickListener(this);

        userPhoto = (RoundImageView) findViewById(R.id.user_photo);
        userPhotoPlusIcon = (ImageView) findViewById(R.id.user_photo_plus_icon);
        NameAndPhotoVisibilityListener imageLoaderListener = new NameAndPhotoVisibilityListener(this);
        userPhoto.setImageLoadedListener(imageLoaderListener);

        // set the saved first name of the user that may have already logged in before
        String firstName = MangoSettings.RegistrationSettings.getSavedFirstName();
        if (TextUtils.isEmpty(firstName)) {
            // The name from WlcSettings is used only when no saved name exists, whether the saved
            // value is null or empty.
            firstName = AppSettings.WlcSettings.getFoundFirstName();
        }
        firstNameField = (CEditText) findViewById(R.id.first_name_field);
        firstNameField.setText(firstName);
        // Each field gets its own watcher, and both watchers call updateContinueButton after every
        // edit.
        firstNameField.addTextChangedListener(new NameTextWatcher());
        // This focus is provisional, because the priority block below may move it to the last name
        // field.
        firstNameField.requestFocus();
        // set the text cursor to the end of the first name
        firstNameField.setSelection(firstNameField.getText().toString().length());

        // set the saved last name of the user that may have already logged in before
        String lastName = MangoSettings.RegistrationSettings.getSavedLastName();
        if (TextUtils.isEmpty(lastName)) { // if there is no saved last name
            lastName = AppSettings.WlcSettings.getFoundLastName(); // see if one was found on the WLC
        }
        lastNameField = (CEditText) findViewById(R.id.last_name_field);
        lastNameField.setText(lastName);
        lastNameField.addTextChangedListener(new NameTextWatcher());
        // Only the last name field handles editor actions, so the done key there acts like the
        // continue button.
        lastNameField.setOnEditorActionListener(this);

        // set the focus using the correct priority
        if (!TextUtils.isEmpty(firstName)) {
            // Example: a prefilled first name of 'Ana' puts focus on the last name field. An empty
            // first name leaves focus on the first name field.
            lastNameField.requestFocus(); // first priority is last name
        } else {
             firstNameField.requestFocus(); // otherwise focus the first name
        }

        // configure facebook auto fill button
        LoginButton facebookAutoFill = (LoginButton) findViewById(R.id.facebook_auto_fill);
        facebookAutoFill.setReadPermissions(Arrays.asList("email", "user_birthday"));
        facebookAutoFill.setOnClickListener(this);
        facebookAutoFill.setTypeface(FontManager.getInstance().getTypefaceByFont(FontManager.FontType.SEMI_BOLD.getFont()));
        // The size is given in pixels because getDimension already converts the dimen resource to
        // pixels. Passing it as sp would scale it a second time.
        facebookAutoFill.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_xlarge));

        // When this A/B setting is on, the Facebook button and its label are removed. The weight
        // sum is then reset so the remaining weighted children share the container.
        if (MangoSettings.ABTestingSettings.getFullName()) {
            facebookAutoFill.setVisibility(View.GONE);
            findViewById(R.id.facebook_commitment_label).setVisibility(View.GONE);
            LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.buttons_container);
            buttonContainer.setWeightSum(1f);
        }

        termsTextView = (PTextView) findViewById(R.id.terms_and_conditions_text);
        MiscHelpers.LinkHighlighter.underlineTermsLink(termsTextView, this, this);

        // This registration is paired with removeStateListener in onDestroy, because the manager
        // is a shared instance that would otherwise keep calling a destroyed screen.
        keyboardHelper.addStateListener(this, true);
        setTouchListenerOnSupportTriggerView();

        // report stats that we are on this screen
        AnalyticsManager.getInstance().logEventWithData("Registration: Name and Photo Screen", "Registration", "Name and Photo Screen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button state is recomputed on every resume, which covers the text prefilled in
        // onCreate. super.onResume also wires the photo trigger view.
        updateContinueButton();
    }

    @Override
    protected boolean shouldGoToSecret() {
        return true;
    }

    @Override
    protected View getSupportScreenTriggerView() {
        return findViewById(R.id.pop_logo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        keyboardHelper.removeStateListener(this);
        // The active Facebook session is process-wide and outlives this activity, so the callback
        // is detached to keep it from reaching a destroyed screen.
        Session activeSession = Session.getActiveSession();
        if (activeSession != null) {
            activeSession.removeCallback(sessionCallback);
        }
    }

    /* overriding methods for the keyboard state transitions, this is to hide the terms and
     * conditions text when the soft keyboard pops up to make room for the name fields
     */

    @Override
    public void onStateChanged(KeyboardManager.KeyboardState newState, boolean animated) {
        // Keyboard states other than these two leave the terms visibility unchanged.
        switch (newState) {
            case SOFT_KEYBOARD_UP:
                // when the keyboard is up, remove the terms and conditions text to make room
                termsTextView.setVisibility(View.GONE);
                break;

            case KEYBOARD_DOWN:
                // when the keyboard is down, show the terms and conditions
                termsTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onSuccessMessage(Message msg) {
        switch (msg.what) {
            // Message 4008 completes the Facebook auto-fill. Every message, 4008 included, is
            // still passed on to the superclass.
            case 4008:
                applyFacebookAutoFill();
                break;
        }

        return super.onSuccessMessage(msg);
    }

    /**
     * Finishes the Facebook path. It reloads the stored profile picture if there is one, marks
     * auto-fill as used, submits whatever names the fields hold, and dismisses the progress dialog
     * that onFacebookSessionStateChanged showed under the same tag.
     */
    protected void applyFacebookAutoFill() {
        String relativePath = AppSettings.Profile.getProfilePicture();
        // onPhotoReady also writes this setting, so a photo the user picked earlier is reloaded
        // here. With no stored path, the photo view is left as it is.
        if (!TextUtils.isEmpty(relativePath)) {
            PhotoMedia photoMedia = new PhotoMedia(relativePath);
            userPhoto.setTag(null);
            CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL)
                    .load(ScaledBitmapLoader.getDisplay(this), photoMedia.getLocalPath(), userPhoto, 0);
        }

        MangoSettings.RegistrationSettings.setFacebookAutoFill(true);

        submitNames();

        UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "tag_fb_autofill_dialog");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.continue_button:
                // validateNames returns 0 when both names pass, and otherwise the code of the
                // first failure. Example: a valid first name and a last name that returns 6 focus
                // the last name field and show the number/symbol message.
                int result = validateNames();
                int messageId = -1;
                String tag = null;

                if (result == 0) {
                    // Marks this submission as manual, the opposite of applyFacebookAutoFill,
                    // which sets the flag to true.
                    MangoSettings.RegistrationSettings.setFacebookAutoFill(false);
                    submitNames();
                } else {
                    // Codes other than 5 and 6 leave messageId at -1 and tag at null.
                    switch (result) {
                        case 5:
                            messageId = R.string.error_did_not_enter_name;
                            tag = "invalid_name";
                            break;

                        case 6:
                            messageId = R.string.error_incorrect_name_contains_number_symbol;
                            tag = "invalid_name";
                            break;
                    }
                    Assertions.check(DebugFlags.enabled && messageId != -1, "error Id can not be -1");

                    UIHelper.Dialog.showDialog(getSupportFragmentManager(), UIHelper.Dialog.createAlertDialogFromResources(this, messageId, -1), tag);
                }
                break;
            case R.id.terms_and_conditions_text:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.chatapp.example/eula"));
                startActivity(intent);
                break;
            case R.id.login_button:
                // The login link hands control to the controller with command 105 instead of
                // submitting the names.
                controller.sendCommand(105);
                break;
            // This override never calls super.onClick, so the photo trigger (getPhotoTriggerId
            // returns choose_photo) has to be handled here.
            case R.id.choose_photo:
                showPhotoMenu();
                break;
            case R.id.facebook_auto_fill:
                // The event is posted before the session step, so it is sent whether or not a
                // session is already open.
                EventBus.getInstance().post(11901);
                openFacebookSession();
                break;
        }
    }

    /**
     * Reads both fields, capitalizes and saves the names, then builds a username candidate and
     * sends it to the controller with command 118.
     */
    private void submitNames() {
        String firstName = UIHelper.KeyboardHelper.getTextString(firstNameField);
        String lastName  = UIHelper.KeyboardHelper.getTextString(lastNameField);
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName), "the names should have been entered by now!");

        // capitalize the first name and last name
        firstName = UIHelper.ToastHelper.capitalize(firstName);
        lastName  = UIHelper.ToastHelper.capitalize(lastName);

        // save the name for other registration activities
        MangoSettings.RegistrationSettings.setSavedFirstName(firstName);
        MangoSettings.RegistrationSettings.setSavedLastName(lastName);

        String username = MiscHelpers.UsernameValidator.stripAccents(joinNames(firstName, lastName));
        // Example: 'Ana' and 'Lee' join to 'AnaLee' and have their accents stripped. With no
        // non-ASCII left, the result of removeUnsafeChars is sent. If any non-ASCII character
        // survives the stripping, null is sent instead.
        String gate = MiscHelpers.UsernameValidator.hasNonAscii(username) ? null : MiscHelpers.UsernameValidator.removeUnsafeChars(username);

        controller.sendCommand(118, gate);
    }

    /**
     * Joins two names together.
     * @param firstName the first name
     * @param lastName the last name
     * @return the joint name
     */
    private String joinNames(String firstName, String lastName) {
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(firstName), "first name is empty!");
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(lastName),  "last name is empty!");
        // The names are joined with no separator, so 'Ana' and 'Lee' give 'AnaLee'.
        return firstName + lastName;
    }

    @Override
    public boolean handleCommand(int eventCode, Object... params) {
        switch (eventCode) {
            case 1001:

                // params[0] is cast to String. An empty username is stored as null rather than as
                // an empty string.
                String username = (String)params[0];

                if (!TextUtils.isEmpty(username)) {
                    MangoSettings.RegistrationSettings.setGeneratedUsername(username);
                } else {
                    MangoSettings.RegistrationSettings.setGeneratedUsername(null);
                }

                // Re-enters this same method with code 998, which falls through to the superclass
                // handler, before the controller is sent command 117.
                handleCommand(998);

                controller.sendCommand(117);

                // Returning true marks 1001 as consumed, so the superclass never sees it.
                return true;
        }
        return super.handleCommand(eventCode, params);
    }

    @Override
    protected int getPhotoTriggerId() {
        return R.id.choose_photo;
    }

    @Override
    public void onPhotoReady(Bitmap bitmap, String picturePath) {
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(picturePath), "empty local path!");
        userPhoto.setTag(null);
        // Uses the large-picture scaling, where applyFacebookAutoFill uses the display scaling for
        // the same view.
        CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL)
                .load(ScaledBitmapLoader.getPictureLarge(this), picturePath, userPhoto, 0);

        // Stores the path as the profile picture, which applyFacebookAutoFill later reads back.
        AppSettings.Profile.setProfilePicture(picturePath);
    }

    @Override
    protected boolean isPhotoPickerEnabled() {
        // Always enabled, so the base class wires choose_photo as the trigger on every resume.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Forwarded so the shared keyboard manager restores its own state alongside the picture
        // path restored by the base class.
        keyboardHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the keyboard manager's state is saved in the same bundle as the base
        // class's picture path.
        keyboardHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        keyboardHelper.onConfigurationChanged(newConfig);
    }

    // Disable Continue Button while text fields are empty
    class NameTextWatcher extends SimpleTextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {
            super.beforeTextChanged(charSequence, start, before, after);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            super.onTextChanged(charSequence, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every change to either field, so the button follows typing, pasting and
            // clearing.
            super.afterTextChanged(editable);
            updateContinueButton();
        }
    }

    /**
     * Enables continue only when both fields give non-empty strings. Example: 'Ana' and an empty
     * last name leave the button disabled.
     */
    public void updateContinueButton() {
        String firstName = UIHelper.KeyboardHelper.getTextString(firstNameField);
        String lastName  = UIHelper.KeyboardHelper.getTextString(lastNameField);
        boolean enableButton = !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName);
        continueButton.setEnabled(enableButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super handles the photo picker request codes. The result is then also forwarded to the
        // active Facebook session so its login flow can complete.
        super.onActivityResult(requestCode, resultCode, data);
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Small adapter that lets the status callback be a field, which onDestroy can remove.
     */
    private class SessionCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onFacebookSessionStateChanged(session, state, exception);
        }
    };

    private void onFacebookSessionStateChanged(Session session, SessionState state, Exception exception) {
        // Only the opened state is acted on. Other states, and any exception passed in, are
        // ignored here.
        if (state.isOpened()) {
            // The dialog tag matches the one dismissed in applyFacebookAutoFill.
            UIHelper.Dialog.showDialog(getSupportFragmentManager(), UIHelper.Dialog.createProgressDialog(this), "tag_fb_autofill_dialog");
            // The token is saved so that logFacebookUser can later log whether one is present.
            MangoSettings.RegistrationSettings.setFacebookAutoFillToken(Session.getActiveSession().getAccessToken());
            // The profile fetch runs asynchronously, and its result goes to the
            // FacebookProfileCallback built with this screen.
            Request request = Request.newMeRequest(session, new FacebookProfileCallback(this));
            request.executeAsync();
        }
    }

    private void logFacebookUser(UserInfoData userInfoData) {
        String token = MangoSettings.RegistrationSettings.getFacebookAutoFillToken();
        AppLogger.getLogger().log(Level.INFO, "NameAndPhotoScreen:  facebook token present =" + !TextUtils.isEmpty(token));

        AppLogger.getLogger().log(Level.INFO, "NameAndPhotoScreen:  facebook birthDate =" + userInfoData.getBirthDate());
        AppLogger.getLogger().log(Level.INFO, "NameAndPhotoScreen:  facebook email =" + userInfoData.getEmail());
        AppLogger.getLogger().log(Level.INFO, "NameAndPhotoScreen:  facebook firstName =" + userInfoData.getFirstName());
        AppLogger.getLogger().log(Level.INFO, "NameAndPhotoScreen:  facebook lastName =" + userInfoData.getLastName());
        AppLogger.getLogger().log(Level.INFO, "NameAndPhotoScreen:  facebook gender =" + userInfoData.getSex());
        AppLogger.getLogger().log(Level.INFO, "NameAndPhotoScreen:  facebook zipCode =" + userInfoData.getZipCode());
        AppLogger.getLogger().log(Level.INFO, "NameAndPhotoScreen:  facebook user id =" + userInfoData.getUserId());

        // Only these five fields are stored. The first and last names are logged but not saved.
        MangoSettings.RegistrationSettings.setFacebookAutoFillBirthDate(userInfoData.getBirthDate());
        MangoSettings.RegistrationSettings.setFacebookAutoFillGender(userInfoData.getSex());
        MangoSettings.RegistrationSettings.setFacebookAutoFillZipCode(userInfoData.getZipCode());
        MangoSettings.RegistrationSettings.setFacebookAutoFillEmail(userInfoData.getEmail());
        MangoSettings.RegistrationSettings.setFacebookAutoFillId(userInfoData.getUserId());
    }

    private void openFacebookSession() {
        Session currentSession = Session.getActiveSession();
        // A null or closed session is replaced by a new one that is made the active session. An
        // existing session in any other state is reused.
        if (currentSession == null || currentSession.getState().isClosed()) {
            currentSession = new Session.Builder(getApplicationContext()).build();
            Session.setActiveSession(currentSession);
        }

        // The callback is added before opening, so the open transition is reported to
        // onFacebookSessionStateChanged.
        currentSession.addCallback(sessionCallback);

        if (!currentSession.isOpened())
        {
            openSessionForRead(currentSession, this);
        }
    }

    /**
     * Uses the active session, or one restored from the token cache if there is none. Unless that
     * session is already closed, it is closed and its stored token is cleared.
     */
    public void closeFacebookSession(Context context) {

        Session currentSession = Session.getActiveSession();
        if (currentSession == null) {
            currentSession = Session.openActiveSessionFromCache(context);
        }

        if (currentSession != null && !currentSession.isClosed()) {
            currentSession.closeAndClearTokenInformation();
        }
    }

    /**
     * Opens the session for reading with a request tied to the given activity. The login result
     * comes back through onActivityResult.
     */
    public void openSessionForRead(Session session, Activity activity)
    {
        Session.OpenRequest request = new Session.OpenRequest(activity);
        session.openForRead(request);
    }

    /**
     * Validates the first name first and stops at its error. The last name is checked only when
     * the first returns 0, and focus moves to whichever field failed.
     */
    private int validateNames() {
        int isValid = UIHelper.InputValidator.validateName(UIHelper.KeyboardHelper.getTextString(firstNameField));
        if (0 != isValid) {
            // move cursor to first name
            firstNameField.requestFocus();
        } else {
            isValid = UIHelper.InputValidator.validateName(UIHelper.KeyboardHelper.getTextString(lastNameField));
            if (0 != isValid) {
                // move cursor to last name
                lastNameField.requestFocus();
            }
        }

        return isValid;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Calls onClick directly, so the done key works even while the continue button is
        // disabled. validateNames still runs before any submission.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onClick(continueButton); // trigger the continue button when the user hits done
            return true;
        }
        // Other actions return false, so the default editor handling goes ahead.
        return false;
    }
}
