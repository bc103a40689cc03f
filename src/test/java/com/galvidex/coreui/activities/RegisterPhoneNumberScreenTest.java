/*
 * Stores GB as the picked country, a saved previous number that begins with 44, and credentials,
 * then opens the register screen. It checks that the chooser shows the 44 prefix and the saved
 * number without it.
 */
package com.galvidex.coreui.activities;

import static org.junit.Assert.assertEquals;

import com.galvidex.coreui.view.PhoneChooserLinearLayout;
import com.galvidex.mango.start.ScreenStart;
import com.pop.messenger.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AppSettings.WlcSettings;
import unnamed.ProfileManager;

/** Registering a number: the chooser takes the prefix of the country the user picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegisterPhoneNumberScreenTest {

    @After
    public void stop() {
        ScreenStart.stop();
    }

    @Test
    public void thePickedCountryGivesThePrefixAndTheSavedNumberLosesIt() {
        ScreenStart.start();
        WlcSettings.setSelectedCountryCode("GB");
        WlcSettings.setPreviousNumber("447700900123");
        // The credentials are set before the screen is built.
        ProfileManager.getInstance().setCredentials("pin", "user-1", true);

        RegisterPhoneNumberScreen screen = Robolectric.buildActivity(RegisterPhoneNumberScreen.class).setup().get();

        PhoneChooserLinearLayout chooser = (PhoneChooserLinearLayout) screen.findViewById(R.id.phone_number_chooser);
        // With false passed, the test expects the bare digits, without a plus sign.
        assertEquals("44", chooser.getCountryPrefix(false));
        // 447700900123 with the leading 44 removed leaves 7700900123.
        assertEquals("7700900123", chooser.getPhoneEditText().getText().toString());
    }
}
