/*
 * Robolectric tests of ConversationScreen that work against the ConversationDatabase returned by
 * ScreenTestSupport.start(). setUp creates Ann's thread and stores one message ("hi") in it, so
 * every row count given to open() includes that row. open() starts the screen as the inbox does
 * and idles until the adapter reaches the expected count. The remaining helpers store a received
 * picture (picture), answer the app chooser (shareWithApp), read the newest row's columns
 * (stateOfLast, column), gather a view tree's texts (textsOf), and build and bind a track row
 * without any screen, with playback state supplied by a proxy (jukeVoxRow, bind).
 */
package com.galvidex.mango.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvidex.coreui.view.rich.JukeVoxConversationItemView;
import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.views.TeabagNotification;
import com.pop.messenger.R;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConversationDatabase;
import unnamed.LoginMode;
import unnamed.PreviewImageMedia;
import unnamed.ProfileManager;
import unnamed.TrackItem;
import unnamed.NumericResourceIds;

/** A conversation shows its thread's messages and stores what the user sends from its input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConversationScreenTest {
    /**
     * Set in setUp and read by every helper that stores or queries messages.
     */
    private ConversationDatabase db;
    /**
     * Ann's thread id, taken from the first element of the pair the lookup returns.
     */
    private long ann;

    @Before
    public void setUp() {
        db = ScreenTestSupport.start();
        ann = db.getOrCreateThreadForAddress("5551234", 11, "Ann", null, null).first;
        // The seeded row in Ann's thread; it sits at adapter position header + 0, ahead of
        // anything a test adds.
        db.insertTextMessage(ann, "e1", "5551234", 11, "Ann", "me", 14, 20, 105, 400, 30, 1000, "hi", null, null, null);
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stop();
    }

    /** Opens the thread as the inbox does (see InboxTest). */
    private ConversationScreen open(long thread, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationScreen.class);
        intent.putExtra("threadId", thread);
        intent.putExtra("phoneNumber", "5551234");
        intent.putExtra("name", "Ann");
        ConversationScreen screen = ScreenTestSupport.open(ConversationScreen.class, intent);
        // Loading is asynchronous, so this waits for the expected number of rows. For example,
        // open(ann, 2) after storing one picture means the seeded "hi" plus that picture.
        ScreenTestSupport.idleUntil(() -> ConversationScreen.getConversationAdapter(screen).getCount() == rows);
        return screen;
    }

    /**
     * Walks the view tree depth first and collects every non-empty TextView text, hidden views
     * included, into the list passed in.
     */
    private static List<String> textsOf(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            textsOf(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    @Test
    public void theThreadsMessagesAreShownInOrder() {
        db.insertTextMessage(ann, "me", "5551234", 2000, "hello back", null, null);
        // Bob's message is stored in a separate thread, so the two-row count below also shows that
        // it is kept out of Ann's conversation.
        long bob = db.getOrCreateThreadForAddress("5559876", 11, "Bob", null, null).first;
        db.insertTextMessage(bob, "e2", "5559876", 11, "Bob", "me", 14, 20, 105, 400, 30, 1500, "not here", null, null, null);

        ConversationScreen screen = open(ann, 2);

        ListView list = screen.listView;
        int header = list.getHeaderViewsCount();
        // The adapter's count includes the list's header views, so they are subtracted; message
        // rows start at index header.
        assertEquals(2, list.getAdapter().getCount() - header);
        // getView with a null convertView inflates a fresh row, so the texts come from this
        // binding alone.
        assertTrue(textsOf(list.getAdapter().getView(header, null, list), new ArrayList<String>()).contains("hi"));
        assertTrue(textsOf(list.getAdapter().getView(header + 1, null, list), new ArrayList<String>()).contains("hello back"));
    }

    @Test
    public void sentTextIsStoredAsAnOutgoingMessageThatFailsWithoutAServer() {
        ProfileManager.getInstance().setCredentials("1234", "u1", true);
        ProfileManager.getInstance().setValidationSource(LoginMode.LOGIN);
        // The registered number is expected in the stored row's sender_id below.
        ProfileManager.getInstance().setRegisteredNumber("5550000");
        ConversationScreen screen = open(ann, 1);
        View send = screen.findViewById(R.id.send_button);
        assertFalse("nothing to send yet", send.isEnabled());

        EditText input = (EditText) screen.findViewById(R.id.lighter_text_input);
        input.setText("see you");
        // The button is enabled only after the text change has been processed, so the test waits
        // instead of checking at once.
        ScreenTestSupport.idleUntil(send::isEnabled);
        send.performClick();

        // Waits until the newest row's state column reads 107, the value this test treats as the
        // end of the failed send; stateOfLast gives -1 while no row exists.
        ScreenTestSupport.idleUntil(() -> stateOfLast() == 107);
        assertEquals("the input is cleared", "", input.getText().toString());
        assertFalse("nothing left to send", send.isEnabled());
        Cursor cursor = db.getMessages(ann);
        try {
            // The seeded "hi" plus the message just sent.
            assertEquals(2, cursor.getCount());
            cursor.moveToLast();
            assertEquals("see you", column(cursor, "body"));
            // Cursor values are read as strings, so numeric columns are compared as text such as
            // "401".
            assertEquals("401", column(cursor, "direction"));
            assertEquals("5550000", column(cursor, "sender_id"));
            assertEquals("5551234", column(cursor, "recipient_id"));
            assertEquals("mango/light-text", column(cursor, "rich_content_type"));
            assertEquals(RuntimeEnvironment.getApplication().getString(NumericResourceIds.StringIds.error_server_unreachable),
                    column(cursor, "error_message"));
        } finally {
            cursor.close();
        }
    }

    @Test
    public void sharingAReceivedPictureHandsTheAppItsBytes() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "preview.png");
        byte[] bytes = {1, 2, 3, 4};
        // The file holds four known bytes, so matching the shared stream against them shows where
        // the shared data came from.
        Files.write(picture.toPath(), bytes);
        // The picture follows the seeded row, so it is at adapter position 1, the position passed
        // to shareWithApp.
        long id = picture("e2", 1500, new PreviewImageMedia("http://server/preview.png", picture.getPath()));
        ConversationScreen screen = open(ann, 2);
        ShadowActivity shadow = shareWithApp(screen, 1, id);
        // The share starts its activity asynchronously after the chooser answer, so the test waits
        // for it.
        ScreenTestSupport.idleUntil(() -> shadow.peekNextStartedActivity() != null);

        Intent sent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reads the stream Uri's path as a local file path.
        assertArrayEquals(bytes, Files.readAllBytes(new File(stream.getPath()).toPath()));
    }

    @Test
    public void sharingWithoutAMessageHandsTheAppTheNewestOneEachTime() throws Exception {
        File first = new File(RuntimeEnvironment.getApplication().getCacheDir(), "first.png");
        Files.write(first.toPath(), new byte[] {1, 2, 3, 4});
        picture("e2", 1500, new PreviewImageMedia("http://server/first.png", first.getPath()));
        ConversationScreen screen = open(ann, 2);
        // No message id is given, so the screen must choose which picture to share by itself.
        ShadowActivity shadow = shareWithApp(screen, 1, null);
        ScreenTestSupport.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        // Takes the first share intent off the queue so that the next get returns the second
        // share.
        shadow.getNextStartedActivity();

        File second = new File(RuntimeEnvironment.getApplication().getCacheDir(), "second.png");
        byte[] bytes = {5, 6, 7, 8};
        Files.write(second.toPath(), bytes);
        picture("e3", 2500, new PreviewImageMedia("http://server/second.png", second.getPath()));
        // as a thread change event (4007) does
        screen.reloadItems(false);
        // The seeded row and both pictures.
        ScreenTestSupport.idleUntil(() -> ConversationScreen.getConversationAdapter(screen).getCount() == 3);

        shareWithApp(screen, 2, null);
        ScreenTestSupport.idleUntil(() -> shadow.peekNextStartedActivity() != null);

        Uri stream = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // Matching the second file's bytes shows that the newest picture is the one shared.
        assertArrayEquals(bytes, Files.readAllBytes(new File(stream.getPath()).toPath()));
    }

    @Test
    public void aReceivedPictureWithoutAPreviewShowsAsDownloading() {
        picture("e2", 1500, null);
        ConversationScreen screen = open(ann, 2);

        ListView list = screen.listView;
        // Index header + 1 is the picture row, placed after the seeded one.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pb_downloading).getVisibility());
    }

    @Test
    public void typingOverTheSelectedSampleTextTakesItAway() {
        ConversationScreen screen = open(ann, 1);
        EditText input = (EditText) screen.findViewById(R.id.lighter_text_input);
        String sample = screen.getString(R.string.sample_text);
        // Dispatching this event with true puts the sample text into the input, as the next
        // assertion confirms.
        CEventHub.HUB.dispatch(true, "FontColorShown");
        assertEquals(sample, input.getText().toString());

        // Replaces the whole content, sample included, with "x" the way typing over a selection
        // does.
        input.getText().replace(0, input.length(), "x");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(input.getText().toString().contains(sample));
    }

    @Test
    public void sharingAPictureWhoseFileIsGoneSharesNothingAndSaysSo() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        // The file is never written, so the preview points at a path that does not exist.
        long id = picture("e2", 1500, new PreviewImageMedia("http://server/gone.png", picture.getPath()));
        ConversationScreen screen = open(ann, 2);
        ShadowActivity shadow = shareWithApp(screen, 1, id);
        ScreenTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(screen.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
        // Besides the error toast, no share activity may have started.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void sharingAPictureWithoutAPreviewSharesNothing() {
        long id = picture("e2", 1500, null);
        ConversationScreen screen = open(ann, 2);
        ShadowActivity shadow = shareWithApp(screen, 1, id);
        // No share is expected, so a single idle is enough before checking that nothing started.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aRowReboundToThePlayingMessageShowsThePlayersPosition() {
        // The first bind is to message 2, which the proxy does not report as playing; rebinding
        // the same row to message 1 must pick up the player's 5000 ms.
        JukeVoxConversationItemView row = bind(jukeVoxRow(401), 2L, 401);

        bind(row, 1L, 401);

        assertEquals(5000, ((SeekBar) row.findViewById(R.id.sb_play)).getProgress());
    }

    @Test
    public void aReceivedRowReboundFromThePlayingMessageStopsItsControls() {
        // While bound to message 1, the one playing, the received row's seek bar is enabled;
        // rebinding to message 2 must disable it.
        JukeVoxConversationItemView row = bind(jukeVoxRow(400), 1L, 400);
        assertTrue(row.findViewById(R.id.sb_play).isEnabled());

        bind(row, 2L, 400);

        assertFalse(row.findViewById(R.id.sb_play).isEnabled());
    }

    @Test
    public void theReadNotificationShownAgainWhileClosingShows() {
        TeabagNotification read = (TeabagNotification) open(ann, 1).findViewById(R.id.read_notification_overlay_id);
        read.show();
        shadowOf(Looper.getMainLooper()).idle();
        // hide() starts the slide out, and show() is then called while it is still running.
        read.hide();
        // a first frame of the slide out is drawn, which starts it through the view's handler
        View parent = (View) read.getParent();
        // Drawing one frame into an off-screen bitmap starts the slide out, and runOneTask runs
        // just its first queued step, leaving the notification mid-close.
        parent.draw(new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).runOneTask();

        read.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, read.getVisibility());
        assertTrue(read.isActive());
    }

    /** A track row of the type (401 sent, 400 received), on a player that plays message 1 at 5000 ms. */
    private static JukeVoxConversationItemView jukeVoxRow(int type) {
        // The proxy answers getCurrentMessageId with 1 and getProgress with 5000. Of the methods
        // whose names start with "is", only isPlaying returns true; every other method returns
        // null.
        return new JukeVoxConversationItemView(RuntimeEnvironment.getApplication(), (JukeVoxConversationItemView.PlaybackController) Proxy.newProxyInstance(
                ConversationScreenTest.class.getClassLoader(), new Class<?>[] {JukeVoxConversationItemView.PlaybackController.class},
                (proxy, method, args) -> method.getName().equals("getCurrentMessageId") ? Long.valueOf(1L)
                        : method.getName().equals("getProgress") ? Integer.valueOf(5000)
                        : method.getName().startsWith("is") ? Boolean.valueOf(method.getName().equals("isPlaying")) : null), type);
    }

    /** Binds the row to a 12 s track message with the id and type, as the conversation's adapter does. */
    private static JukeVoxConversationItemView bind(JukeVoxConversationItemView row, long id, int type) {
        // The id and type vary per call; the other arguments stay fixed, so the row differs only
        // in which message it shows.
        row.setValues(id, new TrackItem("t", 12L, "s"), null, false, false, 0, type, 105, null);
        return row;
    }

    /** Stores a picture received from Ann with the given preview, as the inbox stores a fetched one. */
    private long picture(String externalId, long time, PreviewImageMedia preview) {
        // Returns the new row's id, which the share tests pass back as the chooser's shared
        // message id.
        return db.insertRichMessage(ann, externalId, "5551234", 11, "me", 14, 20, 105, 400, time, "", "Ann", "{}", null, null,
                "mango", 2, preview, 0, null, null);
    }

    /** Shares the message at the position and answers the app chooser with a share app (and the message's id, if given). */
    private static ShadowActivity shareWithApp(ConversationScreen screen, int position, Long id) {
        // shareMessage opens the app chooser, and receiveResult below answers it as though the
        // user had picked an app.
        screen.shareMessage(position);
        ShadowActivity shadow = shadowOf(screen);
        Intent app = new Intent().putExtra("extra_app_package_name", "com.example.photowall")
                .putExtra("extra_app_class_name", "com.example.photowall.Share");
        if (id != null) {
            app.putExtra("extra_shared_message_id", id);
        }
        // Answers the chooser intent that shareMessage started with RESULT_OK and the chosen app's
        // extras.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, app);
        return shadow;
    }

    /**
     * Reads the state column of the newest row in Ann's thread, or -1 for an empty thread; the
     * cursor is closed in every case.
     */
    private int stateOfLast() {
        Cursor cursor = db.getMessages(ann);
        try {
            return cursor.moveToLast() ? Integer.parseInt(column(cursor, "state")) : -1;
        } finally {
            cursor.close();
        }
    }

    private static String column(Cursor cursor, String name) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a
        // misspelled name fails the test instead of reading the wrong column.
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }
}
