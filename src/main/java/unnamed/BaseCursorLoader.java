/*
 * Runs the subclass's loadCursor on the loader's background thread and hands the cursor to the
 * loader framework. It keeps one cached cursor, so a restart redelivers it without a new query.
 * deliverCursor is the path every result takes: it swaps the cached cursor and closes the one it
 * replaces, and onReset closes the cache and clears it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads the cursor of loadCursor in the background and keeps the last one for the next start.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseCursorLoader extends AsyncTaskLoader {
    private Cursor cursor;

    public BaseCursorLoader(Context context) {
        super(context);
    }

    public abstract Cursor loadCursor();

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public void deliverResult(Object data) {
        deliverCursor((Cursor) data);
    }

    /** A cursor that arrives after reset is closed instead of delivered. */
    @SuppressWarnings("unchecked")
    public void deliverCursor(Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The old cursor is closed only after the new one has been passed on, so the receiver
        // already holds the new cursor when the old one goes away. Closing is skipped when
        // onStartLoading redelivers the same cursor.
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverCursor(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
