/*
 * Queries the MediaStore for every image on external storage, newest first, returning a cursor of
 * row id, file path and orientation. loadCursor overrides the BaseCursorLoader method and reaches
 * the content resolver through the loader's context.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class GalleryCursorLoader extends BaseCursorLoader {
	
	/**
	 * Projection for the query; the cursor's column indexes follow this array's order: id 0, data
	 * 1, orientation 2.
	 */
	public static interface ImageColumns {
		public static final String[] columns = {
				MediaStore.Images.ImageColumns._ID, 
				MediaStore.Images.ImageColumns.DATA, 
				MediaStore.Images.ImageColumns.ORIENTATION
		};
	}

	public GalleryCursorLoader(Context context) {
		super(context);
	}

	@Override
	public Cursor loadCursor() {
		// Null selection and arguments mean no filter, so every image row is returned, sorted by
		// DATE_ADDED descending.
		Cursor galleryC = getContext().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageColumns.columns, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
		AppLogger.getInstance().info("GalleryCursorLoader: Gallery image count: " + galleryC.getCount());
		return galleryC;
	}
}
