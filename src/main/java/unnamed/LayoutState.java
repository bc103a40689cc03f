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
     * True while currentPosition is non-negative and below the value state.Ą() returns.
     */
    public boolean hasMore(RecyclerView.State state) {
        return currentPosition >= 0 && currentPosition < state.Ą();
    }

    public View nextView(RecyclerView.Recycler recycler) {
        // The view is fetched before the step; itemDirection may be negative to walk backwards.
        View view = recycler.ˮ͈(currentPosition);
        currentPosition += itemDirection;
        return view;
    }
}
