/*
 * Exercises the inbox screen against a real conversation database opened by ScreenTestSupport:
 * rows are inserted through the helpers, the inbox is opened and the test waits until its adapter
 * holds the expected count. Clicks and long presses are driven on the pull-to-refresh list, and
 * the started intent or the database is checked. The last two tests drive the fetch path: a push
 * broadcast must reach a 1059 listener, and a parsed server answer handed to InboxManager must
 * play the tone asset.
 */
package com.galvidex.mango.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.coreui.fragment.CoreInboxFragment;
import com.galvidex.mango.views.inbox.AbstractMangoInboxItemView;
import com.pop.messenger.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.AppSettings;
import unnamed.CommunicationsRequest;
import unnamed.ConversationDatabase;
import unnamed.EventBus;
import unnamed.InboxManager;
import unnamed.TonePlayer;

/**
 * The inbox lists the stored conversations, opens one on a click, deletes one from its menu and is
 * fetched on a push; a fetched message plays the text tone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InboxTest {
    /**
     * Acquired by ScreenTestSupport.start and released by ScreenTestSupport.stop, so it is valid
     * only inside a test.
     */
    private ConversationDatabase db;

    @Before
    public void setUp() {
        db = ScreenTestSupport.start();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stop();
    }

    /**
     * Reuses or creates the thread for the address, then stores one received message whose
     * external id is built from the time, so calls with different times give different ids;
     * returns the thread id.
     */
    private long incoming(String address, String name, long time, String body) {
        long thread = db.getOrCreateThreadForAddress(address, 11, name, null, null).first;
        db.insertTextMessage(thread, "e" + time, address, 11, name, "me", 14, 20, 105, 400, 30, time, body, null, null, null);
        return thread;
    }

    /**
     * The adapter fills after the screen opens, so this waits up to five seconds for the expected
     * row count and fails with an AssertionError otherwise.
     */
    private Inbox openInbox(int rows) {
        Inbox inbox = ScreenTestSupport.open(Inbox.class, new Intent());
        ScreenTestSupport.idleUntil(() -> Inbox.getInboxFragment(inbox).adapter.getCount() == rows);
        return inbox;
    }

    private static ListView list(Inbox inbox) {
        return (ListView) CoreInboxFragment.getInboxList(Inbox.getInboxFragment(inbox)).getRefreshableView();
    }

    /** Clicks the row at the adapter position, counting the list's pull-to-refresh header. */
    private static Intent click(Inbox inbox, int row) {
        ListView list = list(inbox);
        // With one header, adapter row 1 is list position 2; the same position gives the child
        // view and the item id.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Null if the click started no screen.
        return shadowOf(inbox).getNextStartedActivity();
    }

    @Test
    public void storedConversationsAreShownNewestFirst() {
        incoming("5551234", "Ann", 1000, "hi");
        // Bob's message is later (2000 against 1000), so Bob's row must come first.
        incoming("5559876", "Bob", 2000, "yo");

        Inbox inbox = openInbox(2);

        List<String> shown = new ArrayList<String>();
        ListView list = list(inbox);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Header children are skipped; only conversation rows are read.
            if (child instanceof AbstractMangoInboxItemView) {
                shown.add(((TextView) child.findViewById(R.id.contact_or_group_name)).getText() + ": "
                        + ((TextView) child.findViewById(R.id.message_preview)).getText());
            }
        }
        assertEquals("[Bob: yo, Ann: hi]", shown.toString());
    }

    @Test
    public void clickingAConversationOpensItsThread() {
        long ann = incoming("5551234", "Ann", 1000, "hi");
        incoming("5559876", "Bob", 2000, "yo");
        Inbox inbox = openInbox(2);

        // Row 1 is Ann's, since Bob's newer conversation takes row 0.
        Intent started = click(inbox, 1);

        assertEquals(ConversationScreen.class.getName(), started.getComponent().getClassName());
        assertEquals(ann, started.getLongExtra("threadId", -1));
        assertEquals("5551234", started.getStringExtra("phoneNumber"));
        assertEquals("Ann", started.getStringExtra("name"));
        // Ann's thread holds one incoming message, so the unread count is 1.
        assertEquals(1, started.getIntExtra("unreadMessagesCount", -1));
        assertFalse(started.getBooleanExtra("is_group", false));
    }

    @Test
    public void aGroupRowOpensAsAGroupConversation() {
        // A group thread is keyed by its group id and caption, with no phone address.
        long group = db.getOrCreateThread("g1", "Friends").first;
        db.insertTextMessage(group, "me", "g1", 1000, "hello all", null, "g1");
        Inbox inbox = openInbox(1);

        Intent started = click(inbox, 0);

        assertEquals(group, started.getLongExtra("threadId", -1));
        assertTrue(started.getBooleanExtra("is_group", false));
        assertEquals("g1", started.getStringExtra("groupId"));
        assertEquals("Friends", started.getStringExtra("name"));
    }

    @Test
    public void aPushStartsTheInboxFetch() {
        List<Integer> fetched = new ArrayList<Integer>();
        // The listener records every 1059 completion; the test passes once one arrives within five
        // seconds.
        EventBus.getInstance().register(1059, (request, message) -> fetched.add(message.what));
        // The push is broadcast with the app's category and a message type, as the receive action
        // delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.pop.messenger").putExtra("type", "message").putExtra("from", "ann"));
        ScreenTestSupport.idleUntil(() -> !fetched.isEmpty());
    }

    @Test
    public void aNewMessagesNotificationPlaysTheShippedTextTone() throws Exception {
        AppSettings.NotificationSettings.setNotificationsEnabled(true);
        // Both settings are set before the answer is parsed and handed to the inbox manager.
        AppSettings.Platform.setSince(1);
        String answer = "{\"result\":{\"sentMessages\":[],\"recMessages\":[{\"messageId\":\"m1\",\"messageText\":\"hi\","
                + "\"senderId\":\"cleo\",\"senderType\":\"username\",\"senderName\":\"Cleo\",\"recipientId\":\"me\","
                + "\"recipientType\":\"username\",\"messageType\":\"normal\",\"messageStatus\":\"unread\","
                + "\"deliveryMethod\":\"onnet\",\"time\":\"2026-01-02 09:00:00\"}],\"sentRichMessages\":[],"
                + "\"recRichMessages\":[],\"sentGroupMessages\":[],\"recGroupMessages\":[],\"now\":\"2026-01-02 10:00:00\"}}";
        CommunicationsRequest request = new CommunicationsRequest(1);
        Message fetched = Message.obtain();
        // parseBody is private, so it is reached by reflection; it fills fetched from the JSON
        // answer holding one unread received message.
        ReflectionHelpers.callInstanceMethod(request, "parseBody", ClassParameter.from(String.class, answer),
                ClassParameter.from(Message.class, fetched));
        // Set after parsing so the manager treats the message as a 1059 completion, the same code
        // the push test waits for.
        fetched.what = 1059;

        InboxManager.getInstance().onRequestCompleted(request, fetched);

        // The tone player's private MediaPlayer, read by reflection so its state and data source
        // can be checked.
        MediaPlayer player = ReflectionHelpers.getField(TonePlayer.getInstance(), "mediaPlayer");
        ScreenTestSupport.idleUntil(player::isPlaying);
        // The expected source is built from the pop.mp3 asset's descriptor, start offset and
        // length, so another asset or range would not match.
        try (AssetFileDescriptor pop = RuntimeEnvironment.getApplication().getAssets().openFd("pop.mp3")) {
            assertEquals(DataSource.toDataSource(pop.getFileDescriptor(), pop.getStartOffset(), pop.getLength()),
                    shadowOf(player).getDataSource());
        }
        // Advancing the main looper clock by 250 ms must leave the tone stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(player.isPlaying());
    }

    @Test
    public void deleteFromTheLongPressMenuRemovesOnlyThatOneToOneConversation() {
        long cleo = incoming("5552222", "Cleo", 1000, "hi");
        // Cleo's second message gets the id of Dev's thread
        incoming("5552222", "Cleo", 1500, "bring the map");
        incoming("5551111", "Dev", 2000, "hello");
        Inbox inbox = openInbox(2);

        // The first row after the headers is Dev's conversation, the newest at time 2000.
        list(inbox).getChildAt(list(inbox).getHeaderViewsCount()).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The long-press menu offers exactly one entry, delete.
        assertEquals(1, menu.getListView().getCount());
        assertEquals(inbox.getString(R.string.delete), ((MenuItem) menu.getListView().getItemAtPosition(0)).getTitle().toString());
        shadowOf(menu).clickOnItem(0);

        // The list reloads after the delete; the remaining row must be Cleo's thread, which keeps
        // both stored messages.
        ScreenTestSupport.idleUntil(() -> Inbox.getInboxFragment(inbox).adapter.getCount() == 1);
        assertEquals(cleo, Inbox.getInboxFragment(inbox).adapter.getItemId(0));
        assertEquals(2, db.getMessages(cleo).getCount());
    }
}
