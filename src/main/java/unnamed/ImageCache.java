package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

/**
 * Loads images into ImageViews through ImageWorkerTask, backed by an optional memory cache and an
 * optional disk cache.
 */
public class ImageCache implements ImageWorkerCache
{
    /**
     * Held weakly so the view's tag does not keep a finished task alive.
     */
    static class JobHolder {
        private final WeakReference<ImageWorkerTask> job;

        public JobHolder(ImageWorkerTask job) {
            this.job = new WeakReference<ImageWorkerTask>(job);
        }

        public ImageWorkerTask getJob() {
            return job.get();
        }

    }



    private final Cache memoryCache;
    private final Cache diskCache;
    private final int tagKey;

    public ImageCache(int _blockCount, int _blockSize, String _cacheDir,
						byte [] _default, int tagKey, int _memoryCache)
	{
	    // A block count of zero disables the disk cache, and a memory size of zero disables the
	    // memory cache. The contains and store methods then return false or do nothing.
	    if (_blockCount != 0)
            diskCache = new ExternalCache(_blockCount, _blockSize, _cacheDir, _default);
	    else
            diskCache = null;

        if (_memoryCache != 0) {
            memoryCache = new MemoryCache(_memoryCache);
        }
        else {
            memoryCache = null;
        }

        this.tagKey = tagKey;
	}

	/**
	 *
	 * Display the image on the ImageView view.
	 *
	 * @param source The BitmapSource to use for reading the image from the source
	 * @param _name A unique name for the source. It is a unique identifier for the content so that if it finds it in the
	 *              cache it won't attempt to download it.
	 * @param view The imageview to display the image
	 * @param _default The default resource passed to the loading task
	 */
	public void load(BitmapSource source, String _name, ImageView view, int _default) {
        // Uses defaults: no key provider or progress bar, JPEG, any cache type, and no key
        // stripping, animation or memory keeping.
        startLoading(source,_name,null,view,_default,null,Bitmap.CompressFormat.JPEG, Cache.CacheType.TYPE_ANY,false,false,false);
	}

    /**
     *
     * Prepares the loading task for the view and starts it.
     * @param bitmapSource
     * @param name
     * @param keyProvider only used when name is null, to obtain the key
     * @param view
     * @param _defaultResource
     * @param progressBar can be null
     * @param compressFormat
     */
    private void startLoading(BitmapSource bitmapSource, String name, KeyProvider keyProvider, ImageView view, int _defaultResource, ProgressBar progressBar, Bitmap.CompressFormat compressFormat, Cache.CacheType cacheType, boolean stripKey, boolean animation, boolean _keepInMemoryCache)
    {
        // A view whose plain tag is already set is skipped. Its tag must be cleared before it can
        // load again.
        if (view.getTag() == null) { // Only continue if the view has no tag yet
            if (name == null && keyProvider != null) {
                // No name given, get the key from the key provider.
                name = keyProvider.getKey();
            }
            // With stripKey the tag holds the generated key, not the raw name. shouldStartLoad
            // compares against that tag.
            if (stripKey) {
                view.setTag(EncodingUtils.sha1Hex(name));
            } else {
                view.setTag(name);
            }

            DebugLog.debug("ImageCache","startLoading " + name);

            if (shouldStartLoad(view.getTag(),view)) {
                // Create the task that loads the image and then displays it.
                ImageWorkerTask workerTask = new ImageWorkerTask(bitmapSource, view, _defaultResource, keyProvider, this, progressBar, compressFormat, cacheType, stripKey, animation, _keepInMemoryCache);
                // And put it as the tag (weakly referenced) so future calls can find it and cancel it when needed.
                JobHolder holder = new JobHolder(workerTask);
                // Stored under tagKey, a slot separate from the plain tag used for the key.
                view.setTag(tagKey,holder);
                // The task receives the raw name even when the tag holds a stripped key.
                workerTask.execute(new String[]{name});
            }
        }
    }

    /**
     * Check if another job is already associated with he supplied imageView. If so,
     * cancel it's current task to start the new one.
     * @param _key the key of the content to load
     * @param view the imageView hosting the download
     * @return false if the current job already loads the same key
     */
    public boolean shouldStartLoad(Object _key, ImageView view) {
        ImageWorkerTask oldTask = getJobForView(view);

        if (oldTask != null) {
            Object oldKey = oldTask.getKey();

            // An old task without a key is always cancelled. Only an equal key keeps it running.
            if (oldKey == null || !oldKey.equals(_key)) {
                DebugLog.debug("ImageCache","Canceling job: " + oldKey + " " + _key);
                oldTask.cancel(true);
            } else {
                return false;
            }
        }
        DebugLog.debug("ImageCache","New ImageView");

        return true;
    }

    /**
     * Return the currently active job, or null if there is none.
     * @param view
     * @return
     */
    private ImageWorkerTask getJobForView(ImageView view) {
        if (view != null) {
            Object value = view.getTag(tagKey);

            if (value instanceof JobHolder) {
                return ((JobHolder)value).getJob();
            }
        }
        return null;
    }

    // Loader implementation tasks/methods

    @Override
    public void putBytes(byte [] bytes, String name) {
        if(diskCache != null)
        {
            // Existing disk entries are never overwritten.
            if(!diskCache.contains(name))
            {
                diskCache.putBytes(bytes,name);
            }
        }
    }
    @Override
    public void putBitmap(Bitmap bitmap, String name)
    {
        if (memoryCache != null)
            memoryCache.putBitmap(bitmap,name);
    }
    @Override
    public boolean containsOnDisk(String name)
    {
        if(diskCache != null)
        {
            return	diskCache.contains(name);
        }
        else
        {
            return false;
        }
    }
    @Override
    public boolean contains(String name)
    {
        if(memoryCache != null)
            return memoryCache.contains(name);
        else return false;
    }

    @Override
    public byte[] getBytes(String name)
    {
        // Requires a disk cache. Callers check containsOnDisk first, because a missing item throws.
        if(diskCache.contains(name))
            return diskCache.getBytes(name);
        else throw new RuntimeException("The item is not in the external cache!");
    }

    @Override
    public Bitmap getBitmap(String name)
    {
        // Requires a memory cache, so check isReady or contains first.
        return memoryCache.getBitmap(name);
    }

    public void removeBitmap(String name)
    {
        if (memoryCache != null)
            memoryCache.remove(name);
    }
    /**
     * Decodes the image stored on disk under key into the memory cache, so a later display shows
     * it at once. Does nothing without both caches or when it is already in memory.
     */
    public void preload(String key)
    {
        if (memoryCache != null && diskCache != null && !memoryCache.contains(key) && diskCache.contains(key))
        {
            byte[] bytes = diskCache.getBytes(key);
            Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
            if (bitmap != null)
                memoryCache.putBitmap(bitmap, key);
        }
    }
    public void clearMemory()
    {
        if (memoryCache != null)
            memoryCache.clear();
    }
	@Override
	public boolean isReady()
    {
        return memoryCache != null;
    }
    // Callbacks

    @Override
    public void notifyViewLoaded(String url, ImageView _imageview, Bitmap _bitmap)
    {
        DebugLog.debug("ImageCache","imageLoaded " + url);
    }
    @Override
    public void addPendingView(String url, ImageView _imageview)
    {
        DebugLog.debug("ImageCache","imageSkipped " + url);
    }
    @Override
    public void removePendingView(String url,ImageView _imageview)
    {
        DebugLog.debug("ImageCache","imageFailedToLoad " + url);
    }
}
