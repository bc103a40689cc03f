/*
 * Builds AccountInfoScreen with ForegroundApp running over a profile with a first name, an empty
 * last name and an email, plus a bus callback on 1020 that keeps the last UpdateMyProfileRequest
 * reported. edit taps a row, fills the dialog that row opens and presses save; the tests then
 * inspect the captured request, or the dialog shown in its place. The server's answer is played by
 * posting the request back with a 1020 message carrying its profile, and the picture upload answer
 * by posting a 1070 message with a ProfileImageResult.
 */
package com.galvidex.mango.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.galvidex.mango.start.ForegroundApp;
import com.pop.messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AbstractRequest;
import unnamed.EventBus;
import unnamed.UpdateMyProfileRequest;
import unnamed.ProfileImageUploadRequest;
import unnamed.ProfileManager;
import unnamed.RequestCallback;
import unnamed.MyProfile;

/**
 * The account screen shows the profile's name and email, and its edit dialogs send the edited
 * profile (names only when both pass the name rule); the server's answer is shown once it comes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountInfoScreenTest {

    private AccountInfoScreen screen;
    private UpdateMyProfileRequest sent;

    @Before
    public void open() {
        ForegroundApp.start();
        ProfileManager.getInstance().loadProfile();
        MyProfile profile = ProfileManager.getInstance().reloadProfile();
        profile.setFirstName("Ann");
        profile.setLastName("");
        profile.setEmail("ann@example.com");
        // The profile is changed and set back before the screen is built, so these are the values
        // the screen shows.
        ProfileManager.getInstance().setProfile(profile);
        // sent stays null when no request goes out, which the digit test relies on.
        EventBus.getInstance().register(1020, new RequestCallback() {
            @Override
            public void onRequestCompleted(AbstractRequest request, Message message) {
                sent = (UpdateMyProfileRequest) request;
            }
        });
        // Built last so the screen starts with the profile and the callback already in place.
        screen = Robolectric.buildActivity(AccountInfoScreen.class).setup().get();
    }

    @After
    public void stop() {
        // Clears any active Facebook session so none carries into the next test.
        Session.setActiveSession(null);
        ForegroundApp.stop();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private DialogFragment dialog(String tag) {
        // Dialogs are fragments that attach only after the main looper runs, so it is idled before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the row, types into the edit dialog's fields and taps save. */
    private void edit(int row, String tag, String... values) {
        screen.findViewById(row).performClick();
        AlertDialog edit = (AlertDialog) dialog(tag).getDialog();
        ((EditText) edit.findViewById(R.id.dialog_input_field_primary)).setText(values[0]);
        // The second field is filled only when a second value is given; the email dialog takes
        // one.
        if (values.length > 1) {
            ((EditText) edit.findViewById(R.id.dialog_input_field_secundary)).setText(values[1]);
        }
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheProfilesNameAndEmailAndAsksForAMissingName() {
        assertEquals("Ann", text(R.id.account_info_first_name_value));
        // An empty last name is shown as the enter_last_name prompt rather than as blank text.
        assertEquals(screen.getString(R.string.enter_last_name), text(R.id.account_info_last_name_value));
        assertEquals("ann@example.com", text(R.id.account_info_email_value));
    }

    @Test
    public void editedNamesAreSentAndShownOnceTheServerAnswers() {
        // The last name row opens the change_name dialog with both names; the first name is typed
        // with spaces around it and sent trimmed, as Anna.
        edit(R.id.account_info_last_name_layout, "change_name", " Anna ", "Lee");

        assertNotNull(sent);
        assertEquals("Anna", sent.getProfile().getFirstName());
        assertEquals("Lee", sent.getProfile().getLastName());

        // Posting the request with a 1020 message that carries its profile plays the server's
        // answer; the shown names change only after this.
        EventBus.getInstance().post(sent, Message.obtain(null, 1020, sent.getProfile()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Anna", text(R.id.account_info_first_name_value));
        assertEquals("Lee", text(R.id.account_info_last_name_value));
    }

    @Test
    public void aNameWithADigitIsRefusedBeforeAnyRequest() {
        // L3e holds a digit, so the name rule fails and an invalid_name dialog is shown instead of
        // any request.
        edit(R.id.account_info_first_name_layout, "change_name", "Ann", "L3e");

        assertNull(sent);
        // The dialog's text is read from its message argument, not from a shown view.
        assertEquals(screen.getString(R.string.error_incorrect_name_contains_number_symbol),
                dialog("invalid_name").getArguments().getCharSequence("message").toString());
    }

    @Test
    public void aNewEmailIsSentAsPending() {
        edit(R.id.account_info_email_layout, "change_email", "bob@example.com");

        // The new address goes out as pending, while the request's confirmed email is left null.
        assertEquals("bob@example.com", sent.getProfile().getPendingEmail());
        assertNull(sent.getProfile().getEmail());
    }

    @Test
    public void thePictureMenusChooseItemPicksAnImage() {
        screen.findViewById(R.id.account_info_choose_photo_button).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item of the picture menu is choose_photo; clicking it starts a pick for any
        // image type.
        assertEquals(screen.getString(R.string.choose_photo), ((MenuItem) menu.getListView().getItemAtPosition(0)).getTitle().toString());
        shadowOf(menu).clickOnItem(0);

        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void anUploadedPicturesUrlIsKeptForTheNextStart() {
        ProfileImageUploadRequest upload = new ProfileImageUploadRequest("/sdcard/me.jpg");
        // upload.new builds the inner ProfileImageResult tied to this request; its second argument
        // is the picture URL checked below.
        EventBus.getInstance().post(upload, Message.obtain(null, 1070,
                upload.new ProfileImageResult("", "https://pics.example.com/me.jpg", "7")));
        shadowOf(Looper.getMainLooper()).idle();

        // reloadProfile reads the profile again, so the URL has to have been saved with the
        // profile, not only kept on the screen.
        assertEquals("https://pics.example.com/me.jpg", ProfileManager.getInstance().reloadProfile().getProfilePicUrl());
    }
}
