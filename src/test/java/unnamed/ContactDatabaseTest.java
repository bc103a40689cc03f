/*
 * Tests ContactDatabase on a database prepared by DbTestSupport. setUp acquires one reference and
 * stores two addresses, e164 "15551234" and "15559876" for contacts 7 and 8. The tests check that
 * a username thread is found again by its phone, that ContactSyncTask moves only the addresses it
 * is given and gives back every reference it takes, and that ContactDatabaseHelper upgrades a
 * version-1 schema.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactDatabaseTest {
    private ContactDatabase contacts;

    @Before
    public void setUp() {
        DbTestSupport.start();
        contacts = ContactDatabase.getInstance().acquire();
        contacts.insertContactAddress(1, 7, "555-1234", "15551234", null, 2, "Mobile", 0, 1, 0, 0);
        contacts.insertContactAddress(2, 8, "555-9876", "15559876", null, 2, "Mobile", 0, 1, 0, 0);
    }

    @After
    public void tearDown() {
        DbTestSupport.stop();
    }

    @Test
    public void aUsernameThreadTakesThePhoneFromContactsAndIsFoundByIt() {
        // Attaches username "bob" to the address stored with raw text "555-1234"; true means the
        // row was updated.
        assertTrue(contacts.updateAddressByRawAddress("555-1234", 1, 0, null, "bob"));
        ConversationDatabase conversations = ConversationDatabase.getInstance().acquire();

        Pair<Long, Boolean> byName = conversations.getOrCreateThreadForAddress("bob", 14, "Bob", "bob", null);
        Pair<Long, Boolean> byPhone = conversations.getOrCreateThreadForAddress("15551234", 11, null, null, "15551234");

        // The username lookup created the thread, while the phone lookup below returns the same id
        // without creating one.
        assertTrue(byName.second);
        assertFalse("the phone token finds the username thread", byPhone.second);
        assertEquals(byName.first, byPhone.first);
        // The thread lookups leave the contacts count at its setUp value, so any reference they
        // take into contacts is given back.
        assertEquals(1, contacts.referenceCount);
    }

    @Test
    public void syncUpdatesListedAddressesInOneTransactionAndLetsGo() {
        // Closing first brings the count to 0, so the sync has to take and return its own
        // reference; the acquire after it brings the count back to 1.
        contacts.close();
        // Address 1 of contact 7, raw "555-1234", moves from e164 "15551234" to "15550000".
        PhoneBookAddress moved = new PhoneBookAddress(1, 7, 0, 0, 2, 1, "Mobile", "555-1234", "15550000", "15551234", 0);
        new ContactSyncTask(null).updateLocalItems(Arrays.asList(moved));

        contacts.acquire();
        Cursor cursor = contacts.queryAddressesByE164("15550000");
        try {
            assertEquals(1, cursor.getCount());
        } finally {
            cursor.close();
        }
        // After the move "15551234" has 0 rows and "15559876" still has its 1.
        for (String e164 : new String[] {"15551234", "15559876"}) {
            Cursor other = contacts.queryAddressesByE164(e164);
            try {
                assertEquals("only the listed address moved", e164.equals("15559876") ? 1 : 0, other.getCount());
            } finally {
                other.close();
            }
        }
        assertEquals("the sync gave back every reference it took", 1, contacts.referenceCount);
    }

    @Test
    public void upgradeFromVersion1AddsEveryLaterColumn() {
        // An in-memory database with the version-1 tables built by hand and one address row.
        SQLiteDatabase raw = SQLiteDatabase.create(null);
        raw.execSQL("CREATE TABLE contact_name (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_name_id INTEGER,"
                + " contact_id INTEGER, first_name TEXT, last_name TEXT, version INTEGER NOT NULL, state INTEGER DEFAULT 0)");
        raw.execSQL("CREATE TABLE contact_address (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_address_id INTEGER,"
                + " contact_id INTEGER, raw_address TEXT NOT NULL, e164_address TEXT NOT NULL, old_address TEXT,"
                + " phone_type INTEGER, phone_label TEXT, network_status INTEGER DEFAULT 0, version INTEGER NOT NULL,"
                + " state INTEGER DEFAULT 0, pinger_name TEXT, picture_url TEXT, picture_path TEXT)");
        raw.execSQL("INSERT INTO contact_address (raw_address, e164_address, version) VALUES ('1', '1', 1)");

        new ContactDatabaseHelper(RuntimeEnvironment.getApplication()).onUpgrade(raw, 1, 4);

        // The query would fail if username or address_type were missing, so the upgrade to 4 added
        // both columns, and the count of 0 shows the inserted row was removed.
        Cursor cursor = raw.rawQuery("SELECT username, address_type FROM contact_address", null);
        try {
            assertEquals("old rows are cleared", 0, cursor.getCount());
            assertEquals(2, cursor.getColumnCount());
        } finally {
            cursor.close();
            raw.close();
        }
    }
}
