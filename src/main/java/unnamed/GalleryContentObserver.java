/*
 * Reloads the gallery whenever observed content changes; the Handler passed in decides which
 * thread onChange is delivered on.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaGalleryFragment;

public class GalleryContentObserver extends ContentObserver {
	final ToolsAreaGalleryFragment fragment;

	public GalleryContentObserver(ToolsAreaGalleryFragment toolsAreaGalleryFragment, Handler handler) {
		super(handler);
		this.fragment = toolsAreaGalleryFragment;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// restartLoader replaces any loader with id 46 using the fragment's callbacks, and
		// forceLoad starts a fresh load at once.
		this.fragment.getLoaderManager().restartLoader(46, null, ToolsAreaGalleryFragment.getLoaderCallbacks(this.fragment)).forceLoad();
	}
}
