/*
 * When run, selects the owner task's image in that task's outer image search fragment.
 */
package unnamed;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaImageSearchFragment;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaImageSearchFragment.ImageDisplayTask;

public class ImageSearchRunnable implements Runnable {
	final ImageDisplayTask owner;

	public ImageSearchRunnable(ImageDisplayTask imageDisplayTask) {
		this.owner = imageDisplayTask;
	}

	@Override
	public void run() {
		// ForcedCategoryKey gets a null first argument and a flag that is true only when the image
		// is a CategoryEntry.
		ToolsAreaImageSearchFragment.selectImage(ImageDisplayTask.outerFragment(this.owner), ImageDisplayTask.getImage(this.owner), new ForcedCategoryKey(null, ImageDisplayTask.getImage(this.owner) instanceof CategoryEntry));
	}
}
