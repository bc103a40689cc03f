package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;

import java.util.List;

/**
 * A typical AsyncOperations helper that incorporates a minimal abstraction from the DB to the application space.
 */
public class MangoContactStore extends AsyncOperations<MangoContactStore> {

	/**
	 * Created lazily by getInstance and cleared by reset.
	 */
	private static volatile MangoContactStore instance;

	private MangoContactStore(Context context) {
		super(ContactDbOpenHelper.DB_NAME, new ContactDbOpenHelper(context));
	}

	/**
	 * Instantiates the singleton instance if not already alive and returns it.
	 * 
	 * @return instance of the contact database
	 */
	public static MangoContactStore getInstance() {
		MangoContactStore result = instance;
		if (result == null) {
			synchronized (MangoContactStore.class) {
				result = instance;
				if (result == null) {
					// Built against the application context so the singleton is not tied to a
					// shorter-lived one.
					Context ctx = CoreApplication.getCoreInstance().getApplicationContext();
					Checks.require(DebugFlags.enabled && ctx != null, "application context cannot be null!");

					result = new MangoContactStore(ctx);
					instance = result;
				}
			}
		}

		return result;
	}

	/**
	 * Releases the singleton instance and its resources.
	 * 
	 * @param context - Application context to close against
	 */
	public static synchronized void reset(Context context) {
		if (instance != null) {
			// The next getInstance call builds a new instance.
			instance.close(context);
			instance = null;
		}
	}

	/**
	 * Insert a single contact, replacing any existing entry (assume the most recent entry trumps any old entry)
	 */
	long insertContact(String accountId, String username, String firstName, String lastName, String avatarUrl) {
		ContentValues values = new ContentValues();
		values.put("mango_contact_accountid", accountId);
		values.put("mango_contact_username", username);
		values.put("mango_contact_firstname", firstName);
		values.put("mango_contact_lastname", lastName);
		values.put("mango_contact_profileimageurl", avatarUrl);
		// Every insert starts in state 0, whatever state a replaced row had.
		values.put("mango_contact_state", 0);

		// replace deletes any row that conflicts on a unique constraint before inserting. A return
		// of -1 means failure.
		return database.replace("mango_contact", null, values);
	}

	/**
	 * Queries for all entries within the contact table
	 * 
	 * @return query cursor
	 */
	public Cursor queryAll() {
		// A null name matches every row.
		return queryByName(null);
	}

	/**
	 * Queries against contact table for rows whose username, first name or last name contain the given name.
	 * 
	 * @param name Name to query for
	 * @return query cursor
	 */
	public Cursor queryByName(String name) {
		return queryFiltered(name, "");
	}

	/**
	 * Queries against contact table for rows matching the name and an additional raw where clause.
	 * 
	 * @param filter partial query to filter contacts
	 * @param name Name to query for
	 * 
	 * @return query cursor
	 */
	public Cursor queryFiltered(String name, String filter) {
		// the name is bound as arguments; the filter is appended as raw SQL
		String whereConstraints;
		String[] whereArgs = null;
		if (!TextUtils.isEmpty(name)) {
			whereConstraints = "(mango_contact.mango_contact_username LIKE ? "
					+ "OR mango_contact.mango_contact_firstname LIKE ? "
					+ "OR mango_contact.mango_contact_lastname LIKE ?) ";
			// % and _ in name are not escaped, so they act as LIKE wildcards.
			String pattern = "%" + name + "%";
			whereArgs = new String[] { pattern, pattern, pattern };
		} else {
			// Matches every row, so an appended filter can still start with AND.
			whereConstraints = " 1 ";
		}

		// Contacts are sorted by name, ignoring case
		String sortOrder = "(mango_contact.mango_contact_firstname"
				+ " || mango_contact.mango_contact_lastname"
				+ " || mango_contact.mango_contact_username)"
				+ " COLLATE NOCASE ASC";

		// filter must be empty or start with a connective such as " AND ". In the sort key, ||
		// yields NULL if any part is NULL, and SQLite sorts NULLs first in ascending order.
		return new AsyncCloseCursor("getMangoContacts", MangoContactStore.this, database.query(
				"mango_contact", ContactColumns.qualifiedProjection,
				whereConstraints + filter, whereArgs, null, null, sortOrder));
	}

	public Cursor queryByState(int state) {
		// Unsorted, and returned without the AsyncCloseCursor wrapper.
		return database.query("mango_contact", ContactColumns.qualifiedProjection,
				"mango_contact.mango_contact_state = ? ",
				new String[] { Integer.toString(state) }, null, null, null);
	}

