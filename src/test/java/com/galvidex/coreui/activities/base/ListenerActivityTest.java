/*
 * Checks how ListenerActivity subclasses react to the close request 1048 and to message 1076. The
 * close cases make plain Screen objects with new, with no lifecycle, register each on the bus for
 * 1048 by hand, and read the finished flag that the overridden finish() sets. The ad cases store a
 * MosAd first, build a screen through setup(), hand it 1076 and then inspect what storage holds.
 * After each test all three screens are unregistered, and ForegroundApp is stopped only when the
 * test started it.
 */
package com.galvidex.coreui.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.MOSDialog;
import com.galvidex.mango.start.ForegroundApp;
import com.pop.messenger.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AppSettings;
import unnamed.CoreService;
import unnamed.EventBus;
import unnamed.MosAd;

/**
 * The close request 1048 as screens receive it from the bus. PingerActivity's lifecycle needs
 * PingerApplication, which cannot start here, so the screens are built without it, registered
 * as ListenerActivity.onCreate registers them, and record finish() instead of reporting it.
 * The ad (MOS) cases start the test wiring of the app (ForegroundApp) and build a screen with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListenerActivityTest {

    static class Screen extends ListenerActivity {
        /**
         * Set by finish() in place of closing, so a test can see which screens a close request
         * reached.
         */
        boolean finished;

        @Override
        public void finish() {
            finished = true;
        }
    }

    /**
     * Named in sendListenerMessage as a class to keep, so its instance has to survive a close that
     * reaches the others.
     */
    static class KeptScreen extends Screen {
    }

    private final Screen sender = new Screen();
    private final Screen other = new Screen();
    private final KeptScreen kept = new KeptScreen();
    /**
     * Records that ForegroundApp was started, so teardown stops it only in tests that started it.
     */
    private boolean appStarted;

    private void register() {
        for (Screen screen : new Screen[] {sender, other, kept}) {
            EventBus.getInstance().register(1048, screen);
        }
    }

    /** A screen started with the app (ForegroundApp), with a stored ad of the given display count. */
    private Screen screenWithAd(int displayCount) {
        appStarted = true;
        ForegroundApp.start();
        // Stored before the screen is built. A display count of -1 is the unlimited case; 1 allows
        // a single showing.
        AppSettings.MosStorage.saveMosAd(new MosAd("1", displayCount, null, "<p>ad</p>", 10, 10), mosRecord());
        return Robolectric.buildActivity(Screen.class).setup().get();
    }

    private static AppSettings.MosStorage.MosRecord mosRecord() {
        // The record depends on whether CoreService reports a logged-in user, so saves and loads
        // in one test that all call this use the same record.
        return AppSettings.MosStorage.loadRecord(CoreService.getInstance().isUserLoggedIn());
    }

    @After
    public void unregister() {
        for (Screen screen : new Screen[] {sender, other, kept}) {
            EventBus.getInstance().unregister(screen);
        }
        if (appStarted) {
            ForegroundApp.stop();
        }
    }

    @Test
    public void listenerMessageClosesAllButTheSenderAndTheListedScreens() {
        register();
        UIHelper.sendListenerMessage(sender, KeptScreen.class);
        // Bus delivery is posted to the main looper, so it is idled before any finished flag is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(other.finished);
        assertFalse("the sender stays", sender.finished);
        assertFalse("listed classes stay", kept.finished);
    }

    @Test
    public void plainCloseRequestClosesEveryScreen() {
        register();
        // A bare 1048 carries no sender or class list, so no screen is exempt and all three
        // finish.
        EventBus.getInstance().post(1048);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sender.finished);
        assertTrue(other.finished);
        assertTrue(kept.finished);
    }

    @Test
    public void unlimitedAdIsStoredAgainAfterItIsShownAndALimitedOneGoesAfterItsLast() {
        // Count -1: after 1076 the ad is still stored with count -1. Count 1 below: after that one
        // showing the stored ad is gone.
        screenWithAd(-1).onMessage(Message.obtain(null, 1076));

        MosAd stored = AppSettings.MosStorage.loadMosAd(mosRecord());
        assertNotNull("an unlimited ad is kept for the next start", stored);
        assertEquals(-1, stored.getDisplayCount());

        AppSettings.MosStorage.saveMosAd(new MosAd("2", 1, null, "<p>ad</p>", 10, 10), mosRecord());
        Robolectric.buildActivity(Screen.class).setup().get().onMessage(Message.obtain(null, 1076));
        assertNull("shown once, it is not stored as unlimited", AppSettings.MosStorage.loadMosAd(mosRecord()));
    }

    @Test
    public void gotoLinkThatNoAppHandlesOnlyClosesTheAd() {
        Screen screen = screenWithAd(-1);
        // The dialog is added through the fragment manager and the looper idled so that its view,
        // with the web view, exists before it is looked up.
        MOSDialog mos = new MOSDialog(screen, screen.getSupportFragmentManager());
        UIHelper.Dialog.showDialog(screen.getSupportFragmentManager(), mos, "mos_dialog");
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) mos.getDialog().findViewById(R.id.mos_webview);
        // checkActivities(true) makes starting an activity fail when nothing resolves the intent,
        // as happens for this link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // The client returns true for this goto: URL, taking the load away from the web view; with
        // no app for the link, the dialog is removed rather than left open.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "goto:http://example.com/offer"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mos.isAdded());
    }
}
