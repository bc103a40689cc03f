/*
 * Hides the action bar's indeterminate progress spinner of the fragment's activity when run.
 */
package unnamed;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galvidex.coreui.fragment.CoreInboxFragment;

/**
 * Hides the inbox's progress spinner in the action bar.
 */
public class HideRunnable implements Runnable {
    final CoreInboxFragment fragment;

    public HideRunnable(CoreInboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        SherlockFragmentActivity activity = fragment.getSherlockActivity();
        // The call is skipped when the fragment currently has no activity.
        if (activity != null) {
            activity.setSupportProgressBarIndeterminateVisibility(false);
        }
    }
}
