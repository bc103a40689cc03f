/*
 * Drives the text tone picker activity under Robolectric and checks its list, the result that
 * confirm and cancel leave, and that stopping the tone player halts a tone that is playing. Setup
 * starts the app wiring with ScreenStart and runs AsyncTask work inline, so the tone list is
 * already filled when setup() returns. Teardown clears the TextToneManager singleton and stops
 * ScreenStart, so each test loads its tones afresh. openScreen comes after any setting a test
 * stores, so that the setting is in place when the screen is created.
 */
package com.galvidex.coreui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.galvidex.mango.start.ScreenStart;
import com.pop.messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppSettings;
import unnamed.TextToneManager;
import unnamed.TonePlayer;

import java.time.Duration;

/**
 * The text tone picker as the settings screen opens it. The assets ship the default tone and the
 * send sound, and the list holds the tone alone; confirm hands the checked tone's path back, cancel
 * hands back nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextToneScreenTest {

    private TextToneScreen screen;
    private ListView list;

    @Before
    public void open() {
        ScreenStart.start();
        // Runs paused AsyncTasks on the calling thread, so loading finishes inside setup() and the
        // tests see the filled list and the hidden progress view without idling any looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        // Clearing the static instance field by reflection drops the cached manager; without it a
        // later test would reuse the one built under an earlier ScreenStart.
        ReflectionHelpers.setStaticField(TextToneManager.class, "instance", null);
        ScreenStart.stop();
    }

    private void openScreen() {
        // setup() takes the activity through create, start and resume, so the layout exists before
        // the list is looked up.
        screen = Robolectric.buildActivity(TextToneScreen.class).setup().get();
        list = (ListView) screen.findViewById(R.id.text_tone_list);
    }

    private CheckedTextView row(int position) {
        // Asks the adapter for a new row with no recycled view, so both the text and the checked
        // state come from getView alone.
        return (CheckedTextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1);
    }

    @Test
    public void listShowsTheDefaultToneCheckedOnceLoaded() {
        openScreen();
        assertEquals(1, list.getCount());
        // The row shows a short title while the path returned on confirm is tones/pop.mp3, so the
        // list and the result use different forms of the same tone.
        assertEquals("pop", row(0).getText().toString());
        assertTrue(row(0).isChecked());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.text_tone_progress).getVisibility());
    }

    @Test
    public void storedPathThatMatchesNoToneFallsBackToTheDefault() {
        // No tone has this path, so nothing matches and the default row is checked instead of no
        // row at all.
        AppSettings.WlcSettings.setSelectedTextTonePath("tones/gone.mp3");
        openScreen();
        assertTrue(row(0).isChecked());
    }

    @Test
    public void confirmReturnsTheTappedTonesPath() {
        openScreen();
        // A null view still reaches the list's item click listener, which takes position 0 as the
        // chosen tone.
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.text_tone_button_confirm).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("tones/pop.mp3", shadow.getResultIntent().getStringExtra("keyTextTonePath"));
    }

    @Test
    public void cancelReturnsNoTone() {
        openScreen();
        screen.findViewById(R.id.text_tone_button_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Cancel sets no result intent, so a caller gets null data with RESULT_CANCELED.
        assertNull(shadowOf(screen).getResultIntent());
    }

    @Test
    public void cancelStopsAMessageToneThatIsPlaying() throws Exception {
        AppSettings.NotificationSettings.setNotificationsEnabled(true);
        openScreen();
        // a new message's alert plays the tone with audio focus, as NotificationHelper does
        TonePlayer.getInstance().playTextTone(TextToneManager.getInstance().getToneOrDefault(null), true);
        // The MediaPlayer is read from the singleton's private field, so this test depends on that
        // field's name.
        MediaPlayer player = ReflectionHelpers.getField(TonePlayer.getInstance(), "mediaPlayer");
        // Polls every 10 ms for up to five seconds, because playback can begin after playTextTone
        // returns.
        long end = System.currentTimeMillis() + 5000;
        while (!player.isPlaying() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(player.isPlaying());
        Thread.sleep(100);

        // what the cancel button runs first; on its own thread, so a blocked call cannot hang the test
        Thread stop = new Thread(TonePlayer.getInstance()::stopTone);
        stop.start();
        // join(3000) returns after three seconds even if stopTone is still blocked, and stopped
        // records whether it had ended by then.
        stop.join(3000);
        boolean stopped = !stop.isAlive();
        // Runs main looper work due in the next 250 ms of fake time, in case stopTone waits on it;
        // the final join lets the thread end before the test returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        stop.join();

        assertTrue(stopped);
        assertFalse(player.isPlaying());
    }
}
