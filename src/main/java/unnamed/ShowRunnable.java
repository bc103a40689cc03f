/*
 * The host activity is looked up when run is called rather than at construction, so the runnable
 * acts on whatever activity the fragment is attached to at that moment.
 */
package unnamed;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galvidex.coreui.fragment.CoreInboxFragment;

/**
 * Shows the inbox's progress spinner in the action bar.
 */
public class ShowRunnable implements Runnable {
    final CoreInboxFragment fragment;

    public ShowRunnable(CoreInboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        SherlockFragmentActivity activity = fragment.getSherlockActivity();
        // getSherlockActivity gives null once the fragment is detached; in that case the spinner
        // is left as it is.
        if (activity != null) {
            activity.setSupportProgressBarIndeterminateVisibility(true);
        }
    }
}
