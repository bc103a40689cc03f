package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvidex.mango.views.EnhancedBingGridViewItem;
import com.pop.messenger.R;

import java.util.List;

/**
 * Adapter that shows image results in a grid, with an optional
 * header item at the top.
 *
 */
public class MediaGridAdapter extends BaseAdapter {

    /**
     * Container for all the entries we want to load
     */
    private List<ImageSearchResult> items;

    /**
     * Local copy of the context object
     */
    private Context context;

    /**
     * Are we currently displaying the header
     */
    private boolean headerVisible;


    /**
     * Default constructor.
     */
    public MediaGridAdapter(Context context, List<ImageSearchResult> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Add items to the current entries
     * @param items	The entries to add; ones already present are skipped.
     */
    public void addItems(List<ImageSearchResult> items) {
        // contains compares with equals over the whole list, so each item costs a linear scan; no
        // change notification is sent here.
        for (ImageSearchResult item : items) {
            if (!this.items.contains(item)) {
                this.items.add(item);
            }
        }
    }

    public void clear() {
        items.clear();
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {

        // The header adds one row ahead of the items: 10 results with the header shown give 11
        // rows.
        return headerVisible ? items.size() + 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 is the header row only; every result is type 1, matching the two types reported
     * above.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerVisible && position == 0) {
            return 0;
        }

        return 1;
    }

    /**
     * With the header shown, position 0 is the header and yields null, and position 3 maps to
     * items index 2.
     */
    public ImageSearchResult getItemAt(int position) {
        if (headerVisible) {
            if (position == 0) {
                return null;
            } else {
                return items.get(position-1);
            }
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        long ret;

        // The header gets id -1; an item's id is its index in items, so it is the same whether or
        // not the header shows.
        if (headerVisible) {
            if (position == 0) {
                ret = -1;
            } else {
                ret = position-1;
            }
        } else {
            ret = position;
        }

        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ImageSearchResult item = getItemAt(position);

        if (convertView == null) {
            view = new EnhancedBingGridViewItem(context);
        }

        EnhancedBingGridViewItem gridItemView = (EnhancedBingGridViewItem)view;
        // A recycled view can carry the header's gray, so the background is reset before either
        // branch.
        gridItemView.setBackgroundColor(Color.TRANSPARENT);
        if (getItemViewType(position) == 0) {
            //header
            gridItemView.setBackgroundColor(context.getResources().getColor(R.color.gray_default_light));
            gridItemView.setImageResource(R.drawable.arrow_left, true);
            // Returns before item is used, since item is null for the header.
            return view;
        }

        String imageKey;
        boolean rounded;

        // Category entries use a thumbnail file path key and are drawn rounded; other results are
        // keyed by media and thumbnail URL.
        if (item instanceof CategoryEntry) {
            String filePath = MiscHelpers.ImageKeyHelper.getThumbnailFilePath(item.getThumbMediaUrl(), false);
            imageKey = MiscHelpers.ImageKeyHelper.buildFilePathKey(filePath, item.getThumbMediaUrl());
            rounded = true;
        } else {
            imageKey = MiscHelpers.ImageKeyHelper.buildUrlKey(item.getMediaUrl(), item.getThumbMediaUrl());
            rounded = false;
        }

        gridItemView.setImage(imageKey, rounded);
        return view;
    }

    /**
     * Show/Hide the header item at the top of the list
     *
     * @param visible	<code>true</code> to show the header.
     */
    public void setHeaderVisible(boolean visible) {
        // Positions shift by one when this flips, so the list is told to rebind.
        headerVisible = visible;
        this.notifyDataSetChanged();
    }
}
