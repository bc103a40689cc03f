/*
 * Shares one writable SQLite database among callers by counting references: acquire opens it on
 * first use and increments the count, while release or close decrements it and closes the helper
 * at zero.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReferenceCountedDatabase<E extends ReferenceCountedDatabase<?>>
{
    protected final String dbName;
    protected final SQLiteOpenHelper helper;

    protected SQLiteDatabase database;
    protected int referenceCount;

    protected ReferenceCountedDatabase(String name, SQLiteOpenHelper helper)
    {
        this.dbName = name;
        this.helper = helper;
    }

    public synchronized void release()
    {
        this.referenceCount--;
        // Extra releases are clamped at zero rather than going negative, and the database field is
        // cleared so the next acquire reopens it.
        if (this.referenceCount <= 0)
        {
            this.referenceCount = 0;
            try
            {
                this.helper.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            this.database = null;
        }
    }

    /** Gives back one reference, as release does. */
    public void close()
    {
        release();
    }

    @SuppressWarnings("unchecked")
    public synchronized E acquire()
    {
        // Returns this as the subclass type E, so callers write getInstance().acquire(); each
        // acquire must be paired with one release.
        if (this.database == null)
        {
            this.database = this.helper.getWritableDatabase();
            this.referenceCount = 0;
        }
        this.referenceCount++;
        return (E) this;
    }
}
