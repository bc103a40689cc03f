/*
 * Shows a picture from the gallery, the camera, an image search or a URI, and stays invisible
 * until a bitmap has been shown. setImageSource records the source, decides whether a
 * higher-resolution copy is wanted, shows a large or medium cached bitmap right away if one
 * exists, and then, when needed, starts one AsyncTask whose subclass decodes that kind of source
 * in the background and shows the result on the UI thread. Only one task is referenced at a time;
 * it is cancelled on a new source, on clear and on detach. The source is saved and restored
 * through hub SaveState/RestoreState handlers, and the photo listener must be set before any
 * bitmap is shown or the image settles.
 */
package com.galvidex.mango.views.layers;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;
import android.widget.Toast;

import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.views.TouchImageView;
import com.galvidex.mango.views.interfaces.LayerView;
import com.pop.messenger.R;
import com.alronex.hub.Handles;
import com.alronex.hub.Provides;

import unnamed.AbstractRequest;
import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.BingCategories;
import unnamed.CacheManager;
import unnamed.CategoryKey;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.GalleryImageLoader;
import unnamed.HttpScaledImageLoader;
import unnamed.LayerPictureClearTask;
import unnamed.MiscHelpers;
import unnamed.Payload;
import unnamed.PictureMessageRunnable;
import unnamed.RequestCallback;
import unnamed.ScreenResolution;
import unnamed.SerializableBundle;

