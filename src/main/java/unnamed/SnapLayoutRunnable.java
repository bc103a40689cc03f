package unnamed;

import com.android.snaplistview.SnappingListView;

/**
 * Lays the list out again once its snap scroll has started.
 */
public class SnapLayoutRunnable implements Runnable {
    final SnappingListView.SnapRunnable snap;

    public SnapLayoutRunnable(SnappingListView.SnapRunnable snap) {
        this.snap = snap;
    }

    @Override
    public void run() {
        snap.listView.requestLayout();
    }
}
