/*
 * Shows the signed-in user's profile and lets the user change it. The profile fields are the full
 * name, phone identifier, first and last name, email, picture and initials. Name and email edits
 * go out as an UpdateMyProfileRequest while a loading dialog shows. The reply comes back under
 * code 1020 through onRequestCompleted and onSuccessMessage, which clear the loading dialog and
 * redraw every field. Dialogs are told apart only by their fragment tags, so a tag given at show
 * time must match the one checked in onDialogButtonClicked or onDialogDismissed. For picking a
 * picture from Facebook, onCreate restores a Session, onStart and onStop attach and detach its
 * status callback, and an opened session triggers a me-request.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.galvidex.coreui.activities.base.PhotoPickerActivity;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.util.UIHelper.Dialog;

import unnamed.AccountInfoRunnable;
import unnamed.AppSettings;
import unnamed.AnalyticsManager;
import unnamed.AbstractRequest;
import unnamed.Assertions;
import unnamed.CacheManager;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.FacebookUserCallback;
import unnamed.IoUtils;
import unnamed.LoadingDialogTask;
import unnamed.MessageUtils;
import unnamed.UpdateMyProfileRequest;
import unnamed.PhotoMedia;
import unnamed.ProfileManager;
import unnamed.ScaledBitmapLoader;
import unnamed.MyProfile;

/**
 * Builds on PhotoPickerActivity: pickerButtonId names the view whose context menu offers picture
 * sources, and onPhotoReady receives the chosen bitmap and its path.
 */
public class CoreAccountInfoScreen extends PhotoPickerActivity implements Dialog.DialogCallback {

  protected TextView fullNameView;

  protected TextView phoneNumberView;

  protected TextView firstNameValue;

  protected TextView lastNameValue;

  protected TextView emailValue;

  protected ImageView userIconView;

  protected TextView userTextView;