	public Cursor queryExcluding(String name, List<GroupMember> membersToExclude) {
		return queryFiltered(name, buildExcludeClause(membersToExclude));
	}

	private String buildExcludeClause(List<GroupMember> members) {
		if (members.size() == 0) {
			return "";
		}

		String prefix = null;
		String excludeList = null;

		final int mSize = members.size();
		for (int index = 0; index < mSize; index++) {
			GroupMember groupMember = members.get(index);
			switch (groupMember.getAddressType()) {
			case USERNAME:
				prefix = (excludeList == null ? "" : (excludeList + ","));
				// Only USERNAME members are excluded. Usernames are lowercased and escaped to
				// match LOWER(...), so "Ann" and "bob" give NOT IN ('ann','bob').
				excludeList = prefix + DatabaseUtils.sqlEscapeString(groupMember.getUsername().toLowerCase());
				break;

			default:
				break;
			}
		}

		// Empty when no member had a USERNAME address.
		if (TextUtils.isEmpty(excludeList)) {
			return "";
		}

		return " AND LOWER(mango_contact_username) NOT IN (" + excludeList + ")";
	}

	public int findIdByUsername(String username) {
		// Returns -1 for an empty username or when no row matches. Otherwise the first match wins.
		if (TextUtils.isEmpty(username)) {
			return -1;
		} else {
			Cursor cursor = database.rawQuery(
					"SELECT _id FROM mango_contact WHERE mango_contact_username = ?",
					new String[] { username });
			try {
				return (cursor != null && cursor.moveToFirst()) ? cursor.getInt(0) : -1;
			} finally {
				IoUtils.DbUtils.closeQuietly(cursor);
			}
		}
	}

	public Cursor queryByUsername(String username) {
		// The caller closes the returned cursor.
		return database.rawQuery("SELECT * FROM mango_contact WHERE mango_contact_username = ?",
				new String[] { username });
	}

	public boolean updateContact(String accountId, String username, String firstName, String lastName, String avatarUrl,
			int status) {
		return MangoContactStore.updateContactRow(database, accountId, username, firstName, lastName, avatarUrl, status);
	}

	@Deprecated
	static boolean updateContactRow(SQLiteDatabase database, String accountId, String username, String firstName, String lastName,
			String avatarUrl, int status) {

		ContentValues values = new ContentValues();
		values.put("mango_contact_username", username);
		values.put("mango_contact_firstname", firstName);
		values.put("mango_contact_lastname", lastName);
		values.put("mango_contact_profileimageurl", avatarUrl);
		values.put("mango_contact_state", status);

		// Matches on account id, which is never rewritten. Returns true when at least one row
		// changed.
		String[] whereArgs = { accountId };

		boolean contactUpdated = database.update("mango_contact",
				values, "mango_contact_accountid = ?", whereArgs) > 0;

		return contactUpdated;
	}

	public boolean updateState(String accountId, int status) {
		ContentValues values = new ContentValues();
		values.put("mango_contact_state", status);
		String[] whereArgs = { accountId };

		return database.update("mango_contact",
				values, "mango_contact_accountid = ?", whereArgs) > 0;

	}

	public boolean deleteByUsername(String contactUsername) {
		return deleteWhere("mango_contact_username", "mango_contact", contactUsername);
	}

	private boolean deleteWhere(String sqlColumn, String tableName,
			String value) {
		// Only the value is bound. The column and table names are concatenated.
		String whereClause = sqlColumn + " = ? ";
		String[] values = {
				value
		};
		return database.delete(tableName, whereClause, values) > 0;
	}

	/**
	 * defaultProjection supplies column names for MergedContactCursor and qualifiedProjection is
	 * used in queries, so both must keep the same order and length.
	 */
	public static interface ContactColumns {

		// rows are read by index, so the column order matters

		public static final String[] defaultProjection = {
				"_id",
				"mango_contact_accountid",
				"mango_contact_username",
				"mango_contact_firstname",
				"mango_contact_lastname",
				"mango_contact_profileimageurl",
				"mango_contact_state"
		};

		public static final String[] qualifiedProjection = {
				"mango_contact._id",
				"mango_contact.mango_contact_accountid",
				"mango_contact.mango_contact_username",
				"mango_contact.mango_contact_firstname",
				"mango_contact.mango_contact_lastname",
				"mango_contact.mango_contact_profileimageurl",
				"mango_contact.mango_contact_state"
		};

	}

}
