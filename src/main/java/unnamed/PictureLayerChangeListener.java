/*
 * Updates canvas controls after a layer change: the trash icon is refreshed from a captured bitmap
 * or hidden, then the font picker is hidden.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galvidex.mango.fragments.creation.canvas.FullCanvasInputFragment;

public class PictureLayerChangeListener extends FragmentTask {
	final FullCanvasInputFragment canvasFragment;

	public PictureLayerChangeListener(FullCanvasInputFragment owner, Fragment contextByType) {
		super(contextByType);
		this.canvasFragment = owner;
	}

	@Override
	public void execute() {
		AppLogger.getLogger().info("FullCanvasInputFragment: the picture or video layer has changed!");
		boolean mediaLayers = FullCanvasInputFragment.checkMediaLayers(this.canvasFragment);
		// The bitmap is captured even when there are no media layers.
		Bitmap bitmap = FullCanvasInputFragment.captureBitmap(this.canvasFragment);
		// Both checks must pass; a null capture hides the icon even when media layers exist.
		if (mediaLayers && bitmap != null) {
			FullCanvasInputFragment.refreshTrashIcon(this.canvasFragment, bitmap);
		} else {
			FullCanvasInputFragment.getTrashIcon(this.canvasFragment).setVisibility(View.INVISIBLE);
		}

        this.canvasFragment.hideFontPicker();
	}
}
