/*
 * Runnable that hides the fragment's font-control and camera-preview containers with GONE, so they
 * stop taking layout space. ContentCreationShowRunnable makes them visible again.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.fragments.creation.ContentCreationFragment;

public class ContentCreationHideRunnable implements Runnable {
    final ContentCreationFragment fragment;

    public ContentCreationHideRunnable(ContentCreationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        ContentCreationFragment.getFontControlContainer(fragment).setVisibility(View.GONE);
        ContentCreationFragment.getCameraPreviewContainer(fragment).setVisibility(View.GONE);
    }
}
