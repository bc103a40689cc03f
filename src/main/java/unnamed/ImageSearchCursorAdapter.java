/*
 * Cursor adapter for an image grid. New rows are GalleryImageGridViewItem views, and binding
 * builds an image key from the current cursor row and hands it to the item view. getItem returns
 * the cursor as positioned by the base adapter.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.mango.views.GalleryImageGridViewItem;
import com.galvidex.mango.views.ImageSearchGridViewItem;

public class ImageSearchCursorAdapter extends BaseCursorAdapter {
    public ImageSearchCursorAdapter(Context context, Cursor cursor)
    {
        super(context, cursor, false);
    }

    @Override
    public Object getItem(int position)
    {
        return getCursor(position);
    }

    public Cursor getCursor(int position)
    {
        return (Cursor)super.getItem(position);
    }

    @Override
    public void bindView(View itemView, Context context, Cursor cursor)
    {
        // Column order matters: column 0 is read as a long, column 2 as an int and column 1 as a
        // string.
        String key = MiscHelpers.ImageKeyHelper.buildImageKey(cursor.getLong(0), cursor.getInt(2), cursor.getString(1));
        ((ImageSearchGridViewItem) itemView).setImage(key);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return new GalleryImageGridViewItem(context);
    }
}
