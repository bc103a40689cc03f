/*
 * Keeps one process-wide holder for up to three image caches, one for each size class, and gives
 * each cache its own folder under external storage. initialize must run before getInstance returns
 * anything but null, and it fixes the package name and placeholder PNG that every cache shares.
 * initCache then builds each size once, and getCache hands that cache out, throwing if that size
 * was never built. clearAll empties only the memory side of whichever caches exist.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import java.io.ByteArrayOutputStream;

public class CacheManager {
    /**
     * Read once when the class loads; every disk cache folder is built under this path.
     */
    public static final String externalDir = Environment.getExternalStorageDirectory().getPath();
    private ImageCache largeCache;
    private ImageCache mediumCache;
    private ImageCache smallCache;
    private byte[] placeholderBytes;
    private String packageName;
    private int tagKey;

    public static CacheManager instance;

    public enum CacheSize {
        LARGE, MEDIUM, SMALL
    }

    private CacheManager(String packageName, byte[] placeholder, int tagKey) {
        this.packageName = packageName;
        this.placeholderBytes = placeholder;
        this.tagKey = tagKey;
    }

    /**
     * Only the first call builds the instance; later calls return it unchanged and ignore their
     * arguments. tagKey is decoded as the placeholder drawable resource and is also handed to
     * every ImageCache, which uses it as the view tag key for its job holder.
     */
    public static CacheManager initialize(Context context, int tagKey) {
        if (instance == null) {
            instance = new CacheManager(context.getPackageName(), drawableToPng(tagKey, context), tagKey);
        }
        return instance;
    }

    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * A blockCount of 0 or a memCacheSize of 0 makes ImageCache skip that layer. The folder ends
     * in the enum name, so SMALL gives <external>/Android/data/<package>/files/SMALL/.
     */
    public void initCache(CacheSize cacheSize, int blockCount, int blockSize, int memCacheSize) {
        switch (cacheSize) {
            case LARGE:
                if (largeCache != null)
                    throw new RuntimeException("Already initialized!");
                largeCache = new ImageCache(blockCount, blockSize, externalDir + "/Android/data/" + packageName +
                        "/files/" + cacheSize.toString() + "/", placeholderBytes, tagKey, memCacheSize);

                return;
        case MEDIUM:
            if (mediumCache != null)
                throw new RuntimeException("Already initialized!");
            mediumCache = new ImageCache(blockCount, blockSize, externalDir + "/Android/data/" + packageName +
                            "/files/" + cacheSize.toString() + "/", placeholderBytes, tagKey, memCacheSize);

            return;
        case SMALL:
            if (smallCache != null)
                throw new RuntimeException("Already initialized!");
            smallCache = new ImageCache(blockCount, blockSize, externalDir + "/Android/data/" + packageName +
                            "/files/" + cacheSize.toString() + "/", placeholderBytes, tagKey, memCacheSize);
            return;
        }
        // Reached only if no case returns, but every enum constant returns above, and a null size
        // fails at the switch itself.
        throw new RuntimeException("Initializing an unknown type of cache");
    }

    public ImageCache getCache(CacheSize cacheSize) {
        switch (cacheSize) {
            case LARGE:
                if (largeCache == null) {
                    throw new RuntimeException("You must first initialize the cache!");
                }
                return largeCache;

            case MEDIUM:
                if (mediumCache == null) {
                    throw new RuntimeException("You must first initialize the cache!");
                }
                return mediumCache;

            case SMALL:
                if (smallCache == null) {
                    throw new RuntimeException("You must first initialize the cache!");
                }
                return smallCache;
        }
        throw new RuntimeException("Initializing an unknown type of cache");
    }

    /**
     * The resource must resolve to a BitmapDrawable or the cast throws; the quality of 100 is
     * ignored for lossless PNG.
     */
    private static byte[] drawableToPng(int placeholder, Context context) {
        Bitmap _bitmap = ((BitmapDrawable)context.getResources().getDrawable(placeholder)).getBitmap();

        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        _bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
        return blob.toByteArray();
    }

    /**
     * Disk files stay in place, so images can still be read back from disk after this.
     */
    public void clearAll () {
        if (largeCache != null)
            largeCache.clearMemory();
        if (mediumCache != null)
            mediumCache.clearMemory();
        if (smallCache != null)
            smallCache.clearMemory();
    }
}
