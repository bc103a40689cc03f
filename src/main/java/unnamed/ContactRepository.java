/*
 * Gives static access to the MangoContactStore singleton. Each method opens the store, runs a
 * query or a batch work unit, and closes the store and any cursor in a finally block, so they are
 * closed even when the work throws. Batch writes hand an Add, Update, Delete or MarkPendingSent
 * callback to runOperation and cast its result to Boolean. Reads turn cursor rows into
 * MangoContact objects with readContact.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes cached MangoContact objects through MangoContactStore.
 */
public class ContactRepository {

	public static boolean addContacts(List<MangoContact> contacts) {
		Assertions.check(DebugFlags.enabled && contacts != null && contacts.size() != 0,
				"Trying to add null or empty contact list to DB!");

		boolean success = false;
		MangoContactStore contactStore = MangoContactStore.getInstance();

		try {
			contactStore.open();
			// The cast relies on AddContactsCallback.call returning a Boolean; if runOperation
			// throws, the exception propagates after the store is closed.
			success = (Boolean) contactStore.runOperation(new AddContactsCallback(contacts, contactStore));

		} finally {
			IoUtils.DbUtils.closeQuietly(contactStore);
		}

		return success;
	}

	public static List<MangoContact> getAllContacts() {
		MangoContactStore contactStore = MangoContactStore.getInstance();
		Cursor localContacts = null;
		List<MangoContact> contacts = new ArrayList<MangoContact>();
		try {
			contactStore.open();
			// queryAll applies no name filter and sorts by first name, last name and username
			// joined, ignoring case.
			localContacts = contactStore.queryAll();

			while (localContacts.moveToNext()) {
				contacts.add(readContact(localContacts));

			}

		} finally {
			IoUtils.DbUtils.closeQuietly(localContacts);
			IoUtils.DbUtils.closeQuietly(contactStore);
		}

		return contacts;
	}

	public static void appendContactItems(List<PostContact> contacts) {
		MangoContactStore contactStore = MangoContactStore.getInstance();
		Cursor localContacts = null;
		try {
			contactStore.open();
			// Rows still in state 0, the state insertContact writes and MarkPendingSentCallback
			// changes to 1, are appended to the caller's list, which is changed in place rather
			// than returned.
			localContacts = contactStore.queryByState(0);

			while (localContacts.moveToNext()) {
				MangoContact contact = readContact(localContacts);
				contacts.add(new PostContact(contact.getFirstName(), contact.getLastName(), contact.getAccountId(), 2));

			}

		} finally {
			IoUtils.DbUtils.closeQuietly(localContacts);
			IoUtils.DbUtils.closeQuietly(contactStore);
		}
	}

	public static void markPendingSent(List<StatusResult> pendingInvites) {
		MangoContactStore contactStore = MangoContactStore.getInstance();

		try {
			contactStore.open();
			// The Boolean result is dropped; MarkPendingSentCallback returns true in every case.
			contactStore.runOperation(new MarkPendingSentCallback(pendingInvites, contactStore));

		} finally {
			IoUtils.DbUtils.closeQuietly(contactStore);
		}

	}

	/**
	 * The cursor must already sit on a row; the assertion only checks that it has columns and
	 * rows. Column 0 is read as an int id and column 6 as an int state.
	 */
	public static MangoContact readContact(Cursor row) {
		Assertions.check(DebugFlags.enabled && row.getColumnCount() > 0 && row.getCount() > 0, "invalid cursor");

		// columns follow the MangoContactStore.ContactColumns projection order
		return new MangoContact(row.getInt(0),
				row.getString(1),
				row.getString(2),
				row.getString(3),
				row.getString(4),
				row.getString(5),
				row.getInt(6));
	}

	public static MangoContact contactFrom(MangoGroupMember groupMember) {
		// Builds a contact from a group member without touching the database, with state 0 as a
		// fresh insert would have.
		return new MangoContact(
				groupMember.resolvePrimaryAddress(),
				groupMember.getUserId(),
				groupMember.getUsername(),
				groupMember.getFirstName(),
				groupMember.getLastName(),
				groupMember.getProfilePicUrl(),
				0);
	}

	public static boolean existsByUsername(String username) {
		MangoContactStore contactStore = MangoContactStore.getInstance();
		Cursor cursor = null;
		try {
			contactStore.open();
			cursor = contactStore.queryByUsername(username);
			// The count is taken before the finally block closes the cursor.
			return cursor.getCount() > 0;

		} finally {
			IoUtils.DbUtils.closeQuietly(cursor);
			IoUtils.DbUtils.closeQuietly(contactStore);
		}
	}

	public static MangoContact findByUsername(String username) {
		MangoContactStore contactStore = MangoContactStore.getInstance();
		Cursor cursor = null;
		try {
			contactStore.open();
			cursor = contactStore.queryByUsername(username);
			// An empty result gives null; if several rows share the username, only the first is
			// read.
			if (!cursor.moveToFirst()) {
				return null;
			}

			return readContact(cursor);

		} finally {
			IoUtils.DbUtils.closeQuietly(cursor);
			IoUtils.DbUtils.closeQuietly(contactStore);
		}
	}

	public static int findIdByUsername(String username) {
		MangoContactStore contactStore = MangoContactStore.getInstance();
		try {
			contactStore.open();
			// Gives -1 for an empty username or when no row matches.
			return contactStore.findIdByUsername(username);

		} finally {
			IoUtils.DbUtils.closeQuietly(contactStore);
		}
	}

	public static boolean updateContacts(List<MangoContact> contacts) {
		Assertions.check(DebugFlags.enabled && contacts != null && contacts.size() != 0,
				"Trying to update DB with null or empty contact list!");

		boolean success = false;
		MangoContactStore contactStore = MangoContactStore.getInstance();

		try {
			contactStore.open();
			success = (Boolean) contactStore.runOperation(new UpdateContactsCallback(contacts, contactStore));

		} finally {
			IoUtils.DbUtils.closeQuietly(contactStore);
		}

		return success;
	}

	public static boolean deleteContacts(List<MangoContact> contacts) {
		boolean success = false;
		MangoContactStore contactStore = MangoContactStore.getInstance();

		try {
			contactStore.open();
			// Unlike add and update there is no size assertion; an empty list yields true because
			// the callback starts from success.
			success = (Boolean) contactStore.runOperation(new DeleteContactsCallback(contacts, contactStore));

		} finally {
			IoUtils.DbUtils.closeQuietly(contactStore);
		}

		return success;
	}

}
