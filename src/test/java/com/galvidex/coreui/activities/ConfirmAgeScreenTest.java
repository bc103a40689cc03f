/*
 * Opens the age confirmation screen after ScreenStart.start() and checks two things: the join
 * button fragment it hosts, and that posting an event on the shared EventBus makes the screen
 * finish. The @After step clears the active Facebook session and stops ScreenStart, so this state
 * does not carry over between tests.
 */
package com.galvidex.coreui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;

import com.galvidex.coreui.fragment.FacebookButtonFragment;
import com.galvidex.mango.start.ScreenStart;
import com.pop.messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.EventBus;

/**
 * The age confirmation step of account creation: it offers joining with Facebook and closes when
 * the authorization flow posts that its job is done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfirmAgeScreenTest {

    private ConfirmAgeScreen screen;

    @Before
    public void open() {
        ScreenStart.start();
        screen = Robolectric.buildActivity(ConfirmAgeScreen.class).setup().get();
    }

    @After
    public void stop() {
        Session.setActiveSession(null);
        ScreenStart.stop();
    }

    @Test
    public void offersTheJoinWithFacebookButton() {
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.facebook_login) instanceof FacebookButtonFragment);
        // The button is looked up inside the fragment's view, so setup() must already have
        // inflated the fragment's layout.
        assertNotNull(screen.findViewById(R.id.facebook_login).findViewById(R.id.authButton));
    }

    @Test
    public void closesWhenTheFlowIsDone() {
        assertFalse(screen.isFinishing());
        // The event is posted from the test thread; the idle that follows runs any handling queued
        // on the main looper before the check.
        EventBus.getInstance().post(4011);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
