/*
 * Loads one image for an ImageView whose tag holds the image URL. onPreExecute either shows a
 * memory-cached bitmap at once and cancels, or sets a placeholder. The background step tries the
 * memory cache, then the disk bytes, then the BitmapSource, and stores any result according to
 * cacheType. onPostExecute shows the bitmap only if the view's tag still equals the URL. The tag
 * is the shared state throughout: a mismatch marks the task cancelled and registers the view with
 * the cache as pending. With hashKeys, every cache key is the SHA-1 of the URL.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageWorkerTask extends BackgroundTask {

	/**
	 * RGB_565 takes 2 bytes per pixel; decodeBitmap requests it and turns on dithering for it.
	 */
	private static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.RGB_565;
	private final int placeholderResId;
	private final BitmapSource source;
	private final ImageView imageView;
	private ProgressBar progressBar;
	private String url;
	private ImageWorkerCache cache;
	private Bitmap.CompressFormat compressFormat;
	private Cache.CacheType cacheType;
	private boolean hashKeys;
	private boolean animate;
	private boolean useExistingDrawable;
	/**
	 * Set when this task gave up because its view was rebound. showBitmap uses it to tell that
	 * case apart from a plain failed load.
	 */
	private boolean cancelled;
	private String hashedKey;
	private KeyProvider request;

	@Override
	protected Object doInBackground(Object[] params) {
		return loadBitmap((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap)result);
	}

	public ImageWorkerTask(BitmapSource source, ImageView imageView, int placeholderResId,
						   KeyProvider request, ImageWorkerCache cache,
						   ProgressBar progressBar, Bitmap.CompressFormat compressFormat,
						   Cache.CacheType cacheType, boolean hashKeys, boolean animate,
						   boolean useExistingDrawable) {
		this.imageView = imageView;

		this.source = source;

		this.placeholderResId = placeholderResId;

		// The tag must be set before construction; a null tag throws NullPointerException here.
		this.url = imageView.getTag().toString();
		
		this.cache = cache;
		
		this.progressBar = progressBar;
		
		this.compressFormat = compressFormat;
		
		this.cacheType = cacheType;
		
		this.hashKeys = hashKeys;
		
		this.hashedKey = this.hashKeys ? EncodingUtils.sha1Hex(this.url) : null;
		
		this.animate = animate;

		this.useExistingDrawable = useExistingDrawable;
		
		this.request = request;
	}

	public Object getKey() {
		// Returns null once cancelled. Otherwise it returns the hashed key when hashing is on,
		// else the URL.
		if(this.cancelled || this.isCancelled()) return null;
		else return this.hashedKey != null ? this.hashedKey : this.url;
	}

	protected Bitmap loadBitmap(String... values) {
		// Only the first argument is used; a null or empty array loads nothing.
		return loadBitmapForKey((values != null && values.length > 0) ? values[0] : null);
	}
	
	private Bitmap loadBitmapForKey(String key) {
		
			if (key == null || this.source == null) return null;
	
			//From cache
			if (cache.contains(resolveKey(key))) {
				if(this.isViewValid()) return this.cache.getBitmap(resolveKey(key));				
			}
	
			//On disk
			if (cache.containsOnDisk(resolveKey(key))) {
				if(this.isViewValid()) {
					DebugLog.debug("ImageCache", "...Loading from SDCARD... "+key);
					// A decode failure, including running out of memory, returns null without
					// trying a download.
					Bitmap bitmap = decodeBitmap(cache.getBytes(resolveKey(key)));
					if(bitmap == null) return null;
					// The view is checked again after decoding because it may have been rebound
					// meanwhile. Either way the decoded bitmap is returned.
					if(this.isViewValid()) {
						// A disk hit is copied into memory only for TYPE_MEMORY or TYPE_ANY.
						if (cacheType != null && (cacheType.equals(Cache.CacheType.TYPE_MEMORY) || cacheType.equals(Cache.CacheType.TYPE_ANY))) cache.putBitmap(bitmap, resolveKey(key));
					}
					return bitmap;
				}
			}

			//Downloading
			if(this.isViewValid()) {
				DebugLog.debug("ImageCache", "...Downloading... "+key);

				Bitmap bitmap = (this.request != null) ? this.source.loadByKey(this.request) : this.source.loadByName(key);

				if(bitmap == null) {
					// A null result is retried exactly once with the same call. A second null ends
					// the load with null.
					bitmap = (this.request != null) ? this.source.loadByKey(this.request) : this.source.loadByName(key);
				}

				if(bitmap != null) {
					ByteArrayOutputStream baos = null;
					if(cacheType != null) {
						if(bitmap != null && (cacheType.equals(Cache.CacheType.TYPE_MEMORY) || cacheType.equals(Cache.CacheType.TYPE_ANY))) {
							cache.putBitmap(bitmap, resolveKey(key));
						}
						// For TYPE_EXTERNAL or TYPE_ANY, the disk bytes use the requested format
						// at quality 80. Any other format, or none, falls back to compressBitmap,
						// which produces JPEG at quality 100.
						if(cacheType.equals(Cache.CacheType.TYPE_EXTERNAL) || cacheType.equals(Cache.CacheType.TYPE_ANY)) {
							if (compressFormat != null) {
								if (compressFormat == Bitmap.CompressFormat.JPEG) {
									baos = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
								} else if (compressFormat == Bitmap.CompressFormat.PNG) {
									baos = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
								}
							}

							byte[] bytes = (baos != null) ? baos.toByteArray() : compressBitmap(bitmap);
							cache.putBytes(bytes, resolveKey(key));
						}
					}

					try {
						if(baos != null) baos.close();
					} catch (IOException ignored) {}

					return bitmap;
				}
			} else {
				// The view was rebound before the download, so the task records the view as
				// pending for this key and marks itself cancelled.
				this.cancelled = true;
				this.cache.addPendingView(resolveKey(key), imageView);
				return null;
			}
		return null;
	}

	/**
	 * A null bitmap gives an empty array, not null.
	 */
	public static byte[] compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			if(bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			return baos.toByteArray();
		} finally {
			try {
				if (baos != null) baos.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Catching OutOfMemoryError turns an oversized image into a null result instead of a crash.
	 */
	private synchronized Bitmap decodeBitmap(byte[] bytes) {
		if (bytes == null) return null;
		try {
			if (DEFAULT_CONFIG != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = DEFAULT_CONFIG;
				if (DEFAULT_CONFIG == Bitmap.Config.RGB_565) options.inDither = true;
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		} catch(OutOfMemoryError memoryError) {
			return null;
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Bitmap bitmap = null;
		// Only the memory cache is consulted here, and only once the cache reports ready.
		if(cache.isReady()) bitmap = cache.getBitmap(resolveKey(this.url));
		if(bitmap != null) {
			if(this.progressBar != null) this.progressBar.setVisibility(View.GONE);
			this.setImageWithAnimation(bitmap, this.imageView, this.animate, this.useExistingDrawable);
			this.cache.notifyViewLoaded(resolveKey(this.url), this.imageView, bitmap);
			// After a memory hit the task cancels itself, so no background load follows.
			this.cancel(true);
		} else {
			// -1 means no placeholder. The cast below throws ClassCastException if the tag is not
			// a String.
			if (this.placeholderResId != -1) this.imageView.setImageResource(this.placeholderResId);
			if(this.imageView.getTag() != null && !((String) this.imageView.getTag()).equals(this.url)) {
				this.cancelled = true;
				this.cache.addPendingView(resolveKey(url), this.imageView);
				this.cancel(true);
			} else if(this.imageView.getTag() == null) {
				this.imageView.setImageResource(this.placeholderResId);
			}
		}
	}

	/**
	 * With animate, the view fades over 200 ms into the new bitmap. It starts from transparent,
	 * or, when useExisting is set and the view already has a drawable, from that drawable as
	 * unwrapped by unwrapDrawable.
	 */
	private void setImageWithAnimation(Bitmap bitmap, ImageView imageView, boolean animate, boolean useExisting) {
		if(animate) {
			Drawable existingDrawable = null;
			if(useExisting && imageView.getDrawable() != null) existingDrawable = unwrapDrawable(imageView.getDrawable());
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
						(!useExisting || existingDrawable == null) ? new ColorDrawable(Color.TRANSPARENT) : existingDrawable,
						new BitmapDrawable(bitmap)});
			imageView.setImageDrawable(td);
			td.startTransition(200);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Finds the drawable to fade from. A TransitionDrawable gives its top layer if that layer is a
	 * BitmapDrawable, otherwise null, which means a fade from transparent. A BitmapDrawable is
	 * kept as is. Any other drawable becomes a BitmapDrawable when a reflective getBitmap()
	 * succeeds, otherwise it is kept as is.
	 */
	private Drawable unwrapDrawable(Drawable drawable) {
		if (drawable instanceof TransitionDrawable) {
			TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
			DebugLog.debug("ImageCache", "Detected TransitionDrawable with layers: "+transitionDrawable.getNumberOfLayers());
	        Drawable nextDrawable = transitionDrawable.getDrawable(transitionDrawable.getNumberOfLayers() - 1);
	        if(nextDrawable instanceof BitmapDrawable) return nextDrawable;
	    } else if(drawable instanceof BitmapDrawable) {
	    	DebugLog.debug("ImageCache", "Detected BitmapDrawable");
	    	return drawable;
	    } else if(drawable instanceof Drawable) {
	    	DebugLog.debug("ImageCache", "Detected Drawable");
	    	Bitmap bitmap = null;
	    	try {
	    		// getDeclaredMethod finds only methods declared on the drawable's own class. Any
	    		// failure leaves bitmap null.
	    		bitmap = (Bitmap)drawable.getClass().getDeclaredMethod("getBitmap").invoke(drawable);
	    	} catch (Exception ex) { }
	    	if(bitmap != null) {
	    		DebugLog.debug("ImageCache", "Extracted FastBitmapDrawable from Drawable");
	    		return new BitmapDrawable(bitmap);
	    	}
	    	return drawable;
	    }
		DebugLog.debug("ImageCache", "Unknown Drawable");
		return null;
	}

	protected void showBitmap(Bitmap bitmap) {
		super.onPostExecute(bitmap);
				
		if(this.imageView == null) {
			this.cancelled = true;
			cache.addPendingView(resolveKey(url), this.imageView);
			cancel(true);
		}
		else if (this.imageView.getTag()==null || !(this.imageView.getTag() instanceof String)) {
			// A missing or non-string tag is treated as misuse and throws on the main thread.
			throw new RuntimeException(
					"The tag of the view has been tempered with. Do not set the tag of the image when working with this library!");
		} else if (bitmap != null && this.imageView.getTag().toString().equals(url)) {
			if(this.progressBar != null) this.progressBar.setVisibility(View.GONE);
			this.setImageWithAnimation(bitmap, this.imageView, this.animate, this.useExistingDrawable);
			cache.notifyViewLoaded(resolveKey(url), this.imageView, bitmap);
		} else if(bitmap != null) {
			DebugLog.error("ImageCache", "onPostExecute:  key: "+url+" view: "+this.imageView.getTag());
			this.cache.notifyViewLoaded(resolveKey(this.url), this.imageView, bitmap);
		} else if(bitmap == null) {
			// After a null result, the view is removed from the pending list only if this task did
			// not itself mark it pending.
			if(!this.cancelled) this.cache.removePendingView(resolveKey(url), this.imageView);
			this.cancel(true);
		}
	}
	
	private String resolveKey(String key) {
		return this.hashKeys ? this.hashedKey : key;
	}
	
	private boolean isViewValid() {
		// The view counts as valid while it exists and its tag is a String equal to the URL. Each
		// outcome is logged at error level.
		if (this.imageView != null && this.imageView.getTag() != null && this.imageView.getTag() instanceof String && url.equals(this.imageView.getTag())) {
			DebugLog.error("ImageCache", "viewStillInScreen: "+this.imageView.getTag()+" key: "+url);
			return true;
		}
		if (this.imageView != null && this.imageView.getTag() != null) DebugLog.error("ImageCache", "viewLeftScreen: "+this.imageView.getTag()+" key: "+url);
		else DebugLog.error("ImageCache", "viewMissing:  key: "+url);
		return false;
	}
	
	@Override
	public ExecutorType getExecutorType() {
		// Chosen from the cache contents when called: a key in memory or on disk gives the offline
		// executor, otherwise the online one.
		return (this.cache.containsOnDisk(resolveKey(url)) || this.cache.contains(resolveKey(url))) ? ExecutorType.TYPE_OFFLINE : ExecutorType.TYPE_ONLINE;
	}
}
