/*
 * Tells the inbox fragment's adapter that its rows changed, and does nothing while that adapter is
 * still null.
 */
package unnamed;

import com.galvidex.coreui.fragment.CoreInboxFragment;

/**
 * Redraws the inbox rows.
 */
public class RefreshListRunnable implements Runnable {
    final CoreInboxFragment fragment;

    public RefreshListRunnable(CoreInboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
