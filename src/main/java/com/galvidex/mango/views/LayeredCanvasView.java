/*
 * Stacks a background, a picture, a video and a text layer from one inflated layout, and serves as
 * the single entry point for their content, listeners and saved layer state. Touches that reach
 * this view go to LayerTouchListener. It offers each event to the visible layers whose isEmpty()
 * is false until one takes it or an opaque one stops the search, then passes the event to an
 * optional CanvasTouchedListener. The text layer calls back into this view to snapshot the
 * background and picture, to ask whether it may move, and to forward or skip touches. The view
 * also keeps the selected song, the one before it and a playing flag, saved and restored through
 * the hubs it registers with while attached.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.hubs.CProviderHub;
import com.galvidex.mango.views.interfaces.LayerView;
import com.galvidex.mango.views.layers.LayerBackgroundColor;
import com.galvidex.mango.views.layers.LayerPicture;
import com.galvidex.mango.views.layers.LayerText;
import com.galvidex.mango.views.layers.LayerVideo;
import com.pop.messenger.R;
import com.alronex.hub.Handles;

import unnamed.Assertions;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.FontManager2;
import unnamed.MediaType;
import unnamed.MiscHelpers;
import unnamed.OnToggleListener;
import unnamed.Payload;
import unnamed.ResultListener;
import unnamed.SerializableBundle;
import unnamed.Song;

public class LayeredCanvasView extends RelativeLayout implements TouchImageView.OverScrollListener, TouchImageView.MovingListener, LayerText.MoveEnforcer, LayerText.TouchDelegate, LayerText.BackgroundProvider
{
    private LayerBackgroundColor backgroundLayer;

    private LayerPicture pictureLayer;
    private LayerText textLayer;
    private LayerVideo videoLayer;

    /**
     * One instance serves both setOnTouchListener and suppressNextTouch, so a skip request from
     * the text layer reaches the same listener that routes touches.
     */
    private LayerTouchListener touchListener = new LayerTouchListener();
    private View alphaView;
    private View backgroundAndPictureContainer;
    private CanvasTouchedListener canvasTouchedListener;
    /**
     * Snapshot buffer reused by getBackgroundBitmap and replaced only when the container's
     * measured size changes.
     */
    private Bitmap cachedBitmap;
    private CoachMarkSimple coachMark;
    /**
     * Layer that took the last first-finger ACTION_DOWN. It is cleared on ACTION_UP and read to
     * end a background gesture that another layer has taken over.
     */
    private MediaType lastTouchedLayer;

    private Song previousSong;
    /**
     * Can be true only while a song is selected: setSelectedSong sets it from the new song being
     * non-null, and setIsSongPlaying cannot raise it without a song.
     */
    private boolean songPlaying;
    private Song selectedSong;
    private ResultListener songSelectedListener;

    public LayeredCanvasView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public LayeredCanvasView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LayeredCanvasView(Context context)
    {
        this(context, null, 0);
    }

    private void initViews(Context context)
    {
        // Inflates into this view, so every lookup below needs the layout to hold these ids with
        // these exact classes; a mismatch throws ClassCastException during construction.
        LayoutInflater.from(context).inflate(R.layout.layered_canvas_view, this);
        backgroundAndPictureContainer = findViewById(R.id.layer_background_and_picture_container);
        backgroundLayer = (LayerBackgroundColor) findViewById(R.id.layer_background_color);
        pictureLayer = (LayerPicture) findViewById(R.id.layer_picture);
        pictureLayer.setOnImageOverScrolledListener(this);
        pictureLayer.setOnImageMovingListener(this);
        alphaView = findViewById(R.id.layer_canvas_alpha);
        videoLayer = (LayerVideo) findViewById(R.id.layer_video);
        textLayer = (LayerText) findViewById(R.id.layer_text);
        textLayer.setTextModuleBackgroundProvider(this);
        textLayer.setTextModuleMoveEnforcer(this);
        textLayer.setLayerTouchDelegator(this);
        setOnTouchListener(touchListener);
        coachMark = (CoachMarkSimple) findViewById(R.id.coach_mark_simple);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registration with both hubs lasts only while attached and is undone in
        // onDetachedFromWindow, so each register call is paired with one unregister.
        CEventHub.HUB.register(this);
        CProviderHub.HUB.register(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        CEventHub.HUB.unregister(this);
        CProviderHub.HUB.unregister(this);
    }

    @Handles("SaveState")
    public void saveInstanceState(SerializableBundle bundle)
    {
        // Nothing is written when no song is selected, so a later restore leaves the current song
        // as it is.
        if (selectedSong != null) bundle.put("key_selected_song", selectedSong);
    }

    @Handles("RestoreState")
    public void restoreInstanceState(SerializableBundle savedInstanceState)
    {
        if (savedInstanceState.containsKey("key_selected_song")) {
            // Restoring calls setSelectedSong with commit and addToHistory both false, which
            // reaches songSelectedListener, so that listener must be set before state is restored.
            setSelectedSong((Song) savedInstanceState.get("key_selected_song", null), false, false);
        }
    }

    public void setVideoPaused(boolean paused)
    {
        videoLayer.setVideoPaused(paused);
    }

    public void setRecreationLayerInfo(Bundle bundle)
    {
        if (bundle != null) {
            // Each layer type reads its own sub-bundle; types without one keep their present
            // state, and a null bundle changes nothing.
            for (MediaType layerType : MediaType.values()) {

                Bundle layerBundle = MiscHelpers.LayerPictureHelper.getLayerBundle(bundle, layerType);
                if (layerBundle != null) {
                    getLayer(layerType).setSavedState(layerBundle);
                }
            }
        }

    }

    public void setNewImage(String data, LayerPicture.SourceType sourceType, Payload payload)
    {
        pictureLayer.setImageSource(data, sourceType, payload);
    }

    public void setVideoPath(String videoPath, LayerVideo.SourceType sourceType)
    {
        videoLayer.setVideoSource(videoPath, sourceType, true);
    }

    public void addTextModule(LayerText.LayerMode newMode)
    {
        textLayer.setLayerModeAnimated(newMode, true, false);
    }

    public void setOnBackKeyStealedListener(BackStealerEditText.BackKeyStealedListener onBackKeyStealedListener)
    {
        textLayer.setOnBackKeyStealedListener(onBackKeyStealedListener);
    }

    public void setOnPictureLayerChangedListener(LayerPicture.OnPhotoLayerChangedListener onPictureLayerChangedListener)
    {
        pictureLayer.setOnPhotoLayerChangedListener(onPictureLayerChangedListener);
    }

    public void setOnVideoLayerChangedListener(LayerVideo.OnVideoLayerChangedListener onVideoLayerChangedListener)
    {
        videoLayer.setOnVideoLayerChangedListener(onVideoLayerChangedListener);
    }

    public void setOnBackgroundLayerChangedListener(LayerBackgroundColor.OnBackgroundLayerChangedListener onBackgroundLayerChangedListener)
    {
        backgroundLayer.setOnBackgroundLayerChangedListener(onBackgroundLayerChangedListener);
    }

    public void setOnCanvasTextChangedListener(LayerText.CanvasTextListener onCanvasTextChangedListener)
    {
        textLayer.setOnCanvasTextChangedListener(onCanvasTextChangedListener);
    }

    public void setOnCanvasTextTouchListener(LayerText.CanvasTouchListener onCanvasTextTouchListener)
    {
        textLayer.setOnCanvasTextTouchListener(onCanvasTextTouchListener);
    }

    public void setOnTextModeChangeListener(LayerText.TextModeListener onTextModeChangeListener)
    {
        textLayer.setTextModeChangeListener(onTextModeChangeListener);
    }

    public boolean isVideoPlaying()
    {
        return videoLayer.isPlaying();
    }

    public void showLayer(MediaType layerType, boolean clearOtherLayers)
    {
        // clear runs only when the layer's isEmpty() is false, because hasLayerContent returns
        // isEmpty() unchanged.
        if (!hasLayerContent(layerType)) {
            getLayer(layerType).clear(clearOtherLayers);
        }
    }

    public void showLayer(MediaType layerType)
    {
        showLayer(layerType, false);
    }

    public boolean hasLayerContent(MediaType layerType)
    {
        return getLayer(layerType).isEmpty();
    }

    private boolean isLayerVisible(MediaType layerType)
    {
        return getLayer(layerType).getVisibility() == VISIBLE;
    }

    /**
     * Maps each of the four handled MediaType values to its layer view; any other value reaches
     * the check and returns null.
     */
    private LayerView getLayer(MediaType layerType)
    {
        switch (layerType) {

            case BACKGROUND:
                return backgroundLayer;

            case PICTURE:
                return pictureLayer;

            case VIDEO:
                return videoLayer;

            case TEXT:
                return textLayer;

            default:

                Checks.check(false, "unknown layer type: " + layerType);
                return null;
        }
    }

    public void setOnCanvasTouchedListener(CanvasTouchedListener canvasTouchedListener)
    {
        this.canvasTouchedListener = canvasTouchedListener;
    }

    public void setBackgroundBitmap(Bitmap textViewBitmap, int containerHeight, boolean edit)
    {
        if (!edit) {
            Assertions.require(DebugFlags.enabled && textViewBitmap != null, "invalid background");
        }
        textLayer.refreshTextImage(textViewBitmap, containerHeight, edit);
    }

    @Override
    public Bitmap getBackgroundBitmap()
    {
        // Before the first measure pass the container height is 0 and nothing can be drawn, so
        // null is returned.
        if (backgroundAndPictureContainer.getMeasuredHeight() == 0) {
            return null;
        }

        // Example: a 1080x1920 container allocates a buffer once, later calls at that size reuse
        // it, and a change to 1920x1080 allocates a new one.
        if (cachedBitmap == null || cachedBitmap.getWidth() != backgroundAndPictureContainer.getMeasuredWidth()
                || cachedBitmap.getHeight() != backgroundAndPictureContainer.getMeasuredHeight()) {
            cachedBitmap = Bitmap.createBitmap(backgroundAndPictureContainer.getMeasuredWidth(),
                    backgroundAndPictureContainer.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        }

        return UIHelper.BitmapUtil.drawViewIntoBitmap(backgroundAndPictureContainer, cachedBitmap);
    }

    @Override
    public boolean isPictureLayerEmpty()
    {
        return getLayer(MediaType.PICTURE).isEmpty();
    }

    public Pair<FontManager2.FontType, String> getCanvasTextData()
    {
        return textLayer.getFontAndText();
    }

    public Pair<LayerPicture.SourceType, Payload> getPictureData()
    {
        return pictureLayer.getSourceInfo();
    }

    public boolean hitTestText(MotionEvent event)
    {
        return textLayer.hitTest(event.getX(), event.getY());
    }

    public Pair<String, LayerVideo.SourceType> getVideoData()
    {
        return videoLayer.getSourceAndType();
    }

    /**
     * True when a picture, a video or a text lies over the background.
     */
    public boolean hasOverlayLayers()
    {
        return !pictureLayer.isEmpty() || !videoLayer.isEmpty() || !textLayer.isEmpty();
    }

    public void setCameraInfo(Camera.CameraInfo cameraInfo)
    {
        videoLayer.setCameraInfo(cameraInfo);
    }

    public Camera.CameraInfo getCameraInfo()
    {
        return videoLayer.getCameraInfo();
    }

    public void setOverlayMode(boolean on)
    {
        // Hides the background and any non-empty video or picture layer with INVISIBLE, which
        // keeps their layout space, and never touches the text layer. Turning the mode off shows
        // only those same layers again, so empty ones keep whatever visibility they had.
        if (!videoLayer.isEmpty()) videoLayer.setVisibility(on ? INVISIBLE : VISIBLE);
        if (!pictureLayer.isEmpty()) pictureLayer.setVisibility(on ? INVISIBLE : VISIBLE);
        backgroundLayer.setVisibility(on ? INVISIBLE : VISIBLE);
    }

    public boolean hasVideo()
    {
        return videoLayer.isVideoReady();
    }

    public boolean hasSelectedSong() {
        return selectedSong != null;
    }

    /**
     * Routes each canvas touch to at most one layer, remembers which layer took the first-finger
     * down, and lets the text layer cancel routing for a single event.
     */
    class LayerTouchListener implements OnTouchListener
    {
        /**
         * One-shot flag that requestSkipTouch sets and the next onTouch call clears.
         */
        private boolean skipNextTouch;

        private LayerTouchListener() {}

        @Override
        public boolean onTouch(View unimportant, MotionEvent event)
        {
            // Three or more pointers are consumed here, so no layer sees the event and
            // canvasTouchedListener is not called.
            if (event.getPointerCount() > 2) return true;

            boolean handled = false;
            // The skipped event returns false at once, so it is not consumed, and neither the
            // ACTION_UP reset below nor the canvas listener runs for it.
            if (skipNextTouch) {
                skipNextTouch = false;
                return false;
            }
            else {

                MediaType layerType = null;

                // Layers are tried in MediaType.values() order, skipping invisible ones and those
                // whose isEmpty() is true; the first that handles the event wins.
                for (MediaType currentType : MediaType.values()) {

                    if (isLayerVisible(currentType) && !hasLayerContent(currentType)) {

                        LayerView layer = getLayer(currentType);
                        handled = layer.handleTouch(event);
                        if (handled) {
                            layerType = currentType;
                            // getAction() is compared without masking, so only the first finger's
                            // ACTION_DOWN records the layer; a later finger's ACTION_POINTER_DOWN
                            // does not match.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                lastTouchedLayer = layerType;
                            }
                            break;
                        }

                        // A layer that declines the event and is opaque ends the search, so
                        // layers after it get nothing. A see-through one lets it pass beneath.
                        if (layer.isOpaque()) break;
                    }
                }

                // the background layer lost the gesture, so finish it with a synthetic up event
                if (lastTouchedLayer != null && lastTouchedLayer != layerType && lastTouchedLayer == MediaType.BACKGROUND) {

                    // Sent on every event of the gesture that the background did not take,
                    // including events no layer took (layerType null), until ACTION_UP clears
                    // lastTouchedLayer. The event sits at 0,0 with zero times and is recycled
                    // after use.
                    MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
                    getLayer(lastTouchedLayer).handleTouch(cancel);
                    cancel.recycle();
                }

            }

            // Runs after the check above, so a final ACTION_UP taken by another layer still ends
            // the background gesture before the record is dropped.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                lastTouchedLayer = null;
            }

            if (canvasTouchedListener != null) canvasTouchedListener.onCanvasTouched(event);
            // False when no layer took the event, which leaves it to normal view handling.
            return handled;
        }

        public void requestSkipTouch()
        {
            skipNextTouch = true;
        }
    }

    public void resetLayers()
    {
        alphaView.setVisibility(GONE);
        textLayer.clearImageOutline();
    }

    public void hideCoachMark()
    {
        // Only a VISIBLE coach mark changes; INVISIBLE keeps its layout space, and a GONE one
        // stays GONE.
        if (coachMark.getVisibility() == VISIBLE) coachMark.setVisibility(INVISIBLE);
    }

    public void deselectText()
    {
        textLayer.beginTextEdit();
    }

    public void stopTextEditing()
    {
        textLayer.endTextEdit();
    }

    /**
     * A pinch away from the text moves the text only when no picture could take the gesture.
     */
    @Override
    public boolean canMove()
    {
        return pictureLayer.isEmpty();
    }

    public void resetTextModule()
    {
        textLayer.moveCursorToEnd();
    }

    @Override
    public void dispatchTouch(MotionEvent event)
    {
        // Re-enters this view's own dispatchTouchEvent, so an event forwarded by the text layer
        // passes through the child views and LayerTouchListener again.
        dispatchTouchEvent(event);
    }

    @Override
    public void suppressNextTouch()
    {
        // Marks only the next event that reaches LayerTouchListener to be skipped.
        touchListener.requestSkipTouch();
    }

    public void setColorPickerView(CircularColorPickerView backgroundPalette)
    {
        backgroundLayer.setColorPickerView(backgroundPalette);
    }

    @Override
    public void setAlphaLayerVisible(boolean visible)
    {
        // Uses GONE when hidden, so the alpha view takes no layout space.
        alphaView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The alpha layer is shown while the picture is being moved.
     */
    @Override
    public void onImageMoving(boolean isMoving)
    {
        setAlphaLayerVisible(isMoving);
    }




    public interface CanvasTouchedListener
    {
        public void onCanvasTouched(MotionEvent event);
    }

    public void setOnSongSelectedListener(ResultListener selectedListener) {
        this.songSelectedListener = selectedListener;
    }

    public void setSelectedSong(Song newSelectedSong, boolean commit, boolean addToHistory) {
        // previousSong keeps the song being replaced, even when that equals the new one or both
        // are null.
        previousSong = selectedSong;
        selectedSong = newSelectedSong;
        songPlaying = newSelectedSong != null;
        // The listener is called without a null check, so it must be set first; it runs after the
        // fields change and so sees the new state.
        this.songSelectedListener.onResult(newSelectedSong, commit, addToHistory);
    }

    public void setIsSongPlaying(boolean songIsPlaying) {
        // Forced false with no song; e.g. setIsSongPlaying(true) while selectedSong is null leaves
        // songPlaying false.
        songPlaying = selectedSong != null && songIsPlaying;
    }

    public Song getSelectedSong() {
        return selectedSong;
    }

    public Song getPreviousSong() {
        return previousSong;
    }

    public boolean isSongPlaying() {
        return songPlaying;
    }

    public OnToggleListener getTextToggle() {
        // The text layer itself serves as the toggle listener.
        return textLayer;
    }
}
