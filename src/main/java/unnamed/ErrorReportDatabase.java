/*
 * Singleton store for error reports kept as JSON text with timestamps, offering insert, a full
 * query ordered oldest first, and pruning by age or by count.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvidex.core.app.CoreApplication;

public class ErrorReportDatabase extends AsyncOperations<ErrorReportDatabase> {
    private static volatile ErrorReportDatabase INSTANCE;

    private ErrorReportDatabase(Context context) {
        super("error_report.db", new ErrorReportDbHelper(context));
    }

    /**
     * Double-checked locking on the volatile field builds the instance only once from the
     * application context, even when several threads call this first at the same time.
     */
    public static ErrorReportDatabase getInstance() {
        if (INSTANCE == null) {
            synchronized (ErrorReportDatabase.class) {
                if (INSTANCE == null) {
                    Context context = CoreApplication.getCoreInstance().getApplicationContext();
                    Checks.require(DebugFlags.enabled && context != null, "application context cannot be null!");
                    INSTANCE = new ErrorReportDatabase(context);
                }
            }
        }
        return INSTANCE;
    }

    public void deleteOlderThan(long timeLine) {
        String[] args = {Long.toString(timeLine)};
        // The bound is inclusive: a report stamped exactly at timeLine is deleted as well.
        database.delete("error_report", "timestamp <= ?", args);
    }

    public void insert(ErrorReport report) {
        ContentValues values = new ContentValues();
        values.put("data", report.toJson().toString());
        values.put("timestamp", report.getTimestamp());
        database.insert("error_report", null, values);
    }

    public Cursor queryAll() {
        String[] columns = {"_id", "data", "timestamp"};
        return database.query("error_report", columns, null, null, null, null, "timestamp ASC ");
    }

    public void trimToSize(int entryCount) {
        // Keeps only the entryCount newest reports: with five rows and entryCount 3, the subquery
        // returns the three latest ids and the two oldest rows are deleted; entryCount 0 deletes
        // every row.
        String query = "SELECT _id FROM error_report ORDER BY timestamp DESC  LIMIT " + entryCount;
        database.execSQL(String.format("DELETE FROM error_report WHERE _id NOT IN (%s)", query));
    }
}
