/*
 * Keeps background restrictions in a reference-counted SQLite database behind one shared instance.
 * Callers add rows with insertRestriction. They read them back either grouped per identifier with
 * a count, or as the full list for one identifier, newest first. clearRestrictions deletes every
 * row and drops the shared instance.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class BackgroundRestrictionStore extends ReferenceCountedDatabase {

    private static volatile BackgroundRestrictionStore instance;

    private BackgroundRestrictionStore(Context context) {
        super(BackgroundRestrictionDbHelper.DB_NAME, new BackgroundRestrictionDbHelper(context));
    }

    /**
     * Double-checked locking. The volatile field lets the unlocked first read see a fully built
     * store, and the second read under the lock stops two threads from each creating one. After
     * the first call, the context argument is ignored.
     */
    public static BackgroundRestrictionStore getInstance(Context context) {
        BackgroundRestrictionStore result = instance;
        if (result == null) {
            synchronized (BackgroundRestrictionStore.class) {
                result = instance;
                if (result == null) {
                    result = new BackgroundRestrictionStore(context);
                    instance = result;
                }
            }
        }
        return result;
    }

    public void insertRestriction(MediaRecord record) {
        ContentValues values = new ContentValues();
        values.put("restriction_identifier", record.getIdentifier());
        values.put("restriction_name", record.getRestrictionName());
        values.put("restriction_meta_data", record.getMetaData());
        values.put("restriction_timestamp", record.getTimestamp());
        database.insert("background_restriction", null, values);
    }

    /**
     * Gives one row per restriction_identifier, with count holding the number of stored rows for
     * it, largest count first.
     */
    public Cursor queryRestrictionCounts() {
        final String query = "SELECT _id, restriction_identifier, restriction_name, restriction_meta_data," +
                " restriction_timestamp, COUNT(*) AS count FROM background_restriction GROUP BY " +
                "restriction_identifier ORDER BY count DESC";
        return database.rawQuery(query, null);
    }

    public Cursor queryRestrictionsByIdentifier(int id) {
        String query = "SELECT _id, restriction_identifier, restriction_name, restriction_meta_data, " +
                "restriction_timestamp FROM background_restriction WHERE restriction_identifier=" + id + " " +
                "ORDER BY restriction_timestamp DESC";
        return database.rawQuery(query, null);
    }

    public void clearRestrictions() {
        database.delete("background_restriction", null, null);
        // Clearing the field makes the next getInstance call build a new store and helper.
        instance = null;
    }
}
