package unnamed;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Wraps a cursor of a database the caller has acquired; close runs off the calling thread and
 * then releases that database.
 */
public class AutoCloseCursor extends CursorWrapper {
    final ReferenceCountedDatabase<?> query;

    public AutoCloseCursor(ReferenceCountedDatabase<?> query, Cursor cursor) {
        super(cursor);
        this.query = query;
    }

    @Override
    public void close() {
        new CloseTask(this).execute();
    }

    static void closeInternal(AutoCloseCursor cursor) {
        cursor.getWrappedCursor().close();
    }
}
