/*
 * Cursor for laying out RecyclerView items. hasMore tests the position against the item count, and
 * nextView fetches the view at that position, then steps by itemDirection.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LayoutState {

    public int Ą = 0;
    public int currentPosition;
    public int ȃ;
    public int 鷭;
    public int itemDirection;

    /**
     * True while currentPosition is non-negative and below state.getItemCount().
     */
    public boolean hasMore(RecyclerView.State state) {
        return currentPosition >= 0 && currentPosition < state.getItemCount();
    }

    public View nextView(RecyclerView.Recycler recycler) {
        View view = recycler.getViewForPosition(currentPosition);
        // Example: position 3 with itemDirection -1 returns item 3's view and leaves the position
        // at 2.
        currentPosition += itemDirection;
        return view;
    }
}
