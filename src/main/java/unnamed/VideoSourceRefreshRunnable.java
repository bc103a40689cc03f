package unnamed;

import com.galvidex.mango.fragments.creation.ContentCreationFragment;

/**
 * After the video layer gets a new source, regenerates the preview frame in a new
 * PreviewFrameTask.
 */
public class VideoSourceRefreshRunnable implements Runnable {
    final ContentCreationFragment fragment;

    public VideoSourceRefreshRunnable(ContentCreationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        AppLogger.getLogger().info("ContentCreationFragment: video layer has new source. Regenerate preview frame.");
        fragment.new PreviewFrameTask().execute(new Void[0]);
    }
}
