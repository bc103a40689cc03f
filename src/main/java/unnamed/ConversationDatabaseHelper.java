package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.logging.Level;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class ConversationDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "conversation.db";

	/**
	 * New installs get the full schema in onCreate. Any new column must go in both the create
	 * methods and a new onUpgrade case.
	 */
	private static final int DB_VERSION = 8;

	private static final String ADD = " ADD COLUMN ";

	ConversationDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Create thread table
	 */
	private static void createThreadTable(SQLiteDatabase db, final String tableName) {
		// Takes a table name so migrateThreadTable can build thread_tmp with the same schema.
		db.execSQL("CREATE TABLE IF NOT EXISTS "	+ tableName + " ("
        	+ "_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ", address TEXT NOT NULL"
			+ ", address_type INTEGER NOT NULL"
			+ ", addresses TEXT"
			+ ", message_id INTEGER NOT NULL"
			+ ", unread INTEGER DEFAULT 0"
			+ ", contact_name TEXT"
			+ ", thread_type INTEGER"
			+ ", thread_pinger_photo TEXT"
			+ ", members TEXT"
			+ ", thread_extra BLOB"
			+ ")");
	}

	/**
	 * Create index for thread table
	 */
	private static void createAddressIndex(SQLiteDatabase db, final String tableName) {
		// Dropping thread drops this index too, so migrateThreadTable recreates it after the
		// rename.
		db.execSQL("CREATE INDEX IF NOT EXISTS address_idx ON " + tableName + " (address)");
	}

	/**
	 * Create message table
	 */
	private static void createMessageTable(SQLiteDatabase db) {
		db.execSQL(new StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ").append("message").append(" (")
            .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT")
            .append(", ").append("external_id").append(" TEXT")
            .append(", ").append("thread_id").append(" INTEGER NOT NULL")
            .append(", ").append("sender_id").append(" TEXT NOT NULL")
            .append(", ").append("sender_type").append(" INTEGER NOT NULL")
            .append(", ").append("sender_name").append(" TEXT")
            .append(", ").append("recipient_id").append(" TEXT NOT NULL")
            .append(", ").append("recipient_type").append(" INTEGER NOT NULL")
            .append(", ").append("type").append(" INTEGER NOT NULL")
            .append(", ").append("state").append(" INTEGER NOT NULL")
            .append(", ").append("direction").append(" INTEGER NOT NULL")
            .append(", ").append("delivery_method").append(" INTEGER")
            .append(", ").append("media_urls").append(" TEXT")
            .append(", ").append("timestamp").append(" INTEGER NOT NULL")
            .append(", ").append("body").append(" TEXT")
            .append(", ").append("callId").append(" TEXT")
            .append(", ").append("category").append(" INTEGER NOT NULL")
            .append(", ").append("error_message").append(" TEXT")
            .append(", ").append("sync_state").append(" INTEGER NOT NULL")
            .append(", ").append("rich_preview_url").append(" TEXT")
            .append(", ").append("rich_payload").append(" TEXT")
            .append(", ").append("rich_content_type").append(" TEXT")
            .append(", ").append("rich_content_version").append(" INTEGER")
            .append(", ").append("rich_caption_text").append(" TEXT")
            .append(", ").append("rich_caption_type").append(" TEXT")
            .append(", ").append("rich_display_duration").append(" REAL")
			.append(", ").append("group_member_message_status").append(" TEXT")
			.append(", ").append("group_id").append(" TEXT")
			.append(", ").append("message_metadata").append(" TEXT")
			.append(", ").append("group_event_type").append(" TEXT")
			.append(", ").append("message_error_code").append(" INTEGER")
            .append(")").toString());

		db.execSQL(new StringBuilder()
            .append("CREATE INDEX IF NOT EXISTS thread_idx ON ").append("message")
            .append(" (").append("thread_id").append(")")
            .toString());
	}

	/**
	 * Add columns for groups
	 */
	private static void addGroupColumns(SQLiteDatabase db) {
		// Add members column in thread table
		addColumn(db, "thread", "members TEXT");
		addColumn(db, "message", "group_member_message_status TEXT");
		addColumn(db, "message", "group_id TEXT");
		addColumn(db, "message", "group_event_type TEXT");
	}

	/**
	 * Add thread extra column
	 */
	private static void addThreadExtraColumn(SQLiteDatabase db) {
		// Add thread extra info blob
		addColumn(db, "thread", "thread_extra BLOB");
	}

	/**
	 * Add message error code column
	 */
	private static void addMessageErrorCodeColumn(SQLiteDatabase db) {
		// Add message error code
		addColumn(db, "message", "message_error_code INTEGER");
	}

	/**
	 * Add addresses column
	 */
	private static void addAddressesColumn(SQLiteDatabase db) {
		addColumn(db, "thread", "addresses TEXT");
	}

	/**
	 * Add address type column
	 */
	private static void addAddressTypeColumn(SQLiteDatabase db) {
		addColumn(db, "thread", "address_type INTEGER");
	}

	/**
	 * Add column
	 */
	private static void addColumn(SQLiteDatabase db, final String table, final String column) {
		// Example: addColumn(db, "thread", "members TEXT") runs "ALTER TABLE thread ADD COLUMN
		// members TEXT".
		db.execSQL("ALTER TABLE " + table + ADD + column);
	}

	/**
	 * Get sql builder for unread count update
	 */
	private static StringBuilder buildUnreadCountUpdate(final String alias) {
		// alias is "new" or "old" inside a trigger. The outer WHERE limits the update to the
		// thread row of the affected message. Unread counts only messages matching one of the
		// three state, category and direction combinations.
		final StringBuilder countStatement = new StringBuilder();
		countStatement.append("UPDATE ").append("thread").append(" SET ")
			.append("unread").append(" = (SELECT COUNT (")
			.append("message").append(".").append("_id")
			.append(") FROM ").append("message")
			.append(" WHERE ").append("thread_id").append(" = ").append(alias).append(".").append("thread_id")
			.append(" AND ((")
			.append("state").append(" = ").append(105)
			.append(" AND ").append("category").append(" IN (").append(1001).append(",")
			.append(1004).append(") ")
			.append(" AND ").append("direction").append(" = ").append(400)
			.append(") OR (")
			.append("state").append(" = ").append(221)
			.append(" AND ").append("category").append(" = ").append(1002)
			.append(" AND ").append("direction").append(" = ").append(400)
			.append(") OR (")
			.append("state").append(" = ").append(253)
			.append(" AND ").append("category").append(" = ").append(1003)
			.append(")))")
			.append(" WHERE ").append(alias).append(".").append("thread_id").append(" = ").append("_id");
		return countStatement;
	}

	/**
	 * Create the triggers necessary to keep our message/thread counts up to
	 * date.
	 */
	private static void createTriggers(SQLiteDatabase db) {
		final StringBuilder insertThreadUpdate = new StringBuilder();
		// Every insert points the thread at the newly inserted message.
		insertThreadUpdate.append("UPDATE ").append("thread").append(" SET ").append("message_id")
			.append(" = new.").append("_id").append(" WHERE new.").append("thread_id")
			.append(" = ").append("_id");

		final StringBuilder updateThreadUpdate = new StringBuilder();
		// On update the thread is repointed only when the new state is 101.
		updateThreadUpdate.append("UPDATE ").append("thread").append(" SET ").append("message_id")
			.append(" = new.").append("_id").append(" WHERE new.").append("thread_id")
			.append(" = ").append("_id").append(" AND new.").append("state")
			.append(" = ").append(101);

		final StringBuilder deleteThreadUpdate = new StringBuilder();
		// Picks the newest remaining message of the thread by timestamp, excluding the deleted
		// row.
		deleteThreadUpdate.append("UPDATE ").append("thread").append(" SET ").append("message_id")
			.append(" = (SELECT ").append("_id").append(" FROM ").append("message")
			.append(" WHERE ").append("thread_id").append(" = old.").append("thread_id")
			.append(" AND ").append("_id").append(" != old.").append("_id")
			.append(" ORDER BY ").append("timestamp").append(" DESC LIMIT 1")
			.append(") WHERE old.").append("thread_id")
			.append(" = ").append("_id");

		db.execSQL(new StringBuilder("CREATE TRIGGER IF NOT EXISTS insert_inbox AFTER INSERT ON ")
			.append("message").append(" BEGIN ")
			.append(buildUnreadCountUpdate("new")).append("; ")
			.append(insertThreadUpdate).append("; ")
			.append("END").toString());

		db.execSQL(new StringBuilder("CREATE TRIGGER IF NOT EXISTS update_inbox AFTER UPDATE ON ")
			.append("message").append(" BEGIN ")
			.append(buildUnreadCountUpdate("new")).append("; ")
			.append(updateThreadUpdate).append("; ")
			.append("END").toString());

		// Fires only if the thread still has other messages. When its last message is deleted, the
		// thread row is left as it is.
		db.execSQL(new StringBuilder("CREATE TRIGGER IF NOT EXISTS delete_inbox AFTER DELETE ON ")
			.append("message").append(" WHEN ((SELECT COUNT() FROM ")
			.append("message").append(" WHERE ").append("thread_id")
			.append(" = old.").append("thread_id").append(" AND ")
			.append("_id").append(" != old.").append("_id")
			.append(") > 0) BEGIN ")
			.append(buildUnreadCountUpdate("old")).append("; ")
			.append(deleteThreadUpdate).append("; ")
			.append("END").toString());

		// Fires on any message update where the old thread holds no other message. It then deletes
		// every thread with no messages, not just that one.
		db.execSQL(new StringBuilder("CREATE TRIGGER IF NOT EXISTS merge_inbox AFTER UPDATE ON ")
			.append("message").append(" WHEN ((SELECT COUNT() FROM ")
			.append("message").append(" WHERE ").append("thread_id")
			.append(" = old.").append("thread_id").append(" AND ")
			.append("_id").append(" != old.").append("_id")
			.append(") = 0) BEGIN DELETE FROM thread WHERE NOT EXISTS (SELECT * FROM message WHERE thread_id = thread._id); END")
			.toString());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createThreadTable(db, "thread");
        createAddressIndex(db, "thread");
		createMessageTable(db);
		createTriggers(db);
        AppLogger.getLogger().log(Level.INFO, String.format("CONVERSATION DB CREATING TABLES FROM SCRATCH"));
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLogger.getLogger().log(Level.INFO, String.format("CONVERSATION DB UPDATING FROM V%s to V%s", oldVersion, newVersion));
		// Cases fall through on purpose: an old version runs every later step in order. Case 7
		// must stay last because the rebuild reads columns that earlier cases add.
		switch (oldVersion) {
		// Triggers are recreated so the current definitions replace those from version 1.
		case 1:
			dropTriggers(db);
			createTriggers(db);
		case 2:
			addGroupColumns(db);
		case 3:
			addThreadExtraColumn(db);
		case 4:
			addMessageErrorCodeColumn(db);
		case 5:
			addAddressesColumn(db);
		case 6:
			addAddressTypeColumn(db);
            // Every existing thread is set to 11 if its address is a phone number, otherwise 14.
            updateAddressTypes(db);
		case 7:
			/*
			 * Rebuild the thread table. You cannot add columns with NOT NULL
			 * constraints
			 */
			migrateThreadTable(db);
			break;
		// Version 8 or unknown versions need no change.
		default:
			break;
		}
	}

	/**
	 * Migrate thread table
	 */
	private static void migrateThreadTable(SQLiteDatabase db) {
		// The message triggers write to thread, so they are removed before thread is replaced and
		// created again at the end.
		dropTriggers(db);
		createThreadTable(db, "thread_tmp");

		db.beginTransaction();
		try {
			// Selects every column of the old table so each row can be copied across.
			Cursor cursor = db.rawQuery(
				"SELECT _id,address,address_type,addresses,message_id,unread,"
				+ "contact_name,thread_type,thread_pinger_photo,members,thread_extra"
				+ " FROM thread", null);

			while (cursor.moveToNext()) {
				final String address = cursor.getString(cursor.getColumnIndex("address"));
				int addressType = cursor.getInt(cursor.getColumnIndex("address_type"));
				String addresses = cursor.getString(cursor.getColumnIndex("addresses"));
				final int threadType = cursor.getInt(cursor.getColumnIndex("thread_type"));

				/* Threads without an address type get the number type if the address is a phone number */
				if (addressType == 0) {
					if (IoUtils.AvatarLoader.isValidPhoneNumber(address)) {
						// address_type 0 is left as is when the address is not a phone number.
						addressType = 11;
					}
				}

				/* Fill in missing addresses */
				if (TextUtils.isEmpty(addresses) && threadType == 1) {
					if (addressType == 14) {
						// Example: type 11 with address 5551234 gives ":pn_5551234_pn:". Only
						// thread_type 1 rows with empty addresses are filled.
						addresses = ":un_" + address + "_un:";
					}
					if (addressType == 11) {
						addresses = ":pn_" + address + "_pn:";
					}
				}

				final ContentValues values = new ContentValues();
				// Keeps the old _id so message.thread_id values still point at the same thread.
				values.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
				values.put("address", address);
				values.put("address_type", addressType);
				values.put("addresses", addresses);
				values.put("message_id", cursor.getInt(cursor.getColumnIndex("message_id")));
				values.put("unread", cursor.getInt(cursor.getColumnIndex("unread")));
				values.put("contact_name", cursor.getString(cursor.getColumnIndex("contact_name")));
				values.put("thread_type", threadType);
				values.put("thread_pinger_photo", cursor.getString(cursor.getColumnIndex("thread_pinger_photo")));
				values.put("members", cursor.getString(cursor.getColumnIndex("members")));
				values.put("thread_extra", cursor.getBlob(cursor.getColumnIndex("thread_extra")));
				db.insert("thread_tmp", null, values);
			}

			db.execSQL("DROP TABLE thread");
			db.execSQL("ALTER TABLE thread_tmp RENAME TO thread");
			// The transaction is marked successful only after every row is copied and the table
			// swap succeeds.
			db.setTransactionSuccessful();
            AppLogger.getLogger().info("CONVERSATION DB upgrade successful");
		}
		catch (Exception e) {
            AppLogger.getLogger().info("CONVERSATION DB upgrade failed");
			boolean debug = DebugFlags.enabled;
			Assertions.check(false, "DB update failed: " + e.getMessage());
			db.execSQL("DROP TABLE thread_tmp");
			createThreadTable(db, "thread");
		}
		finally {
			db.endTransaction();
		}
		createAddressIndex(db, "thread");
		createTriggers(db);
	}

    private void updateAddressTypes(SQLiteDatabase db) {
        final Cursor cursor = db.query("thread",
            new String[]{"_id", "address"}, null, null, null, null, null, null
        );

        while (cursor.moveToNext()) {
            final ContentValues values = new ContentValues();
            // Indices 0 and 1 follow the projection order: _id, then address.
            values.put("address_type", IoUtils.AvatarLoader.isValidPhoneNumber(cursor.getString(1))
            ? 11
            : 14);
            db.update("thread",
                values, "_id = ?", new String[]{"" + cursor.getInt(0)}
            );
        }
        cursor.close();
    }

    /**
	 * Drop all triggers on the db
	 */
	private static void dropTriggers(SQLiteDatabase db) {
		db.execSQL(new StringBuilder("DROP TRIGGER IF EXISTS delete_inbox").toString());
		db.execSQL(new StringBuilder("DROP TRIGGER IF EXISTS update_inbox").toString());
		db.execSQL(new StringBuilder("DROP TRIGGER IF EXISTS insert_inbox").toString());
		db.execSQL(new StringBuilder("DROP TRIGGER IF EXISTS merge_inbox").toString());
	}
}
