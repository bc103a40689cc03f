/*
 * Drives the first-time intro activity under Robolectric. For each exit button it checks which
 * registration screen starts next and which RegistrationState is written to both settings slots.
 * open builds a fresh activity after the app wiring starts, and stop undoes that wiring between
 * tests. The exit buttons stay hidden until skip is tapped, so leaveBy taps skip first.
 */
package com.galvidex.mango.activities.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galvidex.mango.start.ScreenStart;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.RegistrationState;

/**
 * The intro screen of a user with no account: signup and login each start the registration flow
 * at their own screen and close the intro; skip brings in the login and signup buttons and stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirstTimeUserExperienceScreenTest {

    /**
     * Rebuilt for every test by open; setup() takes the activity through creation to resumed, so
     * its views exist.
     */
    private FirstTimeUserExperienceScreen screen;

    @Before
    public void open() {
        // The wiring has to exist before buildActivity creates the screen.
        ScreenStart.start();
        screen = Robolectric.buildActivity(FirstTimeUserExperienceScreen.class).setup().get();
    }

    @After
    public void stop() {
        ScreenStart.stop();
    }

    /**
     * Taps skip, then the given button, and checks that the intro is finishing and has recorded
     * that it was started. It returns the class name of the launched activity; when nothing was
     * launched, getNextStartedActivity returns null and the next line throws.
     */
    private String leaveBy(int buttonId) {
        screen.findViewById(R.id.skip_button).performClick();
        screen.findViewById(buttonId).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(MangoSettings.FirstTimeUserSettings.getItWasStarted());
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void signupStartsAccountCreation() {
        assertEquals(NameAndPhotoScreen.class.getName(), leaveBy(R.id.signup_button));
        // Signup writes PRE_CREATE to both the selected endpoint and the auth state; login writes
        // LOGIN to both.
        assertEquals(RegistrationState.PRE_CREATE, MangoSettings.RegistrationSettings.getSelectedEndpoint());
        assertEquals(RegistrationState.PRE_CREATE, MangoSettings.LoginSettings.getAuthState());
    }

    @Test
    public void loginStartsTheLoginScreen() {
        assertEquals(MangoLoginScreen.class.getName(), leaveBy(R.id.login_button));
        assertEquals(RegistrationState.LOGIN, MangoSettings.RegistrationSettings.getSelectedEndpoint());
        assertEquals(RegistrationState.LOGIN, MangoSettings.LoginSettings.getAuthState());
    }

    @Test
    public void skipShowsTheButtonsInPlaceOfTheSkipBarAndStays() {
        // Before skip the flag is false and login is hidden, so the checks after the click prove
        // that skip changes them.
        assertFalse(MangoSettings.FirstTimeUserSettings.getItWasStarted());
        assertFalse(screen.findViewById(R.id.login_button).isShown());
        screen.findViewById(R.id.skip_button).performClick();

        assertTrue(screen.findViewById(R.id.login_button).isShown());
        assertTrue(screen.findViewById(R.id.signup_button).isShown());
        assertFalse(screen.findViewById(R.id.skip_button).isShown());
        assertTrue(MangoSettings.FirstTimeUserSettings.getItWasStarted());
        assertFalse(screen.isFinishing());
        // Skip launches nothing; it only swaps the bars.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
