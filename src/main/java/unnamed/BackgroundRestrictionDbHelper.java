/*
 * Opens a SQLite database file and, the first time the file is created, builds one table of
 * restriction rows. Each row has an autoincrement key, an integer identifier, name and metadata
 * text, and an integer timestamp.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BackgroundRestrictionDbHelper extends SQLiteOpenHelper {

    public static String DB_NAME = "background_restriction.db";

    public BackgroundRestrictionDbHelper(Context context) {
        // Passes schema version 1 and a null cursor factory. onUpgrade is only reached if that
        // number rises, and its body is empty, so an existing table is left as it is.
        super(context, DB_NAME, null, 1);
    }

    private static void createTable(SQLiteDatabase db ) {

        final String backRestrictionTable   = "background_restriction";

        final String identifierCol          = "restriction_identifier";
        final String nameCol                = "restriction_name";
        final String metadataCol            = "restriction_meta_data";
        final String timestampCol           = "restriction_timestamp";
        final String key                    = "_id";

        StringBuilder tableBuilder = new StringBuilder();

        // Uses CREATE TABLE IF NOT EXISTS, so running it against a database that already has the
        // table changes nothing.
        tableBuilder.append("CREATE TABLE IF NOT EXISTS ").append(backRestrictionTable).append(" ")
                .append("(")
                .append(key).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(", ")
                .append(identifierCol).append (" INTEGER").append(", ")
                .append(nameCol).append(" TEXT").append(", ")
                .append(metadataCol).append(" TEXT").append(", ")
                .append(timestampCol).append(" INTEGER")
                .append(")");

        db.execSQL(tableBuilder.toString());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper calls this once, when the database file is first created, so the table
        // exists before any query runs.
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
