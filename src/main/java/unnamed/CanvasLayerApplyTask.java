/*
 * Captures a layer, a visibility flag and a target canvas fragment at construction; nothing is
 * read or changed until execute runs.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.galvidex.mango.fragments.creation.canvas.FullCanvasInputFragment;

/**
 * Applies the stored layer and visibility through onResult; the third argument is
 * always true.
 */
public class CanvasLayerApplyTask extends FragmentTask {
    final Song layer;
    final boolean visible;
    final FullCanvasInputFragment canvasFragment;

    public CanvasLayerApplyTask(FullCanvasInputFragment owner, Fragment contextByType, Song customLayer, boolean visible) {
        // contextByType goes only to the FragmentTask base, while owner is the fragment whose
        // onResult receives the values, so the two may differ.
        super(contextByType);
        this.canvasFragment = owner;
        this.layer = customLayer;
        this.visible = visible;
    }

    @Override
    protected void execute() {
        this.canvasFragment.onResult(this.layer, this.visible, true);
    }
}
