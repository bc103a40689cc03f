/*
 * Exercises the conversation database through its shared instance under Robolectric. Each test
 * starts the test application, acquires the database, builds threads and messages through the
 * insert and lookup methods the app uses, then reads results back by cursor column position or raw
 * SQL. tearDown releases the database singletons after every test. One test skips the shared
 * instance and drives the schema helper on an in-memory SQLite database to check the upgrade from
 * version 7 to 8.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.util.Pair;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConversationDatabaseTest {
    /**
     * Set by acquire() in setUp and never closed here; DbTestSupport.stop releases the singleton
     * instead.
     */
    private ConversationDatabase db;

    @Before
    public void setUp() {
        // Must come before acquire: it starts the application and makes AsyncTask work run on the
        // calling thread, which DbTestSupport ties to the async cursor close.
        DbTestSupport.start();
        db = ConversationDatabase.getInstance().acquire();
    }

    @After
    public void tearDown() {
        // Releases the conversation and contact databases and the inbox manager, then stops the
        // application.
        DbTestSupport.stop();
    }

    /** Stores an incoming unread text the way InboxManager does. */
    private long incoming(long threadId, String externalId, String from, long time, String body) {
        // Only thread, external id, sender, time and body vary per call. The fixed state 105 is
        // the value the tests later read back for an unread incoming message, and the returned row
        // id is what stateOf takes.
        return db.insertTextMessage(threadId, externalId, from, 11, "Ann", "me", 14, 20, 105, 400, 30,
                time, body, null, null, null);
    }

    /**
     * Returns column 4 of the message row, the state the tests compare with codes such as 105 and
     * 106. The cursor is closed even when the assertion fails.
     */
    private int stateOf(long messageId) {
        Cursor cursor = db.getMessage(messageId);
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(4);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void incomingMessagesAreListedInTheInboxNewestThreadFirst() {
        // The first lookup for an address creates the thread, so second is true and first is the
        // new thread id.
        Pair<Long, Boolean> ann = db.getOrCreateThreadForAddress("5551234", 11, "Ann", null, null);
        assertTrue(ann.second);
        incoming(ann.first, "e1", "5551234", 1000, "hi");
        // A lookup with a null name still matches by address and reports that nothing was created.
        assertFalse("the thread is found again", db.getOrCreateThreadForAddress("5551234", 11, null, null, null).second);
        incoming(ann.first, "e2", "5551234", 3000, "there");
        long bob = db.getOrCreateThreadForAddress("5559876", 11, "Bob", null, null).first;
        // Bob's message at 2000 falls between Ann's 1000 and 3000, so Ann comes first only if
        // threads are ordered by their newest message, not their first.
        incoming(bob, "e3", "5559876", 2000, "yo");

        // Columns are read by index: 0 thread id, 2 address, 5 name, 7 unread count and 11 the
        // last body.
        Cursor inbox = db.getInbox();
        try {
            assertEquals(2, inbox.getCount());
            assertTrue(inbox.moveToFirst());
            assertEquals(ann.first.longValue(), inbox.getLong(0));
            assertEquals("5551234", inbox.getString(2));
            assertEquals("Ann", inbox.getString(5));
            // The count is 2 because Ann's thread holds two incoming messages, at 1000 and 3000.
            assertEquals("unread kept by the trigger", 2, inbox.getInt(7));
            assertTrue(inbox.moveToNext());
            assertEquals(bob, inbox.getLong(0));
            assertEquals("yo", inbox.getString(11));
        } finally {
            inbox.close();
        }
        // Unread messages are counted across all threads: two in Ann's and one in Bob's.
        assertEquals(3, db.countUnreadMessages());
    }

    @Test
    public void markReadTurnsOnlyThatThreadsIncomingUnreadIntoRead() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, the read change cannot go out at once, so it stays in the sync query
        // checked at the end.
        shadowOf(connectivity).clearAllNetworks();
        long ann = db.getOrCreateThreadForAddress("5551234", 11, "Ann", null, null).first;
        long bob = db.getOrCreateThreadForAddress("5559876", 11, "Bob", null, null).first;
        long unread = incoming(ann, "e1", "5551234", 1000, "hi");
        // The short overload stores an outgoing message, which the test expects at state 100 and
        // which marking read must leave alone.
        long outgoing = db.insertTextMessage(ann, "me", "5551234", 1500, "reply", null, null);
        long other = incoming(bob, "e2", "5559876", 2000, "yo");

        // Runs synchronously on the test thread; the null first argument is passed as is.
        new MarkReadRunnable(null, ann).run();

        // Only Ann's incoming unread message moves from 105 to 106. The outgoing row keeps 100 and
        // Bob's stays at 105.
        assertEquals(106, stateOf(unread));
        assertEquals(100, stateOf(outgoing));
        assertEquals(105, stateOf(other));
        assertEquals(0, db.countUnreadInThread(ann));
        assertEquals(1, db.countUnreadInThread(bob));
        // Exactly one row must wait for sync, keyed by the external id e1 of the message just
        // marked read.
        Cursor toSync = db.getMessagesToSync();
        try {
            assertTrue("the read state waits to be reported", toSync.moveToFirst());
            assertEquals("e1", toSync.getString(0));
            assertEquals(1, toSync.getCount());
        } finally {
            toSync.close();
        }
    }

    @Test
    public void upgradeFromVersion7FillsAddressTypesAndTokensAndKeepsTriggers() {
        // Runs the helper directly on an in-memory database from create(null), so the upgrade
        // works on rows written in the version 7 shape.
        ConversationDatabaseHelper helper = new ConversationDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase raw = SQLiteDatabase.create(null);
        helper.onCreate(raw);
        // Uses thread() below to insert three rows in id order, for the ORDER BY _id read: a
        // numeric address of type 0, a name of type 14, and a row with thread type 2.
        long phone = raw.insert("thread", null, thread("5551234", 0, 1));
        raw.insert("thread", null, thread("bob", 14, 1));
        raw.insert("thread", null, thread("g1", 0, 2));

        // Expected: the numeric address gets type 11 and a :pn_…_pn: token, the name gets a
        // :un_…_un: token, and the thread-type-2 row keeps type 0 with null tokens.
        helper.onUpgrade(raw, 7, 8);

        Cursor cursor = raw.rawQuery("SELECT address_type, addresses FROM thread ORDER BY _id", null);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals(11, cursor.getInt(0));
            assertEquals(":pn_5551234_pn:", cursor.getString(1));
            assertTrue(cursor.moveToNext());
            assertEquals(":un_bob_un:", cursor.getString(1));
            assertTrue(cursor.moveToNext());
            assertEquals(0, cursor.getInt(0));
            assertNull("group threads get no tokens", cursor.getString(1));
        } finally {
            cursor.close();
        }
        // Writes an incoming message into the first thread with plain SQL. Its unread count rises
        // to 1 only if the upgrade recreated the triggers.
        raw.execSQL("INSERT INTO message (thread_id, sender_id, sender_type, recipient_id, recipient_type, type, state,"
                + " direction, timestamp, category, sync_state) VALUES (?, 'a', 11, 'me', 14, 20, 105, 400, 1, 1001, 1101)",
                new Object[] {phone});
        assertEquals("the triggers are back", 1, DatabaseUtils.longForQuery(raw,
                "SELECT unread FROM thread WHERE _id = ?", new String[] {Long.toString(phone)}));
        // Closed by hand because tearDown only releases the singleton.
        raw.close();
    }

    @Test
    public void aSentMessageKeepsTheTimestampTheServerConfirmed() {
        long ann = db.getOrCreateThreadForAddress("5551234", 11, "Ann", null, null).first;
        // 1500 is the local send time that the server time must replace.
        long sent = db.insertTextMessage(ann, "me", "5551234", 1500, "reply", null, null);

        // Setting the external id with server time 2500 must succeed, move the state to 103 and
        // overwrite column 7, the timestamp.
        assertTrue(db.setMessageExternalId(sent, "e9", 2500));

        Cursor cursor = db.getMessage(sent);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals(103, cursor.getInt(4));
            assertEquals(2500, cursor.getLong(7));
        } finally {
            cursor.close();
        }
    }

    @Test
    public void findingAThreadByNameAndPhoneRewritesOnlyTheThreadFound() {
        long ann = db.getOrCreateThreadForAddress("5551234", 11, "Ann", null, null).first;
        // Bob's thread has address bob of type 14 and also lists 5551234 as a second identifier,
        // so both threads share that phone.
        long bob = db.getOrCreateThreadForAddress("bob", 14, "Bob", "bob", "5551234").first;

        // Looking up the phone with username ann must return Ann's thread, whose address is that
        // phone, and rewrite its address to ann.
        assertEquals(ann, db.getOrCreateThreadForAddress("5551234", 11, "Ann", "ann", "5551234").first.longValue());

        assertEquals("ann", DatabaseUtils.stringForQuery(db.database,
                "SELECT address FROM thread WHERE _id = ?", new String[] {Long.toString(ann)}));
        assertEquals("Bob's thread is left as it was", "bob", DatabaseUtils.stringForQuery(db.database,
                "SELECT address FROM thread WHERE _id = ?", new String[] {Long.toString(bob)}));
        // Bob's tokens stay the username token followed by the phone token.
        assertEquals(":un_bob_un::pn_5551234_pn:", DatabaseUtils.stringForQuery(db.database,
                "SELECT addresses FROM thread WHERE _id = ?", new String[] {Long.toString(bob)}));
    }

    @Test
    public void groupMembersWithoutALastNameAreReadBack() throws Exception {
        // Takes a group id and a title; first is the thread id.
        long group = db.getOrCreateThread("g1", "Friends").first;
        // Ann's last name is null, the case the read-back must return as null; the numbers 2 and 1
        // are passed as given.
        db.setThreadMembers(group, Arrays.asList(
                new GroupMember(GroupMember.State.ONNET, "g1", "Ann", null, 2,
                        Collections.singletonList(new TypedIdentifier("un", "ann")), null),
                new GroupMember(GroupMember.State.ONNET, "g1", "Bob", "Stone", 1,
                        Collections.singletonList(new TypedIdentifier("un", "bob")), null)));

        // Members come back with Ann at index 0 and Bob at index 1, the order they were set in.
        List<GroupMember> members = db.getThreadWithMembers("g1").second;
        assertEquals(2, members.size());
        assertEquals("Ann", members.get(0).getFirstName());
        assertNull(members.get(0).getLastName());
        assertEquals("Stone", members.get(1).getLastName());
    }

    /**
     * Builds a thread row in the pre-upgrade shape, without the address tokens the upgrade fills
     * in.
     */
    private static ContentValues thread(String address, int addressType, int threadType) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("address_type", addressType);
        values.put("message_id", -1);
        values.put("thread_type", threadType);
        return values;
    }
}
