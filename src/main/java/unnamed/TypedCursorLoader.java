package unnamed;

import android.content.Context;
import android.database.Cursor;

/**
 * Loads the logged background restrictions of one identifier, newest first.
 */
public class TypedCursorLoader extends BaseCursorLoader {
    private final int restrictionId;

    public TypedCursorLoader(Context context, int restrictionId) {
        super(context);
        this.restrictionId = restrictionId;
    }

    @Override
    public Cursor loadCursor() {
        return RestrictionRecords.queryById(restrictionId, getContext());
    }
}