  /**
   * Created in onCreate before restoreSession, so a session rebuilt from saved state gets this
   * callback too.
   */
  private Session.StatusCallback statusCallback;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    // Must run before refreshAccountInfo, which writes into every view field assigned in
    // bindViews.
    bindViews();
    refreshAccountInfo();
    // 1020 is the code handled in onSuccessMessage and onRequestCompleted, where msg.obj is taken
    // as the returned MyProfile.
    EventBus.getInstance().register(1020, this, 0);
    // Must exist before restoreSession, which hands it to Session.restoreSession.
    statusCallback = new SessionStatusCallback();
    restoreSession(savedInstanceState);
  }

  /**
   * Uses account_info_layout as default view.
   */
  protected int getLayoutId() {
    return R.layout.account_info_layout;
  }

  public void bindViews() {
    fullNameView = (TextView) findViewById(R.id.account_info_full_name);
    phoneNumberView = (TextView) findViewById(R.id.account_info_phone_number);
    firstNameValue = (TextView) findViewById(R.id.account_info_first_name_value);
    lastNameValue = (TextView) findViewById(R.id.account_info_last_name_value);
    emailValue = (TextView) findViewById(R.id.account_info_email_value);
    userIconView = (ImageView) findViewById(R.id.account_info_user_icon);
    // This activity is the listener for logout and the three edit rows; onClick routes them by
    // view id.
    findViewById(R.id.account_info_logout_button).setOnClickListener(this);
    findViewById(R.id.account_info_first_name_layout).setOnClickListener(this);
    findViewById(R.id.account_info_last_name_layout).setOnClickListener(this);
    findViewById(R.id.account_info_email_layout).setOnClickListener(this);
    userTextView = (TextView) findViewById(R.id.account_info_user_text);
  }

  protected void updateFullName() {
    fullNameView.setText(ProfileManager.getInstance().getProfile().getFullName());
  }

  protected void updatePhoneNumber() {
    String phoneNumber = PingerApplication.getInstance().getUserIdentifier();
    phoneNumberView.setText(phoneNumber);
  }

  public void updateFirstName() {
    String firstName = ProfileManager.getInstance().getProfile().getFirstName();
    // A null or empty first name shows the enter_first_name prompt in red instead of a blank
    // field; otherwise the name shows in the normal selector color.
    firstNameValue.setText(TextUtils.isEmpty(firstName) ? getString(R.string.enter_first_name) : firstName);
    firstNameValue.setTextColor(TextUtils.isEmpty(firstName) ?
        getResources().getColorStateList(R.color.red) :
        getResources().getColorStateList(R.color.selector_settings_text));
  }

  public void updateLastName() {
    String lastName = ProfileManager.getInstance().getProfile().getLastName();
    // Same rule as the first name: empty shows the enter_last_name prompt in red.
    lastNameValue.setText(TextUtils.isEmpty(lastName) ? getString(R.string.enter_last_name) : lastName);
    lastNameValue.setTextColor(TextUtils.isEmpty(lastName) ?
        getResources().getColorStateList(R.color.red) :
        getResources().getColorStateList(R.color.selector_settings_text));
  }

  public void updateEmail() {
    String email = ProfileManager.getInstance().getProfile().getEmail();
    // A non-empty pending email means a change is waiting to be confirmed, so the row shows the
    // email_pending text in red instead of the current address.
    boolean emailPending = !TextUtils.isEmpty(ProfileManager.getInstance().getProfile().getPendingEmail());
    emailValue.setText(emailPending ? getString(R.string.email_pending) : email);
    emailValue.setTextColor(emailPending ?
        getResources().getColorStateList(R.color.red) :
        getResources().getColorStateList(R.color.selector_settings_text)
    );
  }

  /**
   * Reads everything afresh from ProfileManager and AppSettings, so it can be called again after
   * any profile update to redraw the whole screen.
   */
  public void refreshAccountInfo() {
    updateFullName();
    updatePhoneNumber();
    updateFirstName();
    updateLastName();
    updateEmail();
    updateUserIcon();
    updateUserText();
  }

  protected void updateUserIcon() {
    String path = AppSettings.Profile.getProfilePicture();
    // With no stored picture path the icon view is left untouched.
    if (!TextUtils.isEmpty(path)) {
      final PhotoMedia profilePicMedia = new PhotoMedia(path);
      userIconView.setTag(null);
      CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL)
          .load(ScaledBitmapLoader.getDisplay(this), profilePicMedia.getUrl(), userIconView, 0);
    }
  }

  protected void updateUserText() {
    String fullName = ProfileManager.getInstance().getProfile().getFullName();
    // An empty full name falls back to a literal "?" instead of initials.
    if (!TextUtils.isEmpty(fullName)) {
      userTextView.setText(UIHelper.NameUtil.getInitials(fullName));
    } else {
      userTextView.setText("?");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saving the Facebook session here lets restoreSession rebuild it from the same bundle when
    // the activity is recreated.
    Session.saveSession(Session.getActiveSession(), outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // restoreSession in onCreate sets an active session when there was none, which this call and
    // the one in onStop rely on; the callback is registered only between start and stop.
    Session.getActiveSession().addCallback(statusCallback);
  }

  @Override
  public void onStop() {
    super.onStop();
    Session.getActiveSession().removeCallback(statusCallback);
  }

  @Override
  protected void configureActionBar() {
    super.configureActionBar();
    setActionBarTitle(getString(R.string.account_info));
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    // Only the picker button gets a menu here, and super is not called for other views.
    if(view.getId() == pickerButtonId()) {
      getMenuInflater().inflate(R.menu.choose_picture_menu, menu);
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    // Facebook item: with no network an error alert shows; an open session fetches the profile at
    // once; otherwise openSession starts login and the status callback fetches once the session
    // opens.
    if (item.getItemId() == R.id.menu_item_facebook) {
      if (!IoUtils.AudioFeature.isNetworkConnected()) {
        showNetworkErrorAlert();
      } else {
        Session session = Session.getActiveSession();
        if (session.isOpened()) {
          fetchFacebookProfile(session);
        } else {
          openSession();
        }
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Facebook login request code
    if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
      // Forwards the login result so the session can finish opening and fire statusCallback.
      Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    int viewId = view.getId();
    if (viewId == R.id.account_info_email_layout) {
      showChangeEmailDialog();
    } else if (viewId == R.id.account_info_first_name_layout) {
      showChangeNameDialog();
    } else if (viewId == R.id.account_info_last_name_layout) {
      showChangeNameDialog();
    } else if (viewId == R.id.account_info_logout_button) {
      showLogoutDialog();
    }
  }

  public void showChangeNameDialog() {
    // Null names become empty strings so the dialog starts with blank fields rather than null.
    String firstname = "";
    String lastname = "";
    if (ProfileManager.getInstance().getProfile().getFirstName() != null) {
        firstname = ProfileManager.getInstance().getProfile().getFirstName();
    }
    if (ProfileManager.getInstance().getProfile().getLastName() != null) {
      lastname = ProfileManager.getInstance().getProfile().getLastName();
    }

    // Two inputs for first and last name with a limit of 18; the tag change_name is what
    // onDialogButtonClicked matches.
    DialogFragment dialog = Dialog.createEditInputDialogWithLimit(getString(R.string.name),
        getString(R.string.save), firstname,lastname, getString(R.string.first_name), getString(R.string.last_name),
        InputType.TYPE_CLASS_TEXT, 18);
    Dialog.showDialog(getSupportFragmentManager(), dialog, "change_name");
  }

  private void showChangeEmailDialog() {
    // The pending address is preferred, so the user edits what was last submitted; the confirmed
    // email is used only when nothing is pending.
    String emailToDisplay = ProfileManager.getInstance().getProfile().getPendingEmail();
    if (TextUtils.isEmpty(emailToDisplay)) {
      emailToDisplay = ProfileManager.getInstance().getProfile().getEmail();
    }
    Assertions.check(DebugFlags.enabled && emailToDisplay != null, "Email that needs to be displayed is null!");
    DialogFragment dialog = Dialog.createEditInputDialog(getString(R.string.email),
        getString(R.string.save), emailToDisplay, getString(R.string.email), InputType.TYPE_CLASS_TEXT
        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
        50);
    Dialog.showDialog(getSupportFragmentManager(), dialog, "change_email");
  }

  private void showLogoutDialog() {
    // Tagged logout_dialog; its positive button leads to performLogout in onDialogButtonClicked.
    DialogFragment dialog = Dialog.createMessageDialogWithNegative(
        getString(R.string.logout_body), getString(R.string.are_you_sure), -1,
        getString(R.string.log_out_dialog_button), getString(R.string.button_cancel));
    Dialog.showDialog(getSupportFragmentManager(), dialog, "logout_dialog");
  }

  @Override
  public void onDialogDismissed(final DialogFragment dialog) {
    // Only the loading dialog is dismissed here; other tags are ignored.
    if ("loading_dialog".equals(dialog.getTag())) {
      dialog.dismiss();
    }
  }

  @Override
  public void onDialogCancelled(DialogFragment dialog) {
  }

  @Override
  public void onDialogButtonClicked(int which, DialogFragment fragment) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      if ("change_name".equals(fragment.getTag())) {
        final Dialog.EditInputDialog editInputDialog = (Dialog.EditInputDialog) fragment;
        String firstName = editInputDialog.getPrimaryText().trim();
        String lastName = editInputDialog.getSecondaryText().trim();
        // Codes from validateName: 0 counts as valid, and 5 and 6 are the ones mapped to error
        // messages below.
        int firstNameIsValid = UIHelper.InputValidator.validateName(firstName);
        int lastNameIsValid = UIHelper.InputValidator.validateName(lastName);

        int messageId = 0;
        String dialogTag = null;
        switch (lastNameIsValid) {
          case 5:
            messageId = R.string.error_did_not_enter_name;
            dialogTag = "invalid_name";
            break;
          case 6:
            messageId = R.string.error_incorrect_name_contains_number_symbol;
            dialogTag = "invalid_name";
            break;
        }

        // An error in the first name takes precedence
        switch (firstNameIsValid) {
          case 5:
            messageId = R.string.error_did_not_enter_name;
            dialogTag = "invalid_name";
            break;
          case 6:
            messageId = R.string.error_incorrect_name_contains_number_symbol;
            dialogTag = "invalid_name";
            break;
        }

        // Both codes must be 0 to submit. For example, a first-name code of 6 with a last-name
        // code of 5 shows the number/symbol message, because the first-name switch ran last.
        if (firstNameIsValid == 0 && lastNameIsValid == 0) {
          // Start change name procedure
          MyProfile editedProfile = ProfileManager.getInstance().reloadProfile();
          editedProfile.setFirstName(firstName);
          editedProfile.setLastName(lastName);
          // The views are not changed here; they update when the 1020 reply arrives in
          // onSuccessMessage.
          new UpdateMyProfileRequest(editedProfile).send();
          showLoadingDialog();
        } else {
          // Tagged invalid_name so that its OK button reopens the name dialog in the second block
          // below.
          DialogFragment dialog = Dialog.createAlertDialogFromResources(this, messageId, -1);
          Dialog.showDialog(getSupportFragmentManager(), dialog, dialogTag);
        }
      } else if ("change_email".equals(fragment.getTag())) {
        final Dialog.EditInputDialog editInputDialog = (Dialog.EditInputDialog) fragment;
        String email = editInputDialog.getPrimaryText().trim();
        if (UIHelper.EmailValidator.isValidEmail(email)) {
          MyProfile editedProfile = ProfileManager.getInstance().reloadProfile();
          // The new address goes out as pending with the current email cleared and
          // emailChangeRequested set; onSuccessMessage uses that flag to show the
          // email_change_sent notice.
          editedProfile.setPendingEmail(email);
          editedProfile.setEmail(null);
          editedProfile.setEmailChangeRequested(true);
          new UpdateMyProfileRequest(editedProfile).send();
          showLoadingDialog();
        } else {
          DialogFragment dialog = Dialog.createMessageDialog(getString(R.string.error_invalid_email), null);
          Dialog.showDialog(getSupportFragmentManager(), dialog, "invalid_email");
        }
      }
    }

    // Second positive-button pass for dialogs that submit nothing: confirming logout, or
    // acknowledging an invalid-input alert, which reopens the matching edit dialog; other buttons
    // do nothing.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      if ("logout_dialog".equals(fragment.getTag())) {
          performLogout();
      } else if ("invalid_name".equals(fragment.getTag())) {
        showChangeNameDialog();
      } else if ("invalid_email".equals(fragment.getTag())) {
        showChangeEmailDialog();
      }
    }
  }

  private void showLoadingDialog() {
    // Tagged loading_dialog, the tag onSuccessMessage dismisses when the 1020 reply arrives.
    DialogFragment dialog = Dialog.createProgressDialogFromResourceCancelable(this, R.string.submitting, false);
    Dialog.showDialog(getSupportFragmentManager(), dialog, "loading_dialog");
  }

  @Override
  public boolean onSuccessMessage(Message msg) {
    switch (msg.what) {
      case 1020:
        Dialog.dismissDialog(getSupportFragmentManager(), "loading_dialog");
        MyProfile responseProfile = (MyProfile) msg.obj;
        // Email change happened
        if(responseProfile.isEmailChangeRequested()) {
          // Reset email change flag
          responseProfile.setEmailChangeRequested(false);
          // Names the pending address that the confirmation was sent to.
          DialogFragment dialog = Dialog.createMessageDialog(String.format(getString(R.string.email_change_sent), responseProfile.getPendingEmail()), null);
          Dialog.showDialog(getSupportFragmentManager(), dialog, "email_sent");
        } else {
          updateUserText();
        }
        // Redraws every field from ProfileManager after either kind of update.
        refreshAccountInfo();
        return true;

      case 4008:
        // Picture message: the icon is redrawn from the stored path, and a Facebook-sourced photo
        // also logs an analytics event and uploads the stored picture.
        updateUserIcon();

      //  Selected upload photo from Facebook
        if (msg.obj != null && ((PhotoMedia)msg.obj).getPhotoType() == PhotoMedia.PhotoType.FACEBOOK) {
          AnalyticsManager.getInstance().logFlurryEvent("Sets Facebook Profile Pic");
          ProfileManager.getInstance().startUpload(AppSettings.Profile.getProfilePicture());
        }
        break;
    }
    // Code 1020 returns early above and skips this; 4008 and every other code reach super.
    return super.onSuccessMessage(msg);
  }

  @Override
  public void onRequestCompleted(AbstractRequest response, Message msg) {
    switch (msg.what) {
      case 1020:
        // On success the profile held by the request has its change flag cleared, and
        // LoadingDialogTask is posted with runOnUiThread.
        if (MessageUtils.isSuccessful(msg)) {
          UpdateMyProfileRequest request = (UpdateMyProfileRequest) response;
          request.getProfile().setEmailChangeRequested(false);
          runOnUiThread(new LoadingDialogTask(this));
        }
        break;

      default:
        break;
    }
    // Runs for every code and result, after the handling above.
    super.onRequestCompleted(response, msg);
  }

  @Override
  protected int pickerButtonId() {
    return R.id.account_info_choose_photo_button;
  }

  @Override
  public void onPhotoReady(Bitmap photoBmp, String photoPath) {
    // The bitmap shows at once, and then the path is stored and uploaded.
    userIconView.setImageBitmap(photoBmp);
    AppSettings.Profile.setProfilePicture(photoPath);
    ProfileManager.getInstance().startUpload(photoPath);

    // Evict the cached bitmap associated with the user profile.
    if(!TextUtils.isEmpty(ProfileManager.getInstance().getPingerNumber())) {
      CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).removeBitmap(ProfileManager.getInstance().getPingerNumber());
    } else if(!TextUtils.isEmpty(ProfileManager.getInstance().getUsername())) {
      CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).removeBitmap(ProfileManager.getInstance().getUsername());
    }
  }

  @Override
  protected boolean showsPrimaryButton() {
    return true;
  }

  private void restoreSession(final Bundle savedState) {
    Session session = Session.getActiveSession();
    // Only when no session is active: rebuild it from the saved bundle if there is one, else make
    // a new unopened Session, and set it active so later getActiveSession calls find it.
    if (session == null) {
      if (savedState != null) {
        session = Session.restoreSession(this, null, statusCallback, savedState);
      }
      if (session == null) {
        session = new Session(this);
      }
      Session.setActiveSession(session);
    }
  }

  /** Opens (again) the Facebook session of the screen, for callbacks outside it. */
  public static void openSessionFromScreen(CoreAccountInfoScreen screen) {
    screen.openSession();
  }

  private void openSession() {
    Session session = Session.getActiveSession();
    // A session that was never opened can open itself for read. Any other state, closed or already
    // open, goes through openActiveSession, whose true argument allows the login UI.
    if (!session.isOpened() && !session.isClosed()) {
      session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
    } else {
      Session.openActiveSession(this, true, statusCallback);
    }
  }

  private void fetchFacebookProfile(Session session) {
    // Asynchronous me-request; FacebookUserCallback gets the result together with this screen and
    // the session.
    Request profileRequest = Request.newMeRequest(session, new FacebookUserCallback(this, session));
    profileRequest.executeAsync();
  }

  @Override
  protected boolean showsSecondaryButton() {
    return true;
  }

  @Override
  protected int secondaryButtonId() {
    // The user icon acts as the secondary button.
    return R.id.account_info_user_icon;
  }

  /**
   * A private constructor means only this screen creates it, once in onCreate.
   */
  public class SessionStatusCallback implements Session.StatusCallback {

    /** The screen whose session this is. */
    public final CoreAccountInfoScreen screen = CoreAccountInfoScreen.this;

    private SessionStatusCallback() {
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
      // Any callback with an opened session fetches the profile. A failed login runs
      // AccountInfoRunnable only when IoUtils.AudioFeature.isNetworkConnected() is false.
      if (session != null && session.isOpened()) {
        fetchFacebookProfile(session);
      } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
        if (!IoUtils.AudioFeature.isNetworkConnected()) {
          runOnUiThread(new AccountInfoRunnable(this));
        }
      }
    }
  }
}
