/*
 * Resumes registration at the country confirmation step and checks the country list and the
 * confirm button. open stores a created account in state CONFIRM_COUNTRY with US selected, then
 * starts the auth flow from a plain activity with a listener that records success. It builds the
 * screen from the intent that flow started, and settle lets posted work run. Tests pick a country
 * by its adapter position, then read the stored code or the row highlight, or, after confirming,
 * the profile and the registration state.
 */
package com.galvidex.mango.activities.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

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

import unnamed.AppSettings.WlcSettings;
import unnamed.CoreService;
import unnamed.CountryListAdapter;
import unnamed.MangoAuthorization;
import unnamed.MiscHelpers;
import unnamed.ProfileManager;
import unnamed.RegistrationState;

/**
 * The last registration step for a user who skipped the phone number (state CONFIRM_COUNTRY,
 * account created, US preselected): the flow resumes at this screen, its list stays open on the
 * stored country, a pick is stored, and confirming puts the country on the profile and ends the
 * registration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfirmCountryScreenTest {

    private ConfirmCountryScreen screen;
    private ListView list;
    /**
     * A one-element array, so the anonymous listener below can set a flag that the test reads
     * later.
     */
    private final boolean[] authorized = new boolean[1];

    @Before
    public void open() {
        ScreenStart.start();
        WlcSettings.setSelectedCountryCode("US");
        ProfileManager.getInstance().loadProfile();
        ProfileManager.getInstance().getProfile().setCountryCode("US");
        ProfileManager.getInstance().setCredentials("pin", "user-1", true);
        MangoSettings.LoginSettings.setAuthState(RegistrationState.CONFIRM_COUNTRY);
        // A bare activity, used only as the context the auth flow is started from.
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        MiscHelpers.AuthFlowHelper.startAuthFlow(start, new MangoAuthorization.AuthorizationListener() {
            @Override
            public void onAuthorizationSuccessful() {
                authorized[0] = true;
            }

            @Override
            public void onAuthorizationCancelled() {
            }
        });
        // The stored state decides where the flow resumes; this checks that it resumes at this
        // screen.
        Intent resumed = shadowOf(start).getNextStartedActivity();
        assertEquals(ConfirmCountryScreen.class.getName(), resumed.getComponent().getClassName());
        screen = Robolectric.buildActivity(ConfirmCountryScreen.class, resumed).setup().get();
        settle();
        list = (ListView) screen.findViewById(R.id.confirm_country_list);
    }

    @After
    public void stop() {
        ScreenStart.stop();
    }

    private void settle() {
        // Runs main-looper tasks that are due within one second of fake time, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private CountryListAdapter countries() {
        return (CountryListAdapter) list.getAdapter();
    }

    /** Whether the list draws the country's row as the chosen one. */
    private boolean highlighted(String code) {
        // getView builds a fresh row for the country's position, so the check reads the adapter's
        // selection and not a laid-out child.
        View row = countries().getView(countries().findPosition(code), null, list);
        return row.findViewById(R.id.tv_country_name).isSelected();
    }

    @Test
    public void listStaysOpenOnTheStoredCountryAndAPickIsStored() {
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(highlighted("US"));

        int gb = countries().findPosition("GB");
        // findPosition maps a country code to its row, which is passed as both the position and
        // the id of the click.
        list.performItemClick(null, gb, gb);

        assertEquals("GB", WlcSettings.getSelectedCountryCode());
        // A pick does not close the list.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(highlighted("GB"));
        assertFalse(highlighted("US"));
    }

    @Test
    public void confirmPutsThePickedCountryOnTheProfileAndEndsRegistration() {
        int gb = countries().findPosition("GB");
        list.performItemClick(null, gb, gb);
        screen.findViewById(R.id.confirm_button).performClick();
        // Confirming posts the profile update and the login; settle lets both finish and lets the
        // loading dialog close.
        settle();

        assertEquals("GB", ProfileManager.getInstance().getProfile().getCountryCode());
        assertTrue(CoreService.getInstance().isUserLoggedIn());
        assertEquals(RegistrationState.AUTHENTICATED, MangoSettings.LoginSettings.getAuthState());
        assertTrue(MangoSettings.CoachmarksSettings.getShouldDisplay());
        // Set only by the success callback of the listener passed in open.
        assertTrue(authorized[0]);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("loading_dialog"));
    }
}
