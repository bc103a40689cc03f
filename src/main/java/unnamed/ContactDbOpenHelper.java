/*
 * Creates and migrates the SQLite contact database at schema version 5. onCreate builds
 * mango_contact with the state column and two indexes. onUpgrade runs fall-through steps from the
 * old version onward: it rebuilds the table through a temporary copy, then adds the state column.
 * createContactTable serves both paths and the temporary table, so the column order it emits must
 * stay aligned for the copy-back insert.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactDbOpenHelper extends SQLiteOpenHelper
{
	public static String DB_NAME = "mango.contact.db";

	public ContactDbOpenHelper(Context context)
	{
		// SQLiteOpenHelper calls onCreate for a missing database and onUpgrade when the stored
		// version is below this 5.
		super(context, DB_NAME, null, 5);
	}

	@Override public void onCreate(SQLiteDatabase db)
	{
		AppLogger.getLogger().info("MangoContactDbOpenHelper: onCreate(): current version = 5");
		createContactTable(db, false, true);
	}

	@Override public void onUpgrade(SQLiteDatabase db, int oldDbVersion, int newDbVersion)
	{
		AppLogger.getLogger().info("MangoContactDbOpenHelper: onUpgrade(): oldVersion = " + oldDbVersion + ", newVersion = " + newDbVersion);

		/*
		 * IMPORTANT: DO NOT PUT 'BREAK' IN ANY OF THE CASES!!!
		 *
		 * This way, when upgrading, it will run through all statements until it reaches the current DB version,
		 * so all previous column additions and db structure changes will be executed.
		 */
		switch (oldDbVersion)
		{
			// Cases fall through. From 1 or 2 every step runs, from 3 only the state column is
			// added, and from 4 only a log line is written; any other old version matches no case
			// and changes nothing.
			case 1: {
				AppLogger.getLogger().info("MangoContactDbOpenHelper: onUpgrade(): no change.");
			}
			case 2: {
				AppLogger.getLogger().info("MangoContactDbOpenHelper: onUpgrade(): updating DB to version 5");

				// Creates the temp table without the state column and without indexes, matching
				// the six columns copied next.
				createContactTable(db, true, false);

				AppLogger.getLogger().info(
					"MangoContactDbOpenHelper: onUpgrade(): " + "1. CREATE TEMPORARY TABLE t1_backup(a,b); - DONE");

				StringBuilder sql = new StringBuilder();
				sql.append("INSERT INTO ").append("mango_contact_tmp").append(" (")
					.append("_id").append(", ")
					.append("mango_contact_accountid").append(", ")
					.append("mango_contact_username").append(", ")
					.append("mango_contact_firstname").append(", ")
					.append("mango_contact_lastname").append(", ")
					.append("mango_contact_profileimageurl").append(")").append(" SELECT ")
					.append("_id").append(", ")
					.append("mango_contact_accountid").append(", ")
					.append("mango_contact_username").append(", ")
					.append("mango_contact_firstname").append(", ")
					.append("mango_contact_lastname").append(", ")
					.append("mango_contact_profileimageurl").append(" FROM ")
					.append("mango_contact");
				// The temp table carries the same UNIQUE NOT NULL constraints, so source rows with
				// a null or repeated account id or username make this insert throw and stop the
				// upgrade.
				db.execSQL(sql.toString());

				AppLogger.getLogger().info(
					"MangoContactDbOpenHelper: onUpgrade(): " + "2. INSERT INTO t1_backup SELECT a,b FROM t1; - DONE");

				sql = new StringBuilder();
				sql.append("DROP TABLE ").append("mango_contact");
				db.execSQL(sql.toString());

				AppLogger.getLogger().info("MangoContactDbOpenHelper: onUpgrade(): " + "3. DROP TABLE t1; - DONE");

				// Recreated without the state column so the insert below maps the temp table's six
				// columns one to one; case 3 then adds the state column.
				createContactTable(db, false, false);

				AppLogger.getLogger().info("MangoContactDbOpenHelper: onUpgrade(): " + "4. CREATE TABLE t1(a,b); - DONE");

				sql = new StringBuilder();

				sql.append("INSERT INTO ").append("mango_contact").append(" SELECT ")
					.append("_id").append(", ")
					.append("mango_contact_accountid").append(", ")
					.append("mango_contact_username").append(", ")
					.append("mango_contact_firstname").append(", ")
					.append("mango_contact_lastname").append(", ")
					.append("mango_contact_profileimageurl").append(" FROM ")
					.append("mango_contact_tmp");
				// No target column list is given, so values go in by position and both tables must
				// keep the order createContactTable gives them.
				db.execSQL(sql.toString());

				AppLogger.getLogger().info(
					"MangoContactDbOpenHelper: onUpgrade(): " + "5. INSERT INTO t1 SELECT a,b FROM t1_backup; - DONE");

				sql = new StringBuilder();
				sql.append("DROP TABLE ").append("mango_contact_tmp");
				db.execSQL(sql.toString());

				AppLogger.getLogger().info("MangoContactDbOpenHelper: onUpgrade(): " + "6. DROP TABLE t1_backup; - DONE");
			}
			case 3: {
				AppLogger.getLogger().info("MangoContactDbOpenHelper: onUpgrade(): addStateField");
				addStateColumn(db);
			}
			case 4: {
				AppLogger.getLogger().info("MangoContactDbOpenHelper: onUpgrade(): MAN-10597");
			}
		}
	}

	private void addStateColumn(SQLiteDatabase db)
	{
		IoUtils.DbUtils.addColumn(
			db,
			"mango_contact",
			"mango_contact_state INTEGER DEFAULT 0");
	}

	private void createContactTable(SQLiteDatabase db, boolean isTempTable, boolean withState)
	{
		StringBuilder sb;

		if (isTempTable)
		{
			AppLogger.getLogger()
				.info("MangoContactDbOpenHelper: createMangoContactTable(): drop old contact temp table if exists.");
			sb = new StringBuilder();
			// CREATE TABLE IF NOT EXISTS would keep a leftover temp table along with its rows, so
			// it is dropped first and the copy starts empty.
			sb.append("DROP TABLE IF EXISTS ").append("mango_contact_tmp");
			db.execSQL(sb.toString());
		}

		sb = new StringBuilder();

		sb.append("CREATE TABLE IF NOT EXISTS ");
		if (isTempTable)
		{
			sb.append("mango_contact_tmp");
		}
		else
		{
			sb.append("mango_contact");
		}

		sb.append(" (");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		sb.append(", ");
		sb.append("mango_contact_accountid").append(" TEXT UNIQUE NOT NULL");
		sb.append(", ");
		sb.append("mango_contact_username").append(" TEXT UNIQUE NOT NULL");
		sb.append(", ");
		sb.append("mango_contact_firstname").append(" TEXT");
		sb.append(", ");
		sb.append("mango_contact_lastname").append(" TEXT");
		sb.append(", ");
		sb.append("mango_contact_profileimageurl").append(" TEXT");

		if (withState)
		{
			sb.append(", ");
			sb.append("mango_contact_state").append(" INTEGER DEFAULT 0");
		}

		sb.append(")");

		String sql = sb.toString();

		AppLogger.getLogger().info("MangoContactDbOpenHelper: createMangoContactTable(): SQL = " + sql);

		db.execSQL(sql);

		// Only the real table gets the account id and username indexes. Dropping the table during
		// an upgrade removes them, and this call recreates them.
		if (!isTempTable)
		{
			sb = new StringBuilder();
			sb.append("CREATE INDEX IF NOT EXISTS mango_contact_account_id_idx ON ")
				.append("mango_contact").append(" (")
				.append("mango_contact_accountid").append(")");

			db.execSQL(sb.toString());

			sb = new StringBuilder();
			sb.append("CREATE INDEX IF NOT EXISTS mango_contact_username_idx ON ")
				.append("mango_contact").append(" (")
				.append("mango_contact_username").append(")");

			db.execSQL(sb.toString());
		}
	}
}
