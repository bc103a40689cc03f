package unnamed;

import android.graphics.Bitmap;
import android.util.Pair;

/**
 * Loads a high res Gallery photo from the provided local file path and, if unsuccessful, tries to download
 * by the http url key.
 */
public class FallbackImageLoader extends BitmapSource {

    private static FallbackImageLoader instance;

    private FallbackImageLoader() {
    }

    public static FallbackImageLoader getInstance() {
        if (instance == null) {
            instance = new FallbackImageLoader();
        }
        return instance;
    }

    @Override
    public Bitmap loadByName(String keyName) {
        // The key holds a local file path first and an HTTP URL second.
        Pair<String, String> pair = MiscHelpers.ImageKeyHelper.parseFilePathKey(keyName);
        String fileName = pair.first;
        String httpUrl = pair.second;
        // The local file is always tried first, at GalleryImageLoader's imageSize. The network is
        // used only when that returns null.
        Bitmap bitmap = GalleryImageLoader.loadHigherResBitmapForImagePath(fileName);
        if (bitmap == null) {
            bitmap = HttpImageLoader.getInstance().loadByName(httpUrl);
        }
        return bitmap;
    }
}
