package unnamed;

import com.android.snaplistview.SnappingListView;

/**
 * Runs after a snap scroll should have ended: when the list is snapped at the position (or was
 * already at the top) the snap listener is told; otherwise isViewSnapped has started a resnap.
 */
public class SnapCheckRunnable implements Runnable {
    final SnappingListView.SnapRunnable snap;
    final boolean scrolledToTop;

    public SnapCheckRunnable(SnappingListView.SnapRunnable snap, boolean scrolledToTop) {
        this.snap = snap;
        this.scrolledToTop = scrolledToTop;
    }

    @Override
    public void run() {
        SnappingListView listView = snap.listView;
        listView.postSnapRunnable = null;
        int position = SnappingListView.SnapRunnable.getPosition(snap);
        if (scrolledToTop || SnappingListView.isViewSnapped(listView, position)) {
            SnappingListView.SnapListener listener = SnappingListView.getSnapListener(listView);
            if (listener != null) {
                listener.onSnap(position);
            }
        }
    }
}
