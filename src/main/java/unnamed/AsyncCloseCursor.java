package unnamed;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Keeps its database referenced while the cursor is open; close runs off the calling thread and
 * then gives the reference back.
 */
public class AsyncCloseCursor extends CursorWrapper {
    final String name;
    final ReferenceCountedDatabase<?> schema;

    public AsyncCloseCursor(String name, ReferenceCountedDatabase<?> schema, Cursor cursor) {
        super(cursor);
        this.name = name;
        this.schema = schema;
        if (schema != null) {
            schema.acquire();
        }
    }

    @Override
    public void close() {
        new StreamCloseTask(this).execute();
    }

    void superClose() {
        super.close();
    }
}
