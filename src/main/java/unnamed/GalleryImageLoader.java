package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.app.MangoApplication;

/**
 * Loads local photo files from the Gallery
 */
public class GalleryImageLoader extends BitmapSource {

    /**
     * Use getInstance(); the constructor is private so that all callers share one instance.
     */
    private GalleryImageLoader() {
    }

    private static GalleryImageLoader instance;

    /**
     * These fields are set once, when the class is first loaded, and every decode in this class
     * reads them.
     */
    private static BitmapFactory.Options decodeOptions;
    private static int imageSize;
    private static ScreenResolution screenResolutionBucket;

    static {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = MiscHelpers.ImageKeyHelper.DEFAULT_CONFIG;

        // The resolution bucket is read once at class load. A later change in the bucket has no
        // effect here.
        screenResolutionBucket = MangoApplication.getInstance().getScreenResolutionBucket();
        // Only FULL_HD gets 1024. HD falls to the default of 768, even though loadImage decodes
        // full files for HD too.
        switch (screenResolutionBucket) {
            case FULL_HD:
                imageSize = 1024;
                break;
            default:
                imageSize = 768;
                break;
        }

        AppLogger.getLogger().info("GalleryImageLoader: imageSize: " + imageSize);
    }

    public static GalleryImageLoader getInstance() {
        if (instance == null) {
            instance = new GalleryImageLoader();
        }
        return instance;
    }

    /**
     * Loads a thumbnail-sized Bitmap from the Gallery and rotates it by the orientation in the key.
     */
    @Override
    public Bitmap loadByName(String keyName) {
        // The key must hold a media ID and a rotation. This method always loads the thumbnail,
        // whatever the screen bucket.
        Pair<Long, Integer> pair = MiscHelpers.ImageKeyHelper.parseImageKeyIdRotation(keyName);
        long imageId = pair.first;
        int orientation = pair.second;
        Bitmap source = loadThumbnailBitmap(imageId);
        // A failed thumbnail load returns null and skips rotation.
        return (source != null) ? UIHelper.BitmapUtil.rotateBitmap(source, orientation) : source;
    }


    /**
     * loadImage
     *
     * Loads the requested image depending on the screen resolution of the device: on HD and
     * Full HD screens a higher res version is decoded from the file path, otherwise the
     * thumbnail is loaded by the image ID (see loadByName()).
     */
    public static Bitmap loadImage(String id) {
        Bitmap source = null;
        int orientation;

        // An empty id string is not expected here. The parsers below are given no separate empty
        // check.
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(id), "image id string form should never be empty!");

        // branch depending on the screen resolution of the device
        switch (screenResolutionBucket) {
            // HD and FULL_HD keys must use the path-and-rotation form. Other buckets expect the
            // ID-and-rotation form, so a key only parses for the bucket it was built for.
            case FULL_HD:
            case HD:
                Pair<String, Integer> pair = MiscHelpers.ImageKeyHelper.parseImageKeyPathRotation(id);
                String imagePath = pair.first;
                orientation = pair.second;

                source = loadHigherResBitmapForImagePath(imagePath);
                break;
            default:
                // load up a thumbnail image
                Pair<Long, Integer> idRotation = MiscHelpers.ImageKeyHelper.parseImageKeyIdRotation(id);
                long imageId = idRotation.first;
                orientation = idRotation.second;
                source = loadThumbnailBitmap(imageId);
        }

        return (source != null) ? UIHelper.BitmapUtil.rotateBitmap(source, orientation) : source;
    }


    /**
     * Loads a Bitmap for a given image Media ID.
     */
    private static Bitmap loadThumbnailBitmap(long imageId) {

        // Uses the shared decodeOptions, so thumbnails come out in DEFAULT_CONFIG.
        AppLogger.getLogger().info("GalleryImageLoader: loadThumbnailBitmapForImageId: " + imageId);

        Context context = MangoApplication.getInstance();
        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId,
                MediaStore.Images.Thumbnails.MINI_KIND, decodeOptions);
    }


    /**
     * Loads a higher resolution Bitmap for a given image file path.
     */
    public static Bitmap loadHigherResBitmapForImagePath(String path) {
        AppLogger.getLogger().info("GalleryImageLoader: loadHigherResBitmapForImagePath: " + path);
        // imageSize is used for both width and height. For example, 1024 x 1024 is passed on
        // FULL_HD and 768 x 768 on all other buckets.
        return UIHelper.BitmapUtil.decodeSampledFile(path, imageSize, imageSize, MiscHelpers.ImageKeyHelper.DEFAULT_CONFIG);
    }


    /**
     * Loads a higher resolution Bitmap for a given image Uri.
     */
    public static Bitmap loadHigherResBitmapForUri(Uri uri) {

        AppLogger.getLogger().info("GalleryImageLoader: loadHigherResBitmapForUri: " + uri);

        // Uris that are neither "content" nor "file" are treated as plain file paths
        String scheme = uri.getScheme();
        // A Uri with no scheme has getScheme() null, fails both checks and takes the file-path
        // branch.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) && !ContentResolver.SCHEME_FILE.equals(scheme)) {
            AppLogger.getLogger().info("GalleryImageLoader: loadHigherResBitmapForUri: fallback to load as a file path");
            return loadHigherResBitmapForImagePath(uri.toString());
        }

        Context context = CoreApplication.getCoreInstance().getApplicationContext();
        Bitmap source = UIHelper.BitmapUtil.decodeSampledUri(uri, context.getContentResolver(),
                imageSize, imageSize, MiscHelpers.ImageKeyHelper.DEFAULT_CONFIG);
        // Orientation is read only when the decode succeeded. Otherwise it stays 0 and null is
        // returned.
        int orientation = source != null ? UIHelper.BitmapUtil.readOrientationFromUri(context, uri) : 0;

        return (source != null) ? UIHelper.BitmapUtil.rotateBitmap(source, orientation) : source;
    }

}
