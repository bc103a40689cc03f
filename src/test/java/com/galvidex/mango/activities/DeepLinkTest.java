/*
 * Checks that a browsable view link for the settings action resolves to the splash screen and
 * that, with stored and validated credentials, the screens it starts in turn end on the settings
 * screen. setUp stores the credentials before any screen opens, and ScreenTestSupport destroys
 * every opened screen in tearDown.
 */
package com.galvidex.mango.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.LoginMode;
import unnamed.ProfileManager;

/** A link from a browser or another app reaches the app and, for a signed-in user, the screen it names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeepLinkTest {

    @Before
    public void setUp() {
        ScreenTestSupport.start();
        ProfileManager.getInstance().setCredentials("pin", "user", true);
        ProfileManager.getInstance().setValidationSource(LoginMode.LOGIN);
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stop();
    }

    @Test
    public void settingsLinkFromOutsideEndsOnSettings() throws Exception {
        // Android matches an intent with the browsable category only against filters that declare
        // it, so this resolves as a browser's link would.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mango-android://mango-android?action=settings"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution runs against the manifest Robolectric loaded; a null result would fail on the
        // next line.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashScreen.class.getName(), target.activityInfo.name);

        // Naming the resolved class makes the intent explicit while keeping the link's data, so
        // the splash still reads the query.
        Intent next = link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        Activity shown = null;
        // Each opened screen may start another; getNextStartedActivity returns null once none was
        // started, so shown ends as the last screen reached.
        while (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = ScreenTestSupport.open(type, next);
            // The condition holds at once, so this is one main-looper idle that lets a screen post
            // its next start.
            ScreenTestSupport.idleUntil(() -> true);
            next = shadowOf(shown).getNextStartedActivity();
        }
        assertEquals(SettingsScreen.class, shown.getClass());
    }
}
