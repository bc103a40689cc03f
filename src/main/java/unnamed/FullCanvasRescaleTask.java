/*
 * FragmentTask bound to a parent fragment whose execute step captures the full canvas fragment's
 * bitmap through FullCanvasInputFragment.captureBitmap. Only that capture happens here.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.galvidex.mango.fragments.creation.canvas.FullCanvasInputFragment;

public class FullCanvasRescaleTask extends FragmentTask {
    final FullCanvasInputFragment fragment;

    public FullCanvasRescaleTask(FullCanvasInputFragment fragment, Fragment parent)
    {
        super(parent);
        this.fragment = fragment;
    }

    @Override
    protected void execute()
    {
        FullCanvasInputFragment.captureBitmap(fragment);
    }
}
