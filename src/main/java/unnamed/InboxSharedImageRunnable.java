/*
 * Runnable that opens canvas creation in the inbox fragment for a shared image URI, then logs a
 * Flurry analytics event for the share.
 */
package unnamed;

import android.net.Uri;

import com.galvidex.mango.activities.Inbox;
import com.galvidex.mango.fragments.MangoInboxFragment;

public class InboxSharedImageRunnable implements Runnable {
    final Inbox inbox;
    final Uri uri;

    public InboxSharedImageRunnable(Inbox inbox, Uri uri) {
        this.inbox = inbox;
        this.uri = uri;
    }

    /**
     * The cast requires the inbox fragment to be a MangoInboxFragment, else it throws
     * ClassCastException before anything is logged.
     */
    @Override
    public void run() {
        ((MangoInboxFragment) Inbox.getInboxFragment(inbox)).openCanvasCreation(uri);
        AnalyticsManager.getInstance().logFlurryEvent("Shared image via POP");
    }
}
