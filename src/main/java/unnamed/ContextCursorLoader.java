/*
 * Each load calls RestrictionRecords.queryAll with the loader's context and returns that cursor
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

/**
 * Loads all logged background restrictions.
 */
public class ContextCursorLoader extends BaseCursorLoader {
    public ContextCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadCursor() {
        return RestrictionRecords.queryAll(getContext());
    }
}
