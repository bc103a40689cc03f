package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.app.MangoApplication;

/**
 * Downloads HTTP image and scales it down to a higher res version.
 */
public class HttpScaledImageLoader extends BitmapSource {

    /**
     * Use getInstance(); the constructor is private.
     */
    private HttpScaledImageLoader() {
    }

    private static HttpScaledImageLoader instance;

    private static BitmapFactory.Options decodeOptions;
    private static int imageSize;

    static {
        // Both fields are fixed at class load. FULL_HD gives 1024, and every other bucket gives
        // 768.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = MiscHelpers.ImageKeyHelper.DEFAULT_CONFIG;

        switch (MangoApplication.getInstance().getScreenResolutionBucket()) {
            case FULL_HD:
                imageSize = 1024;
                break;
            default:
                imageSize = 768;
                break;
        }
        AppLogger.getLogger().info("HttpScaledImageLoader: imageSize: " + imageSize);
    }

    public static HttpScaledImageLoader getInstance() {
        if (instance == null) {
            instance = new HttpScaledImageLoader();
        }
        return instance;
    }

    @Override
    public Bitmap loadByName(String keyName) {
        // use the original url
        String orginalUrl = MiscHelpers.ImageKeyHelper.parseUrlKey(keyName).second;
        return HttpImageLoader.getInstance().loadByName(orginalUrl);
    }

    /**
     * For a given Url key, downloads an image and scales it down to a higher res version
     * than a thumbnail.
     */
    public static final Bitmap downloadAndScale(String key) {

        // use the thumbnail url for image download
        String thumbUrl = MiscHelpers.ImageKeyHelper.parseUrlKey(key).first;

        Bitmap thumb = HttpImageLoader.getInstance().loadByName(thumbUrl);
        // A null or zero-height download returns null before any re-encode is tried.
        if (thumb == null || thumb.getHeight() <= 0) {
            return null;
        }

        // Create scaled image object
        Bitmap photo = UIHelper.BitmapUtil.decodeSampledBytes(UIHelper.BitmapUtil.toJpegBytes(thumb), imageSize, imageSize,
                MiscHelpers.ImageKeyHelper.DEFAULT_CONFIG);
        // The decode may return null. In that case nothing is logged and null goes back to the
        // caller.
        if (photo != null) {
            AppLogger.getLogger().info("HttpScaledImageLoader: downloadAndScaleImage(): decoding full size image from " + thumbUrl
                    + ", w=" + photo.getWidth() + ", h=" + photo.getHeight());
        }

        return photo;
    }

}
