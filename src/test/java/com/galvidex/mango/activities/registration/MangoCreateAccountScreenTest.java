/*
 * Checks the create-account form: when the create button is enabled, the local username and
 * password checks, and the body of the account request. open registers an EventBus callback for id
 * 1047 that copies the request's private body into sent. A test can then read what was sent, and a
 * sent that stays null proves nothing went out. submit fills all three fields, taps create and
 * idles a second. It then removes the dialog it found, so the next submit in the same test starts
 * without one.
 */
package com.galvidex.mango.activities.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.galvidex.mango.start.ScreenStart;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AbstractRequest;
import unnamed.AppSettings.WlcSettings;
import unnamed.EventBus;
import unnamed.RegistrationState;
import unnamed.RequestCallback;

/**
 * The account form as the registration flow opens it (state CREATE, country set): the button waits
 * for all three fields, the username and password rules answer with their own message before any
 * request, a valid form sends the account request, and the header link goes to login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MangoCreateAccountScreenTest {

    private MangoCreateAccountScreen screen;
    /**
     * One-slot array so the anonymous callback can write to it; it stays null until an account
     * request completes.
     */
    private final JSONObject[] sent = new JSONObject[1];

    @Before
    public void open() {
        ScreenStart.start();
        WlcSettings.setSelectedCountryCode("US");
        MangoSettings.LoginSettings.setAuthState(RegistrationState.CREATE);
        EventBus.getInstance().register(1047, new RequestCallback() {
            @Override
            public void onRequestCompleted(AbstractRequest request, Message message) {
                // body is a private field read by reflection; assigning it here requires its value
                // to be a JSONObject.
                sent[0] = ReflectionHelpers.getField(request, "body");
            }
        });
        screen = Robolectric.buildActivity(MangoCreateAccountScreen.class).setup().get();
    }

    @After
    public void stop() {
        ScreenStart.stop();
    }

    private EditText field(int id) {
        return (EditText) screen.findViewById(id);
    }

    /** Fills the form, taps create and returns the message of the dialog shown under tag. */
    private String submit(String username, String password, String tag) {
        field(R.id.et_username).setText(username);
        field(R.id.et_password).setText(password);
        field(R.id.et_email).setText("ann@example.com");
        screen.findViewById(R.id.button_create_account).performClick();
        // Lets up to a second of queued main-looper work run, including the dialog being shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null) {
            return null;
        }
        // Removed synchronously so a later submit cannot find this dialog again under the same
        // tag.
        screen.getSupportFragmentManager().beginTransaction().remove(dialog).commitNow();
        return dialog.getArguments().getCharSequence("message").toString();
    }

    @Test
    public void createButtonWaitsForAllThreeFields() {
        assertFalse(screen.findViewById(R.id.button_create_account).isEnabled());
        field(R.id.et_username).setText("ann");
        field(R.id.et_password).setText("secret1");
        assertFalse(screen.findViewById(R.id.button_create_account).isEnabled());
        field(R.id.et_email).setText("ann@example.com");
        assertTrue(screen.findViewById(R.id.button_create_account).isEnabled());
    }

    @Test
    public void usernameAndPasswordRulesShowTheirMessageBeforeAnyRequest() {
        // Each username breaks one rule: two characters is too short, then a leading digit, a
        // space, and a dollar sign, which is also passed into its message.
        assertEquals(screen.getString(R.string.error_length_too_short), submit("an", "secret1", "invalid_username"));
        assertEquals(screen.getString(R.string.error_first_char_non_letter), submit("1ann", "secret1", "invalid_username"));
        assertEquals(screen.getString(R.string.error_contains_spaces), submit("an n", "secret1", "invalid_username"));
        assertEquals(screen.getString(R.string.error_contains_invalid_chars, '$'), submit("an$n", "secret1", "invalid_username"));

        // A five-character password gets the length message, while the seven-character one used
        // elsewhere passes.
        assertEquals(screen.getString(R.string.error_incorrect_length_password), submit("ann", "secr1", "invalid_password"));
        assertEquals("a rejected password is cleared", "", field(R.id.et_password).getText().toString());
        assertEquals(screen.getString(R.string.error_password_contains_space), submit("ann", "sec ret1", "invalid_password"));

        // All six rejections happen before any request, so the 1047 callback never fired and the
        // state stays CREATE.
        assertNull("nothing was sent", sent[0]);
        assertEquals(RegistrationState.CREATE, MangoSettings.LoginSettings.getAuthState());
    }

    @Test
    public void validFormSendsTheAccountRequestAndShowsTheFailure() {
        // The request ends in the generic error dialog, but by then the callback has captured the
        // body that was sent.
        String error = submit("ann_1", "secret1", "registering_generic_error_dialog");

        assertEquals("ann_1", sent[0].optString("username"));
        assertEquals("secret1", sent[0].optString("password"));
        assertEquals("ann@example.com", sent[0].optString("email"));
        // The country code comes from the setting made in open, not from the form.
        assertEquals("US", sent[0].optString("countryCode"));
        assertEquals(screen.getString(R.string.generic_error_message), error);
        assertEquals(RegistrationState.CREATE, MangoSettings.LoginSettings.getAuthState());
    }

    @Test
    public void loginLinkGoesToTheLoginScreen() {
        screen.findViewById(R.id.login_button).performClick();

        // The header link starts the login screen and finishes this one.
        assertEquals(MangoLoginScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
