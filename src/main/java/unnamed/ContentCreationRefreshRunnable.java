/*
 * Wraps a single call to the fragment's updateOverlayHeight so that the call can be posted and run
 * later.
 */
package unnamed;

import com.galvidex.mango.fragments.creation.ContentCreationFragment;

public class ContentCreationRefreshRunnable implements Runnable {
    final ContentCreationFragment fragment;

    public ContentCreationRefreshRunnable(ContentCreationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.updateOverlayHeight();
    }
}
