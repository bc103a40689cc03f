/*
 * Runnable that shows the font-control container. It shows the camera-preview container only
 * outside full-pop mode, and that mode is read when the runnable runs, not when it is built.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.fragments.creation.ContentCreationFragment;

public class ContentCreationShowRunnable implements Runnable {
    final ContentCreationFragment fragment;

    public ContentCreationShowRunnable(ContentCreationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        ContentCreationFragment.getFontControlContainer(fragment).setVisibility(View.VISIBLE);
        ContentCreationFragment.getCameraPreviewContainer(fragment).setVisibility(fragment.isFullPopMode() ? View.GONE : View.VISIBLE);
    }
}
