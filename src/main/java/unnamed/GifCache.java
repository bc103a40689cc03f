/*
 * Caches decoded emoji GIFs keyed by path, so they are decoded once and reused. fillCache decodes
 * every given path through the resource catalog, stores the AnimatedImage under that path, and
 * logs the elapsed time and total bitmap memory. fillCacheAsync runs the same fill on a new
 * thread. The ConcurrentHashMap lets getEntry be called while a fill is still in progress; a path
 * not yet loaded returns null.
 */
package unnamed;

import com.galvidex.coreui.app.PingerApplication;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class GifCache {

    private static GifCache instance;
    private Map<String, AnimatedImage> cache;
    /**
     * The flag is only stored and returned here; neither filling nor lookup reads it.
     */
    private boolean enabled;

    private GifCache() {
        cache = new ConcurrentHashMap<String, AnimatedImage>(40);
        enabled = false;
    }

    public static synchronized GifCache getInstance() {
        if (instance == null) {
            instance = new GifCache();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void fillCache(String[] keys) {
        // Memory is counted as row bytes times height for each frame's bitmap. The KB figure uses
        // integer division; for example, 2,500,000 bytes is logged as 2441 KB.
        Checks.require(DebugFlags.enabled && cache.isEmpty(), "The list is not empty");
        long mem = 0;
        long time = System.currentTimeMillis();
        for (String path : keys) {
            GifDecoder decoder = new GifDecoder();
            decoder.load(PingerApplication.getInstance().getResources().openRawResource(
                    ((DrawableResource) ResourceCatalogs.getInstance()
                            .getResource(ResourceCatalogs.ResourceCategory.EMOJIS, path)).getResId()));
            for (GifDecoder.Frame frame: decoder.getFrames()) {
                mem += frame.getBitmap().getRowBytes() * frame.getBitmap().getHeight();
            }
            // A path given twice is decoded twice, and the later image replaces the earlier one.
            cache.put(path, new AnimatedImage(decoder));
        }
        AppLogger.getLogger().info("Gif cache filled in " + (System.currentTimeMillis() - time) + " milliseconds");
        AppLogger.getLogger().info("Memory usage for gif cache is " + mem / 1024 + " KB");
    }

    public void fillCacheAsync(String[] keys) {
        new Thread(new CacheFillTask(this, keys)).start();
    }

    /**
     * Matches only the exact strings that were passed to fillCache, and returns null for any other
     * path.
     */
    public AnimatedImage getEntry(String path) {
        return cache.get(path);
    }

}