public class LayerPicture extends LayerView implements TouchImageView.OnImageMovingListener,
        TouchImageView.OnImageSettledListener, RequestCallback {

    /**
     * Fade-out started by clear; showBitmap cancels it, so a picture that arrives during the fade
     * stops it.
     */
    private ViewPropertyAnimator animator;
    private TouchImageView pictureView;
    private TouchImageView.OnImageMovingListener movingListener;
    private OnPhotoLayerChangedListener photoListener;
    /**
     * A non-null value is what makes the layer count as non-empty.
     */
    private Bitmap bitmap;
    /**
     * The source fields are written by setImageSource and persisted only when both type and source
     * are non-null; clear resets type and source but keeps imageInfo.
     */
    private SourceType sourceType;
    private String imageSource;
    private Payload imageInfo;
    /**
     * The only running loader; it is replaced or cancelled before a new one starts, so a stale
     * result cannot overwrite a newer source.
     */
    private AbstractImageSetTask loadTask;

    public LayerPicture(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LayerPicture(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayerPicture(Context context) {
        this(context, null, 0);
    }

    private void init(Context context) {
        LayoutInflater
                .from(context)
                .inflate(R.layout.layer_picture, this);
        // find view;
        pictureView = (TouchImageView)findViewById(R.id.picture_layer);
        // Zoom stays off here and is switched off again after every background load.
        pictureView.setZoomEnabled(false);
        pictureView.setOnImageSettledListener(this);
        pictureView.setOnImageMovingListener(this);
        // hide until image is loaded;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers under the same id that onRequestCompleted matches in message.what, so only
        // that message type is forwarded.
        EventBus.getInstance().register(11803, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A cancelled AsyncTask does not call onPostExecute, so a load that finishes after detach
        // never touches this view.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        EventBus.getInstance().unregister(this, true);
    }

    //region =============================== Setters & Getters ==============================

    /**
     * Set listener for photo
     */
    public void setOnPhotoLayerChangedListener(OnPhotoLayerChangedListener listener) {
        photoListener = listener;
    }

    // accessors used by the helper classes outside this package
    public static TouchImageView getPictureView(LayerPicture picture) {
        return picture.pictureView;
    }

    public static OnPhotoLayerChangedListener getPhotoListener(LayerPicture picture) {
        return picture.photoListener;
    }

    public void setOnImageMovingListener(TouchImageView.OnImageMovingListener listener) {
        movingListener = listener;
    }

    public void setOnImageOverScrolledListener(TouchImageView.OnImageOverscrolledListener listener) {
        pictureView.setOnImageOverscrolledListener(listener);
    }
    //endregion

    //region ================================== State serialization =================================

    @Handles("SaveState")
    public void saveLayerState(SerializableBundle state) {
        // Nothing is written until a source has been set, so restore skips a layer that never had
        // a picture; imageInfo may be null.
        if (sourceType != null && imageSource != null) {
            state.put("layer.picture", true);
            state.put("layer.picture.source.type", sourceType);
            state.put("layer.picture.image.source", imageSource);
            state.put("layer.picture.image.optional.info", imageInfo);
        }
    }

    @Handles("RestoreState")
    public void restoreLayerState(SerializableBundle state) {
        if (state.containsKey("layer.picture")) {
            // The stored values are fed back through setImageSource, which reloads from the caches
            // or the original source rather than restoring a bitmap.
            sourceType = state.get("layer.picture.source.type");
            imageSource = state.get("layer.picture.image.source");
            imageInfo = state.get("layer.picture.image.optional.info");
            setImageSource(imageSource, sourceType, imageInfo);
        }
    }

    @Provides("HasBgImage")
    public Boolean hasImage() {
        return !isEmpty();
    }
    //endregion ================================================

    //region ====================================== Picture loading =====================================

    /**
     * Set image source and async load it into view;
     *
     * @param sourceId image source which meaning depends on {@link com.galvidex.mango.views.layers.LayerPicture.SourceType};
     *                 for Uri it is a string representation of an Uri.
     * @param type     indicates the source type of the image (gallery, camera, image search, uri);
     */
    public void setImageSource(String sourceId, SourceType type, Payload info) {
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(sourceId), "empty image source");
        // save source;
        imageSource = sourceId;
        sourceType = type;
        imageInfo = info;
        // flag to judge is device able to load higher res picture;
        boolean loadHigherResPictureIfNeed;
        // The flag decides both whether the large cache is searched and whether a finished load is
        // stored in it; gallery sources depend on the screen bucket, image search always asks for
        // it, camera and URI never do.
        switch (sourceType) {
            case CAMERA:
                loadHigherResPictureIfNeed = false;
                break;
            case GALLERY:
                loadHigherResPictureIfNeed = isHighResDevice();
                break;
            case IMAGE_SEARCH:
                loadHigherResPictureIfNeed = true;
                break;
            case URI:
                loadHigherResPictureIfNeed = false;
                break;
            default:
                loadHigherResPictureIfNeed = false;
        }
        AppLogger.getInstance().info("LayerPicture: needsLargeCachedVersion=" + loadHigherResPictureIfNeed);
        // For GIF searches, only the caches are consulted and no loading task is started below.
        boolean isGifSearch = isGifSearch(type, info);
        // cancel previous task so its result cannot replace the picture for this source;
        if (loadTask != null) {
            // Cancels the earlier load before any cache hit is shown, so its late result cannot
            // replace the picture for this source.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (type != SourceType.CAMERA) {
            boolean showingLargePicture = false;
            boolean showingMediumPicture = false;
            // try to get image from cache;
            if (loadHigherResPictureIfNeed) {
                // try to get bitmap from large cache;
                Bitmap cachedLargeVersion = CacheManager.getInstance().getCache(CacheManager.CacheSize.LARGE).getBitmap(sourceId);
                if (cachedLargeVersion != null) {
                    AppLogger.getInstance().info("LayerPicture: cachedLargeVersion bitmap: w=" + cachedLargeVersion.getWidth() + ", h=" + cachedLargeVersion.getHeight());
                    showBitmap(cachedLargeVersion);
                    showingLargePicture = true;
                }
            }

            if (!showingLargePicture) {
                // try to get bitmap from medium cache;
                String imgId = sourceId;
                // For image search results whose payload asks for it, the medium-cache key is
                // built from the thumbnail file path and the URL parsed from sourceId; when
                // parsing returns null the plain sourceId is used.
                if (sourceType == SourceType.IMAGE_SEARCH
                    && info instanceof CategoryKey
                    && ((CategoryKey)info).shouldOverrideKey()) {
                    Pair<String,String> keyUrlPair = MiscHelpers.ImageKeyHelper.parseUrlKey(sourceId);
                    if (keyUrlPair != null) {
                        String url = keyUrlPair.second;
                        String path = MiscHelpers.ImageKeyHelper.getThumbnailFilePath(url, false);
                        imgId = MiscHelpers.ImageKeyHelper.buildFilePathKey(path, url);
                    }
                }
                Bitmap cachedMediumVersion = CacheManager.getInstance().getCache(CacheManager.CacheSize.MEDIUM).getBitmap(imgId);
                if (cachedMediumVersion != null) {
                    AppLogger.getInstance().info("LayerPicture: cachedMediumVersion bitmap: w=" + cachedMediumVersion.getWidth() + ", h=" + cachedMediumVersion.getHeight());
                    showBitmap(cachedMediumVersion);
                    showingMediumPicture = true;
                }
            }
            AppLogger.getInstance().info("LayerPicture: mediumPictureSet/largePictureSet " + showingMediumPicture + "/" + showingLargePicture);
            // if cache versions are not loaded, load dynamic image;
            if (!isGifSearch) {
                // A task starts when a high-res copy is wanted but not cached, even if a medium
                // copy is already showing as a placeholder, or when no cached copy was shown at
                // all. Example: a gallery image on a non-standard screen with a medium hit and a
                // large miss shows the medium bitmap now and still starts GalleryLoadTask; on a
                // standard screen the medium hit alone is enough.
                if ((loadHigherResPictureIfNeed && !showingLargePicture) || (!showingLargePicture && !showingMediumPicture)) {
                    AppLogger.getInstance().info("LayerPicture: starting a loading task for source type: " + type);
                    if (loadTask != null) {
                        loadTask.cancel(true);
                        loadTask = null;
                    }
                    // CAMERA has no case here because camera sources take the other branch.
                    switch (sourceType) {
                        case GALLERY:
                            loadTask = new GalleryLoadTask(loadHigherResPictureIfNeed);
                            break;
                        case IMAGE_SEARCH:
                            loadTask = new ImageSearchLoadTask(loadHigherResPictureIfNeed);
                            break;
                        case URI:
                            loadTask = new UriLoadTask(loadHigherResPictureIfNeed);
                            break;
                    }
                    // handle unsupported source;
                    Checks.require(DebugFlags.enabled && loadTask != null, "unhandled picture source: " + sourceType);
                    // execute load task on other thread;
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceId);
                }
            }
        } else {
            // cancel previous task if running;
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            // switch to next task and execute on other thread;
            loadTask = new CameraLoadTask(loadHigherResPictureIfNeed);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceId);
        }
    }

    private boolean isGifSearch(SourceType type, Payload info) {
        // True only for image search payloads whose category is the GIF category; any other
        // payload type yields false.
        return type == SourceType.IMAGE_SEARCH
               && (info instanceof CategoryKey)
               && ((CategoryKey) info).getCategory() == BingCategories.BingCategory.GIF;
    }

    private void showBitmap(Bitmap bitmap) {
        Assertions.check(DebugFlags.enabled && bitmap != null, "picture cannot be null here!");
        AppLogger.getInstance()
                .info("LayerPicture: updating picture layer with bitmap: w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight());
        // Keeping the bitmap here is what isEmpty and getSourceInfo test.
        this.bitmap = bitmap;
        pictureView.setImageBitmap(this.bitmap);
        // cancel previous animator;
        if (animator != null) {
            animator.cancel();
        }
        // The layer becomes visible the first time a bitmap is shown, and again after clear has
        // faded it out.
        setVisibility(VISIBLE);
        photoListener.onPhotoChanged();
        CEventHub.HUB.dispatch("MediaChangedOnCanvas");
        // Both hub events go out on every bitmap shown, including cache hits followed by a
        // higher-resolution load, so listeners may hear twice for one source.
        CEventHub.HUB.dispatch("StateChanged");
    }

    /**
     * @return true if screen resolution bucket is not standard;
     */
    private boolean isHighResDevice() {
        ScreenResolution bucket = MangoApplication.getInstance().getScreenResolutionBucket();
        // Any bucket other than STANDARD counts as high resolution.
        return bucket != ScreenResolution.STANDARD;
    }

    /**
     * Loads images from file system.
     */
    class GalleryLoadTask extends AbstractImageSetTask {

        public GalleryLoadTask(boolean loadHigherResPictureIfNeed) {
            super(loadHigherResPictureIfNeed);
        }

        @Override
        protected Bitmap decodeBitmap(String source) {
            return GalleryImageLoader.loadImage(source);
        }
    }

    /**
     * Loads images from camera.
     */
    class CameraLoadTask extends AbstractImageSetTask {

        public CameraLoadTask(boolean loadHigherResPictureIfNeed) {
            super(loadHigherResPictureIfNeed);
        }

        @Override
        protected Bitmap decodeBitmap(String source) {
            // Camera paths are decoded with the higher-resolution loader, unlike gallery paths,
            // which use loadImage.
            return GalleryImageLoader.loadHigherResBitmapForImagePath(source);
        }
    }

    /**
     * Loads images from Uri.
     */
    class UriLoadTask extends AbstractImageSetTask {

        public UriLoadTask(boolean loadHigherResPictureIfNeed) {
            super(loadHigherResPictureIfNeed);
        }

        @Override
        protected Bitmap decodeBitmap(String source) {
            // The source string is parsed back into a Uri before decoding.
            return GalleryImageLoader.loadHigherResBitmapForUri(Uri.parse(source));
        }
    }

    /**
     * Loads images from search.
     */
    class ImageSearchLoadTask extends AbstractImageSetTask {

        public ImageSearchLoadTask(boolean loadHigherResPictureIfNeed) {
            super(loadHigherResPictureIfNeed);
        }

        @Override
        protected Bitmap decodeBitmap(String source) {
            // Search sources are URLs, downloaded and scaled on the background thread.
            return HttpScaledImageLoader.downloadAndScale(source);
        }

    }

    /**
     * Abstract base background loader class.
     */
    abstract class AbstractImageSetTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * When true, a successful result is put in the large cache under the source string, the
         * same key setImageSource looks up, so the next request for that source is a cache hit.
         */
        private boolean cacheLarge;
        /**
         * Written on the background thread and read in onBitmapLoaded as the cache key for the
         * large copy.
         */
        private String currentSource;

        public AbstractImageSetTask(boolean cacheLarge) {
            this.cacheLarge = cacheLarge;
        }

        /**
         * Loads bitmap from string depending on source type
         *
         * @param source bitmap source string representation
         * @return a bitmap loaded from source
         */
        protected Bitmap loadBitmap(String... source) {
            // Returns null at once if cancelled before starting; only the first argument is used
            // as the source.
            if (isCancelled()) {
                AppLogger.getInstance().info("AbstractImageSetAsyncTask: task is cancelled");
                return null;
            }
            currentSource = source[0];
            Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(currentSource), "invalid image source");
            AppLogger.getInstance().info("AbstractImageSetAsyncTask: loading image from: " + currentSource);
            return decodeBitmap(currentSource);
        }

        /**
         * Executes on bitmap loaded. All checks and view updates should be made here.
         *
         * @param bitmap resulting bitmap, or null
         */
        protected void onBitmapLoaded(Bitmap bitmap) {
            // A task cancelled while decoding neither caches nor shows its bitmap.
            if (isCancelled()) {
                AppLogger.getInstance().info("AbstractImageSetAsyncTask: task is cancelled");
                return;
            }
            if (bitmap != null) {
                AppLogger.getInstance().info("AbstractImageSetAsyncTask: result picture size: w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight());
                if (cacheLarge) {
                    CacheManager.getInstance().getCache(CacheManager.CacheSize.LARGE).putBitmap(bitmap, currentSource);
                }
                // disable zoom after image is loaded
                pictureView.setZoomEnabled(false);
                // now show bitmap;
                showBitmap(bitmap);
            } else {
                // A null bitmap means decoding failed, so the user gets a short error toast and
                // the current picture stays.
                Toast.makeText(getContext(), R.string.error_obtaining_photo, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Decode bitmap from string view specific implementation
         */
        protected abstract Bitmap decodeBitmap(String source);

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Runs on a pool thread, so the decoders must not touch the view.
            return loadBitmap(strings);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread, where showBitmap can safely update the view.
            onBitmapLoaded(bitmap);
        }
    }

    @Override
    public void onRequestCompleted(AbstractRequest response, Message message) {
        // Message ids other than 11803 are ignored; the handled one is posted to the main-thread
        // handler, so PictureMessageRunnable runs on the UI thread whatever thread delivered the
        // request.
        switch (message.what) {
            case 11803:
                MangoApplication.getInstance()
                        .getMainThreadHandler()
                        .post(new PictureMessageRunnable(this, message));
                break;
        }
    }
    //endregion =====================================================

    //region ============================== Callback listeners ====================================

    @Override
    public void onImageSettled() {
        // Fires when the image view reports that its image has settled, letting the listener react
        // to the new position.
        photoListener.onPhotoChanged();
    }

    /**
     * On Image moving start/stop
     */
    @Override
    public void onImageMoving(boolean isMoving) {
        // The moving listener is optional, unlike the photo listener, so its absence is checked.
        if (movingListener != null) {
            movingListener.onImageMoving(isMoving);
        }
    }
    //endregion ================================================================

    /**
     * Handle input from touch events in implementation specific way.<br/>
     *
     * @param event MotionEvent
     * @return true if event was consumed, false otherwise;
     */
    @Override
    public boolean handleTouch(MotionEvent event) {
        // All touch handling, and so the consumed result, comes from the image view.
        return pictureView.handleTouch(event);
    }

    /**
     * Indicates is this layer totally covers and paints over entire background canvas
     */
    @Override
    public boolean isFullCanvas() {
        // The picture may not cover the whole canvas, so layers below it can still show through.
        return false;
    }

    /**
     * Clear layer state.
     */
    @Override
    public void clear(boolean animate) {
        // Clearing the fields first makes isEmpty true immediately, before the fade ends; a
        // duration of 400 ms is used when animating, otherwise -1.
        imageSource = null;
        sourceType = null;
        bitmap = null;
        animator = MiscHelpers.ViewFader.fadeOut(this, new LayerPictureClearTask(this), animate ? 400 : -1);
        if (loadTask != null) {
            // Cancelling the pending load keeps a late result from showing a picture again after
            // the clear.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Check is Layer empty (don't carry data)
     */
    @Override
    public boolean isEmpty() {
        // Emptiness depends only on a bitmap having been shown, not on whether a source is set.
        return bitmap == null;
    }

    public Pair<SourceType, Payload> getSourceInfo() {
        // Returns null when no bitmap is shown, even if a source is still being loaded.
        return (isEmpty()) ? null : new Pair<SourceType, Payload>(sourceType, imageInfo);
    }

    //region ======================================== Interface definitions ======================================

    /**
     * Interface definition for callbacks for when picture layer is changed
     */
    public interface OnPhotoLayerChangedListener {

        /**
         * Called from showBitmap and onImageSettled, when a new picture appears and when the shown
         * image settles.
         */
        void onPhotoChanged();

    }

    /**
     * Chooses the cache policy and loader class that setImageSource uses for a source string.
     */
    public enum SourceType {GALLERY, CAMERA, IMAGE_SEARCH, URI}
    //endregion ==========================================================================================
}
