package unnamed;

import com.galvidex.coreui.fragment.CoreInboxFragment;

/**
 * Redraws the inbox list, whose footer holds the more-apps button, after its badge state changed.
 */
public class MoreAppsRunnable implements Runnable {
    final CoreInboxFragment fragment;

    public MoreAppsRunnable(CoreInboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
