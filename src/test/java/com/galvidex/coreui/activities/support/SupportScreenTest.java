/*
 * Builds SupportScreen with ForegroundApp running and the logger level at ALL, then types codes
 * into its input and presses OK. A code that opens the menu switches the ViewSwitcher from
 * firstScreen to secondScreen, and the code decides which buttons stay and what is_admin the
 * logger screen gets. openLogs presses the logger button and polls for the started activity,
 * because the log is written before LoggerSupportScreen starts and that takes more than one idle.
 * The last test builds MangoSupportScreen on its own and clicks each toggle in turn.
 */
package com.galvidex.coreui.activities.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.galvidex.mango.activities.MangoSupportScreen;
import com.galvidex.mango.start.ForegroundApp;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AppLogger;
import unnamed.SettingsStore;

/**
 * The support menu's code gate and its way to the app's log: the logger button writes the log to
 * the temporary file and opens the logger screen on it. The other support button's Mango toggles
 * screen stores each toggle in MangoSettings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SupportScreenTest {

    private SupportScreen screen;

    @Before
    public void startApp() {
        ForegroundApp.start();
        // The build's default level is kept until the support screen sets one.
        SettingsStore.getInstance().setLoggerLevel(Level.ALL);
        screen = Robolectric.buildActivity(SupportScreen.class).setup().get();
    }

    @After
    public void stopApp() {
        ForegroundApp.stop();
    }

    private void enter(String code) {
        ((EditText) screen.findViewById(R.id.inputEditText)).setText(code);
        screen.findViewById(R.id.okButton).performClick();
    }

    private Intent openLogs() throws Exception {
        screen.findViewById(R.id.loggerSupportButton).performClick();
        // Up to 50 rounds of idle and a 20 ms sleep, about a second, returning the first started
        // intent found and failing if none comes.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the logger screen was not started");
    }

    private View currentView() {
        return ((ViewSwitcher) screen.findViewById(R.id.viewSwitcher)).getCurrentView();
    }

    @Test
    public void adminCodeOpensTheLoggerScreenOnTheWrittenLog() throws Exception {
        AppLogger.getLogger().info("support sees this");
        // Before any code is entered the switcher shows the first screen.
        assertEquals(screen.findViewById(R.id.firstScreen), currentView());

        // The admin code: after it the second screen shows, and the logger screen is started with
        // is_admin true.
        enter("1+9*8#5");
        assertEquals(screen.findViewById(R.id.secondScreen), currentView());
        Intent started = openLogs();

        assertEquals(LoggerSupportScreen.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("is_admin", false));
        // The extra names the file the button wrote, so the record logged at the start must be in
        // it, preceded by its level.
        String log = new String(Files.readAllBytes(new File(started.getStringExtra("log_file_path")).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log, log.contains(" INFO support sees this"));
    }

    @Test
    public void supportCodeLeavesOnlyTheLoggerWithoutAdmin() throws Exception {
        enter("1#9+8*1");

        assertEquals(screen.findViewById(R.id.secondScreen), currentView());
        assertEquals(View.GONE, screen.findViewById(R.id.serverSupportButton).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.otherSupportButton).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loggerSupportButton).getVisibility());
        // getBooleanExtra defaults to true here, so a missing extra would fail; the extra has to
        // be present and false.
        assertFalse(openLogs().getBooleanExtra("is_admin", true));
    }

    @Test
    public void anyOtherCodeKeepsTheMenuClosed() {
        // A code matching neither known code leaves the first screen in place.
        enter("1234");

        assertEquals(screen.findViewById(R.id.firstScreen), currentView());
    }

    @Test
    public void mangoSupportTogglesAreStored() {
        View mango = Robolectric.buildActivity(MangoSupportScreen.class).setup().get().getWindow().getDecorView();
        // ids and stored pair by index: clicking ids[i] must turn stored[i] from false to true.
        int[] ids = {R.id.cb_bing_fail, R.id.force_bing_category_refresh, R.id.force_itunes_search_fail,
                R.id.force_gif_search_fail, R.id.show_en_name_and_cc_in_picker, R.id.force_unsupported_message};
        BooleanSupplier[] stored = {MangoSettings.ToolsSettings::getBingForceCrash, MangoSettings.BingSettings::isShouldForce,
                MangoSettings.ToolsSettings::getItunesForceCrash, MangoSettings.ToolsSettings::getGifSearchForceCrash,
                MangoSettings.CountryPickerSettings::getShowCountryCodeAndNameInEnglish,
                MangoSettings.ToolsSettings::getForceUnsupportedMessage};
        for (int i = 0; i < ids.length; i++) {
            // Checked false first, so a value already true before the click fails the test instead
            // of passing it.
            assertFalse(stored[i].getAsBoolean());
            mango.findViewById(ids[i]).performClick();
            assertTrue("toggle " + i + " is stored", stored[i].getAsBoolean());
        }
    }
}
