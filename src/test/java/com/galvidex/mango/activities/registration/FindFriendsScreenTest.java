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

import com.galvidex.coreui.view.LoginPhoneChooserLayout;
import com.galvidex.mango.start.ScreenStart;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import java.time.Duration;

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
import unnamed.ProfileManager;
import unnamed.RegistrationState;
import unnamed.RequestCallback;

/**
 * The phone number step of registration (state FIND_FRIENDS, a created account not yet validated,
 * US selected): Done waits for a full US number, a wrong one is answered with its message, a right
 * one is sent for SMS registration, and skip goes to the country confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FindFriendsScreenTest {

    private FindFriendsScreen screen;
    private final String[] registered = new String[1];

    @Before
    public void open() {
        ScreenStart.start();
        WlcSettings.setSelectedCountryCode("US");
        ProfileManager.getInstance().loadProfile();
        ProfileManager.getInstance().getProfile().setCountryCode("US");
        ProfileManager.getInstance().setCredentials("pin", "user-1", true);
        MangoSettings.LoginSettings.setAuthState(RegistrationState.FIND_FRIENDS);
        EventBus.getInstance().register(1055, new RequestCallback() {
            @Override
            public void onRequestCompleted(AbstractRequest request, Message message) {
                registered[0] = ReflectionHelpers.getField(request, "phoneNumber");
            }
        });
        screen = Robolectric.buildActivity(FindFriendsScreen.class).setup().get();
    }

    @After
    public void stop() {
        ScreenStart.stop();
    }

    /** The field the user types in: the one in the chooser, beside the country prefix. */
    private EditText phoneField() {
        return ((LoginPhoneChooserLayout) screen.findViewById(R.id.phone_number_chooser)).getPhoneEditText();
    }

    /** Types the number, taps Done and lets time pass until the dialog with the tag shows. */
    private void done(String number, String dialogTag) throws InterruptedException {
        phoneField().setText(number);
        screen.findViewById(R.id.done_button).performClick();
        // the request runs on the request pool: its answer comes back on the main looper
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        } while (dialog(dialogTag) == null && System.currentTimeMillis() < end);
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void doneWaitsForTenDigitsOfAUsNumber() {
        phoneField().setText("201555012");
        assertFalse(screen.findViewById(R.id.done_button).isEnabled());
        phoneField().setText("2015550123");
        assertTrue(screen.findViewById(R.id.done_button).isEnabled());
    }

    @Test
    public void invalidUsNumberShowsItsMessageAndSendsNothing() throws InterruptedException {
        done("1234567890", "invalid_phone_number");

        assertEquals(screen.getString(R.string.error_incorrect_us_phone_number),
                dialog("invalid_phone_number").getArguments().getCharSequence("message").toString());
        assertNull(registered[0]);
        assertEquals(RegistrationState.FIND_FRIENDS, MangoSettings.LoginSettings.getAuthState());
    }

    @Test
    public void validNumberIsSentForSmsRegistrationAndAFailedRequestReturnsHere() throws InterruptedException {
        done("2015550123", "registration_error");

        assertEquals("12015550123", registered[0]);
        // the request fails here (no server): the flow returns to this step with the phone error
        assertEquals(RegistrationState.FIND_FRIENDS, MangoSettings.LoginSettings.getAuthState());
        assertEquals(screen.getString(R.string.register_pinger_landline_number_error),
                dialog("registration_error").getArguments().getCharSequence("message").toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void skipGoesToCountryConfirmation() {
        screen.findViewById(R.id.skip_button).performClick();

        assertEquals(RegistrationState.CONFIRM_COUNTRY, MangoSettings.LoginSettings.getAuthState());
        assertEquals(ConfirmCountryScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
