/*
 * Tests ConversationDatabase's transaction helper and reference counting on a database prepared by
 * DbTestSupport. setUp acquires one reference and creates group thread "g1", so referenceCount
 * starts at 1. The tests show that runInTransaction commits or rolls back and gives its reference
 * back, and that an open cursor holds its own reference after the caller closes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsyncOperationsTest {
    private ConversationDatabase db;
    private long thread;

    @Before
    public void setUp() {
        DbTestSupport.start();
        db = ConversationDatabase.getInstance().acquire();
        // getOrCreateThread returns a pair whose first value is the thread id.
        thread = db.getOrCreateThread("g1", "Group").first;
    }

    @After
    public void tearDown() {
        DbTestSupport.stop();
    }

    private long send(String body) {
        // Inserts a text message from "me" into the group thread and returns its row id.
        return db.insertTextMessage(thread, "me", "g1", 1, body, null, "g1");
    }

    @Test
    public void runInTransactionCommitsOnReturnAndRollsBackWhenTheTaskThrows() {
        // The task's return value comes back unchanged, here the new row id, which is above zero.
        Object id = db.runInTransaction(() -> send("kept"));
        assertTrue((Long) id > 0);
        final IllegalStateException boom = new IllegalStateException("boom");
        try {
            db.runInTransaction(() -> {
                send("lost");
                throw boom;
            });
            fail("the task's exception reaches the caller");
        } catch (IllegalStateException e) {
            assertSame(boom, e);
        }
        try {
            db.runInTransaction(() -> {
                send("lost too");
                // A checked exception reaches the caller wrapped in a RuntimeException whose cause
                // is the original.
                throw new IOException("disk");
            });
            fail("a checked exception is rethrown unchecked");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IOException);
        }

        // Only "kept" is found, so both throwing tasks rolled back their inserts; column 6 of this
        // cursor holds the message body.
        Cursor sent = db.getThreadMessages(thread);
        try {
            assertEquals(1, sent.getCount());
            assertTrue(sent.moveToFirst());
            assertEquals("kept", sent.getString(6));
        } finally {
            sent.close();
        }
        // Three runs leave the count at the 1 taken in setUp.
        assertEquals("each run gives its reference back", 1, db.referenceCount);
    }

    @Test
    public void anOpenCursorKeepsTheDatabaseOpenUntilItIsClosed() {
        send("hello");
        Cursor messages = db.getMessages(thread);
        // The open cursor adds its own reference: 1 from setUp plus 1.
        assertEquals(2, db.referenceCount);
        db.close();

        assertTrue("the cursor still reads after the caller let go", messages.moveToFirst());
        assertEquals("hello", messages.getString(6));
        messages.close();

        assertTrue(messages.isClosed());
        // Closing the cursor took the count from 1 to 0, which closed the database and cleared the
        // field.
        assertNull("the last reference closed the database", db.database);
        db.release();
        // The extra release at zero leaves the count at zero, so the next acquire brings it to
        // exactly 1.
        assertEquals("extra releases never go below zero", 1, db.acquire().referenceCount);
    }
}
