/*
 * Supplies shared scaled-bitmap loaders that decode to RGB_565 and never apply rotation. There are
 * two lazily created singletons: one for a size the caller gives, and one square at the large
 * picture dimension. Both are created with resolveFilePathTags set to false.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.pop.messenger.R;

/**
 * Image loader that produces RGB_565 Bitmaps of a given size.
 */
public class SizedImageLoader extends ScaledBitmapLoader {

    @Override
    protected Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.RGB_565;
    }

    @Override
    protected boolean isRotationDisabled() {
        return true;
    }

    protected SizedImageLoader(int w, int h, boolean resolveFilePathTags) {
        super(w, h, resolveFilePathTags);
    }

    private static SizedImageLoader sizedInstance;

    /**
     * The first call fixes the size; later calls with a different w and h still get that first
     * instance.
     */
    public static synchronized BitmapSource getInstance(int w, int h) {
        if (sizedInstance == null) {
            sizedInstance = new SizedImageLoader(w, h, false);
        }
        return sizedInstance;
    }

    private static SizedImageLoader largeInstance;

    /**
     * @return instance of image loader for large pictures
     */
    public static synchronized BitmapSource getLargeInstance(Context context) {
        if (largeInstance == null) {
            // The dimension resource is read once, in pixels, on the first call.
            int size = context.getResources().getDimensionPixelSize(R.dimen.picture_size_large);
            largeInstance = new SizedImageLoader(size, size, false);
        }
        return largeInstance;
    }

}
