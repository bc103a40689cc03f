/*
 * Covers the name-and-photo activity: how the name fields are filled, the continue button and its
 * name check, name storage, the gallery intent, and Facebook profile storage. startApp stores
 * found names and an entered number before each test. Each test calls open itself, so it can
 * change settings before the activity reads them. Unlike the other registration tests, the app
 * wiring here comes from ForegroundApp.
 */
package com.galvidex.mango.activities.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.galvidex.mango.start.ForegroundApp;
import com.galvidex.mango.store.preferences.MangoSettings.RegistrationSettings;
import com.pop.messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;

import unnamed.AppSettings.WlcSettings;
import unnamed.MiscHelpers;
import unnamed.UserInfoData;

/**
 * The name step of registration: the fields start from the names found on the device, continue
 * waits for both, the name rule answers with its message, valid names are stored capitalized, and
 * the photo menu's choose item asks the gallery for an image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NameAndPhotoScreenTest {

    /**
     * Null until a test calls open.
     */
    private NameAndPhotoScreen screen;

    @Before
    public void startApp() {
        // Found names are stored before any activity exists, because the fields take their values
        // when it is created.
        ForegroundApp.start();
        WlcSettings.setFoundFirstName("Ann");
        WlcSettings.setFoundLastName("Lee");
        WlcSettings.setEnteredNumber("2125550100");
    }

    @After
    public void stopApp() {
        ForegroundApp.stop();
    }

    private void open() {
        screen = Robolectric.buildActivity(NameAndPhotoScreen.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) screen.findViewById(id);
    }

    @Test
    public void namesFoundOnTheDeviceFillTheFields() {
        open();
        assertEquals("Ann", field(R.id.first_name_field).getText().toString());
        assertEquals("Lee", field(R.id.last_name_field).getText().toString());
    }

    @Test
    public void continueWaitsForBothNamesAndRefusesADigit() {
        open();
        // An empty last name disables continue. Any non-empty text enables it, even with a digit,
        // because the name rule runs only on the tap.
        field(R.id.last_name_field).setText("");
        assertFalse(screen.findViewById(R.id.continue_button).isEnabled());
        field(R.id.last_name_field).setText("L3e");
        assertTrue(screen.findViewById(R.id.continue_button).isEnabled());

        screen.findViewById(R.id.continue_button).performClick();
        // Runs the pending work so the dialog can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("invalid_name");
        assertEquals(screen.getString(R.string.error_incorrect_name_contains_number_symbol),
                dialog.getArguments().getCharSequence("message").toString());
        // The rejected name is not saved, so the saved last name stays null.
        assertNull(RegistrationSettings.getSavedLastName());
    }

    @Test
    public void validNamesAreStoredCapitalized() {
        open();
        field(R.id.first_name_field).setText("anna");
        field(R.id.last_name_field).setText("smith");

        screen.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Lowercase input is stored with its first letter uppercased.
        assertEquals("Anna", RegistrationSettings.getSavedFirstName());
        assertEquals("Smith", RegistrationSettings.getSavedLastName());
    }

    @Test
    public void savedNamesWinOverFoundOnes() {
        // Saved names set before open take precedence over the found names stored in startApp.
        RegistrationSettings.setSavedFirstName("Bo");
        RegistrationSettings.setSavedLastName("Ng");
        open();
        assertEquals("Bo", field(R.id.first_name_field).getText().toString());
        assertEquals("Ng", field(R.id.last_name_field).getText().toString());
    }

    @Test
    public void choosingAPhotoAsksTheGalleryForAnImage() {
        open();
        // The test taps the photo view, then passes the choose item to onContextItemSelected as if
        // it had been picked from the menu.
        screen.findViewById(R.id.choose_photo).performClick();
        screen.onContextItemSelected(new RoboMenuItem(R.id.menu_item_picture_choose));

        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        // The gallery pick is started for a result under request code 1.
        assertEquals(1, started.requestCode);
    }

    @Test
    public void facebookProfileWithoutBirthYearIsStillStored() throws Exception {
        open();
        GraphUser user = GraphObject.Factory.create(GraphUser.class);
        user.setId("42");
        user.setFirstName("Mia");
        user.setLastName("Cruz");
        // The birthday has a month and day but no year; the assertions check that email and id are
        // stored regardless.
        user.setBirthday("05/12");
        user.setProperty("email", "mia@example.com");
        // the SDK answers a me request with the user as the response's graph object
        Constructor<Response> answer = Response.class.getDeclaredConstructor(
                Request.class, HttpURLConnection.class, String.class, GraphObject.class, boolean.class);
        // The Response constructor is not public, so it is opened by reflection with its five
        // parameter types.
        answer.setAccessible(true);

        // what the me request's callback does, without its picture download from Facebook
        UserInfoData userInfo = MiscHelpers.FacebookUserMapper.toContact(user, answer.newInstance(null, null, null, user, false));
        // Called directly with the mapped profile, on the test's thread.
        NameAndPhotoScreen.fillFromFacebookUser(screen, userInfo);

        assertEquals("mia@example.com", RegistrationSettings.getFacebookAutoFillEmail());
        assertEquals("42", RegistrationSettings.getFacebookAutoFillId());
    }
}
