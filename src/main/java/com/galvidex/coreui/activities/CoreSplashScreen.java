package com.galvidex.coreui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.app.PingerApplication;

import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.DebugFlags;

/**
 * This is an invisible routing screen. It forwards the launch intent to the main or mandatory
 * screen, then finishes.
 */
public abstract class CoreSplashScreen extends ListenerActivity {
    private Intent launchIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // It is hidden before super.onCreate so nothing is drawn while routing.
        setVisible(false);
        super.onCreate(savedInstanceState);

        // The original launch intent is reused so its extras and data reach the next screen.
        launchIntent = getIntent();
    }

    @Override
    protected void onResume() {
        // Routing runs on every resume. If the mandatory screen is skipped in the background, the
        // next resume tries again.
        super.onResume();
        if (canShowMainScreen()) {
            AppLogger.getLogger().log(Level.INFO, "CoreSplashScreen: Can show the main screen. Start it.");
            startMainScreen();
        } else {
            AppLogger.getLogger().log(Level.INFO, "CoreSplashScreen: Cannot start the main screen, start the mandatory first one");
            startMandatoryScreen();
        }
    }

    @Override
    protected boolean shouldShowMOS() {
        return false;
    }

    @Override
    protected void configureActionBar() {

    }

    private void startMainScreen() {
        launchIntent.setClass(this, PingerApplication.getInstance().getAppletConfig().getMainScreen());

        startActivity(launchIntent);
        finish();
    }

    /**
     * This method always returns true. If an override returns false, the method {@link #startMandatoryScreen()} will be called.
     * @return true if can continue to the main screen, false otherwise.
     */
    protected boolean canShowMainScreen() {
        return true;
    }

    public void startMandatoryScreen() {
        // While the app is in the background nothing starts, and the splash stays open.
        if (!CoreApplication.getCoreInstance().isApplicationInBackground()) {
            // A subclass returning false from canShowMainScreen must also override
            // getMandatoryScreenClass; the default is null.
            Assertions.check(DebugFlags.enabled && getMandatoryScreenClass() != null, "cannot return null here.");
            launchIntent.setClass(this, getMandatoryScreenClass());

            startActivity(launchIntent);
            finish();
        }
    }

    /**
     * If canShowMainScreen returns false, will start the class specified here with the given intent
     * @return The class to be started if canShowMainScreen returns false
     */
    protected Class<ListenerActivity> getMandatoryScreenClass() {
        return null;
    }
}
