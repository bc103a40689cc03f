/*
 * SQLite open helper for one database file holding a single error report table. The table is
 * created on first open with an auto-increment id, a non-null text data column and a non-null
 * integer timestamp.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ErrorReportDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "error_report.db";
    /**
     * onUpgrade is empty, so raising this version number would leave the existing table's schema
     * unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    public ErrorReportDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createErrorReportTable(sqLiteDatabase);
    }

    private static void createErrorReportTable(SQLiteDatabase sqLiteDatabase) {
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS makes the statement do nothing when the table is already present.
        String createSql = sb.append("CREATE TABLE IF NOT EXISTS ").append("error_report").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(", ")
                .append("data").append(" TEXT NOT NULL ").append(", ")
                .append("timestamp").append(" INTEGER NOT NULL").append(")")
                .toString();
        sqLiteDatabase.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int from, int to) {
        // No upgrade steps
    }
}
