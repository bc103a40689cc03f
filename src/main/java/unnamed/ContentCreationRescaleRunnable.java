/*
 * Runnable that logs a rescale attempt and then runs the fragment's static refreshComposingHeight.
 * The log line is written on every run, before the height refresh starts.
 */
package unnamed;

import com.galvidex.mango.fragments.creation.ContentCreationFragment;

public class ContentCreationRescaleRunnable implements Runnable {
    final ContentCreationFragment fragment;

    public ContentCreationRescaleRunnable(ContentCreationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        AppLogger.getLogger().info("ContentCreationFragment: attempting to rescale the fragment");
        ContentCreationFragment.refreshComposingHeight(fragment);
    }
}
