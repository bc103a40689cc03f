/*
 * List adapter over a fixed list of font types that draws each row with a FontListItemView.
 * getItem and getView both read through getEntry. Item ids are simply positions, so a reordered
 * list gives rows new ids.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvidex.mango.views.FontListItemView;

import java.util.List;

public class FontListAdapter extends BaseAdapter {
    private List<FontManager2.FontType> entries;
    private Context context;

    public FontListAdapter(Context context, List<FontManager2.FontType> entries)
    {
        this.entries = entries;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return entries.size();
    }

    @Override
    public Object getItem(int index)
    {
        return getEntry(index);
    }

    @Override
    public long getItemId(int position)
    {
        return (long) position;
    }

    public FontManager2.FontType getEntry(int index)
    {
        return entries.get(index);
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent)
    {
        // Recycled row views are reused and only get a new font. Any recycled view must be a
        // FontListItemView for the cast below to work.
        if (itemView == null) {
            itemView = new FontListItemView(context);
        }
        ((FontListItemView) itemView).setFont(getEntry(position));
        return itemView;
    }
}
