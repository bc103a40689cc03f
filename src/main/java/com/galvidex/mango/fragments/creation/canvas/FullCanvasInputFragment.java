/*
 * Runs a layered canvas editor screen. It builds a LayeredCanvasView, or takes a cached one, puts
 * it in a container and registers itself as the canvas's listener for picture, video, background,
 * text and song changes, mostly answering by posting tasks to the main-thread handler. A
 * background colour change triggers a bitmap capture whose light or dark analysis picks the trash
 * icon drawable and the song label text colours. Song results drive the music labels, an optional
 * image-search picture layer, and playback through the injected ITunesMusicPlayer, whose callbacks
 * clear song state through SongListener. A polling task is posted after onStart, pushed back on
 * layer moves and removed in onStop, while hub registrations pair onResume with onPause.
 */
package com.galvidex.mango.fragments.creation.canvas;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.hubs.CProviderHub;
import com.galvidex.mango.views.BackStealerEditText;
import com.galvidex.mango.views.CircularColorPickerView;
import com.galvidex.mango.views.LayeredCanvasView;
import com.galvidex.mango.views.layers.LayerBackgroundColor;
import com.galvidex.mango.views.layers.LayerPicture;
import com.galvidex.mango.views.layers.LayerText;
import com.galvidex.mango.views.layers.LayerVideo;
import com.pop.messenger.R;

import unnamed.BitmapTransformView;
import unnamed.CanvasHelper;
import unnamed.CanvasLayerApplyTask;
import unnamed.CanvasVisibilityTask;
import unnamed.DebugFlags;
import unnamed.DefaultLayerState;
import unnamed.EventBus;
import unnamed.FontManager2;
import unnamed.FullCanvasRescaleTask;
import unnamed.ITunesMusicPlayer;
import unnamed.MediaLayerSource;
import unnamed.MediaType;
import unnamed.MiscHelpers;
import unnamed.OnToggleListener;
import unnamed.Payload;
import unnamed.PictureLayerChangeListener;
import unnamed.PlaybackSession;
import unnamed.ResultListener;
import unnamed.RequestCallback;
import unnamed.AbstractRequest;
import unnamed.Song;
import unnamed.Assertions;
import unnamed.AppLogger;
import unnamed.VideoLayerChangeListener;

/**
 * Fragment that owns the canvas editor UI and acts as the single listener for its canvas, its
 * player and the event buses; the player, back-press handler and text listeners are injected
 * through setters and are not created here.
 */
public class FullCanvasInputFragment extends BitmapTransformView implements View.OnClickListener,
		BackStealerEditText.BackKeyStealedListener, LayeredCanvasView.CanvasTouchedListener,LayerBackgroundColor.OnBackgroundLayerChangedListener,
		LayerPicture.OnPhotoLayerChangedListener, LayerText.CanvasTextListener, LayerText.CanvasTouchListener, LayerVideo.OnVideoLayerChangedListener,
		ResultListener, MediaLayerSource, ITunesMusicPlayer.PlaybackListener, RequestCallback {

	/**
	 * One shared instance, so removeCallbacks in onStop and onLayerMoved can cancel exactly what
	 * onStart, recreateCanvas and onLayerMoved posted.
	 */
	private Runnable pollTask = new FullCanvasRescaleTask(this, this);

    /**
     * Read only in initCanvas when a new canvas is built; when true, that canvas is handed to
     * CanvasHelper so a later initCanvas can take it instead of building another. It must be set
     * before createContentView for the first canvas to be cached.
     */
    private boolean cacheEnabled;

    private View rootView;

	private RelativeLayout canvasContainer;
	
	private CircularColorPickerView colorPickerView;

	private LayeredCanvasView canvasView;

    private ImageView trashIcon;
	private ImageView muteVideoIcon, musicPlayButton;
	private PTextView songArtistView, songTitleView;
	private RelativeLayout musicLabelsLayout;
	/**
	 * Saved by suspendCanvas and read by resumeCanvas; it starts false, so resumeCanvas without a
	 * prior suspend sets the trash icon to GONE.
	 */
	private boolean trashWasVisible;
	private BackPressHandler backPressHandler;
	private RefreshListener refreshListener;
	private SongListener songListener;
	/**
	 * Dereferenced without null checks in playSong, stopSongPlayback and pauseSong, so
	 * setSongPlayer must run before any song is played, paused or cleared.
	 */
	private ITunesMusicPlayer songPlayer;

	/**
	 * Passed to the canvas only inside initCanvas, so a listener set after the content view exists
	 * reaches the canvas only on the next recreateCanvas.
	 */
	private LayerText.TextModeListener textModeListener;
	private LayerText.CanvasTextListener canvasTextListener;

	// accessors used by the posted tasks
	public static ImageView accessMuteVideoIcon(FullCanvasInputFragment fragment) {
		return fragment.muteVideoIcon;
	}

	public static boolean accessPlaySong(FullCanvasInputFragment fragment) {
		return fragment.playSong();
	}

	public static LayeredCanvasView accessCanvasView(FullCanvasInputFragment fragment) {
		return fragment.canvasView;
	}

	public static ImageView accessTrashIcon(FullCanvasInputFragment fragment) {
		return fragment.trashIcon;
	}

	public static boolean accessHasMediaLayers(FullCanvasInputFragment fragment) {
		return fragment.hasMediaLayers();
	}

	public static Bitmap accessCaptureCanvasBitmap(FullCanvasInputFragment fragment) {
		return fragment.captureCanvasBitmap();
	}

	public static void accessRefreshTrashIcon(FullCanvasInputFragment fragment, Bitmap viewCapture) {
		fragment.refreshTrashIcon(viewCapture);
	}

	public static boolean accessPauseSong(FullCanvasInputFragment fragment, boolean quickRespond) {
		return fragment.pauseSong(quickRespond);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		// Inflated with no parent, so the root's own layout params are not resolved against a
		// container here.
		rootView = inflater.inflate(R.layout.full_canvas_input_fragment, null);
		
		colorPickerView = (CircularColorPickerView) rootView.findViewById(R.id.color_picker_view);

        // Must follow the colour picker lookup, because initCanvas attaches colorPickerView to the
        // canvas; rootView is also needed for the container lookup.
        initCanvas(null);

		trashIcon = (ImageView) rootView.findViewById(R.id.trash_image_icon);
		trashIcon.setOnClickListener(this);

		muteVideoIcon = (ImageView) rootView.findViewById(R.id.mute_video_icon);
		muteVideoIcon.setOnClickListener(this);

		musicPlayButton = (ImageView) rootView.findViewById(R.id.music_play_button);
		musicPlayButton.setOnClickListener(this);

		musicLabelsLayout = (RelativeLayout) rootView.findViewById(R.id.music_labels_layout);
		songArtistView = (PTextView) rootView.findViewById(R.id.song_artist_name);
		songTitleView = (PTextView) rootView.findViewById(R.id.song_title);

		// Posts the first refresh task, so it runs only after this view has been returned and
		// attached.
		onPhotoChanged();
		// Event 11803 arrives in onRequestCompleted; the registration is dropped in onDestroy.
		EventBus.getInstance().register(11803, this);

		return rootView;
	}

	public void setSongListener(SongListener songListener){
		this.songListener = songListener;
	}

	/**
	 * True only when isLayerAvailable holds for picture, text and video and no song is selected;
	 * before a canvas exists every check returns true and the song is null, so the result is true.
	 */
	public boolean isCanvasEmpty() {
		return isLayerAvailable(MediaType.PICTURE) && isLayerAvailable(MediaType.TEXT)
				&& isLayerAvailable(MediaType.VIDEO) && getSelectedSong() == null;
	}

	/**
	 * Returns the canvas's hasLayerContent result unchanged, and true while there is no canvas;
	 * callers elsewhere use the negated value as the cue to show layer-bound icons, as in
	 * resumeCanvas with the mute icon.
	 */
	public boolean isLayerAvailable(MediaType mediaType) {
		if(canvasView != null) return canvasView.hasLayerContent(mediaType);
		return true;
	}

	private void initCanvas(Bundle recreationBundle){
        canvasContainer = (RelativeLayout) rootView.findViewById(R.id.canvas_view_container);

        boolean needsExistingLayerInit = true;

        // A cached canvas already carries its layers, so the existing-layer step below runs only
        // on this path.
        if (CanvasHelper.canvasEnabled && CanvasHelper.hasCanvas()) {
            canvasView = CanvasHelper.takeCanvas();
            needsExistingLayerInit = false;
        } else {
            // Built with the application context, so the view holds no reference to the hosting
            // activity.
            canvasView = new LayeredCanvasView(CoreApplication.getCoreInstance().getApplicationContext());
            if(cacheEnabled) {
            	CanvasHelper.setCanvas(canvasView, canvasContainer);
            }
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The canvas is removed from this container in onDestroy and recreateCanvas; re-adding a
        // view that still has a parent throws IllegalStateException, so that removal must come
        // first.
        canvasContainer.addView(canvasView, layoutParams);
        canvasView.setColorPickerView(colorPickerView);
        canvasView.setOnBackKeyStealedListener(this);
        canvasView.setOnPictureLayerChangedListener(this);
        canvasView.setOnVideoLayerChangedListener(this);
        canvasView.setOnBackgroundLayerChangedListener(this);
        canvasView.setOnCanvasTouchedListener(this);
        canvasView.setOnCanvasTextChangedListener(this);
        canvasView.setOnCanvasTextTouchListener(this);
        // May still be null here if setTextModeListener has not been called yet.
        canvasView.setOnTextModeChangeListener(textModeListener);
        canvasView.setOnSongSelectedListener(this);
        // Null on first creation; from recreateCanvas it carries the background colour bundle.
        canvasView.setRecreationLayerInfo(recreationBundle);

        // For a reused canvas, broadcast event 11808 and, if it already holds a song, post a task
        // that reapplies it with a flag saying whether the current picture is an image-search
        // layer.
        if(!needsExistingLayerInit) {
            EventBus.getInstance().send(11808);
            Song song = getSelectedSong();
			Pair<LayerPicture.SourceType, Payload> imageData = canvasView.getPictureData();
            final boolean isImageSearch = imageData != null && MiscHelpers.LayerPictureHelper.isImageSearchLayer(
                    imageData.first, imageData.second);
            if(song != null){
                MangoApplication.getInstance().getMainThreadHandler().post(new CanvasLayerApplyTask(this, this, song,
						isImageSearch));
            }
        }
    }
	
	@Override
	public void onStart() {
		super.onStart();

        // First poll runs one second after start; onStop cancels it if the fragment stops sooner.
        MangoApplication.getInstance().getMainThreadHandler().postDelayed(pollTask, 1000L);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registration mirrors onPause, so the hubs only deliver to this fragment while it is
		// resumed.
		CEventHub.HUB.register(this);
		CProviderHub.HUB.register(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		CEventHub.HUB.unregister(this);
		CProviderHub.HUB.unregister(this);
	}

    @Override
    public void onStop() {
        // Callbacks are removed before the superclass stop, so the pending poll cannot run against
        // a stopped fragment.
        MangoApplication.getInstance().getMainThreadHandler().removeCallbacks(pollTask);
        super.onStop();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // The canvas is only detached, not released, so a cached canvas can be taken again by the
        // next initCanvas.
        canvasContainer.removeView(canvasView);//we don't destroy canvasView
		EventBus.getInstance().unregister(this, true);
	}

	public void setVideoPaused(boolean shouldPause) {
        canvasView.setVideoPaused(shouldPause);
	}

	public void setPictureLayer(String stringUri, LayerPicture.SourceType sourceType){
		setPictureLayerWithParams(stringUri, sourceType, null);
	}

	/**
	 * The payload may be null, as setPictureLayer passes; showLayer is called for the video type
	 * right after the image is set.
	 */
	public void setPictureLayerWithParams(String stringUri, LayerPicture.SourceType sourceType, Payload payload){
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(stringUri) && sourceType != null, "invalid data!");

        canvasView.setNewImage(stringUri, sourceType, payload);
        canvasView.showLayer(MediaType.VIDEO);

	}

	public void setVideoLayer(String videoPath, LayerVideo.SourceType sourceType){
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(videoPath), "video path is empty!");
        canvasView.setVideoPath(videoPath, sourceType);
		// GIF sources skip the picture showLayer call; the mute icon is always reset to the sound
		// drawable for a new video.
		if(sourceType != LayerVideo.SourceType.GIF) canvasView.showLayer(MediaType.PICTURE);
		updateMuteIcon(false);
	}

	public void applyTextStyle(LayerText.LayerMode mode){
		if(canvasView != null) canvasView.addTextModule(mode);
	}


	@Override
	public void onPhotoChanged() {
		refreshCanvasView();
	}

    @Override
    public void onLayerChanged() {
        // A layer change refreshes both the canvas and the song labels, each through its own
        // posted task.
        refreshCanvasView();
		refreshSongView();
    }

	private void refreshCanvasView() {
        // The listener object is posted as a task, so the refresh runs on the main thread after
        // the current event finishes.
        MangoApplication.getInstance().getMainThreadHandler().post(new PictureLayerChangeListener(this, this));
	}

	private void refreshSongView(){
        MangoApplication.getInstance().getMainThreadHandler().post(new VideoLayerChangeListener(this, this));
	}

	@Override
	public void onColorChanged(Integer newColor) {
        AppLogger.getLogger().info("FullCanvasInputFragment: the background layer has changed, color = " + newColor);
		// The returned bitmap is discarded; only the side effects on the icon, labels and
		// background matter here.
		captureBitmapWithBackground(newColor);
	}

	private Bitmap captureCanvasBitmap() {
		return captureBitmapWithBackground(Color.WHITE);
	}

	/**
	 * Color.WHITE means no fill: the current background bitmap is reapplied, the canvas is
	 * captured if laid out, and a null capture returns early. Any other colour skips capture, e.g.
	 * Color.RED gives colorFilled true and viewCapture null, so label and icon shades come from
	 * the colour's darkness and the canvas is then filled with red.
	 */
	private Bitmap captureBitmapWithBackground(int color) {
		boolean colorFilled = color != Color.WHITE;
		boolean canvasCapturedNeeded = !colorFilled;

        Bitmap viewCapture = null;
		if (canvasCapturedNeeded) {
			viewCapture = canvasView.getBackgroundBitmap();
			if(viewCapture != null) {
				applyBackground(viewCapture, color, false);
			}

            // A zero measured width means the canvas is not laid out yet, so the background bitmap
            // from the step above is kept as the capture.
            if(canvasView.getMeasuredWidth() > 0) {//canvas is laid out for capture
                viewCapture = captureCanvasView(false);
            }

            // Returning here skips the notification and the colour updates, which need either a
            // bitmap or a fill colour.
            if (viewCapture == null) return null;
		}

		notifyBitmap(viewCapture, color, colorFilled);

		updateTextColors(viewCapture, color, colorFilled);

		if (hasMediaLayers()) updateTrashIcon(viewCapture, color, colorFilled);

		// Only reached with a null bitmap on the filled path, because the unfilled path returned
		// early; the canvas then gets a plain colour background.
		if(viewCapture == null) {
			applyBackground(null, color, true);
		}

		return viewCapture;
	}

	/**
	 * Darkness is judged by the fill colour, else by the captured pixels under the icon, else by
	 * the icon's own view; a dark result selects the black drawable so the icon contrasts with
	 * what lies behind it.
	 */
	private void updateTrashIcon(Bitmap viewCapture, int color, boolean colorFilled) {
        Assertions.check(DebugFlags.enabled && hasMediaLayers(), "trash icon visible for empty picture layer!");
        boolean shouldBeDarkMode = true;

		if (colorFilled)
			shouldBeDarkMode = MiscHelpers.BitmapColorAnalyzer.isColorDark(color);
		else if(viewCapture != null) shouldBeDarkMode = MiscHelpers.BitmapColorAnalyzer.isViewAreaDark(viewCapture, trashIcon);
		else shouldBeDarkMode = MiscHelpers.BitmapColorAnalyzer.isViewDark(trashIcon);

		trashIcon.setImageDrawable(getResources().getDrawable(
				shouldBeDarkMode ? R.drawable.picture_trash_icon_black :
						R.drawable.picture_trash_icon_white));

		trashIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * Always judged as unfilled white, so a non-null capture is analysed under the icon and a null
	 * one falls back to the view check.
	 */
	private void refreshTrashIcon(Bitmap viewCapture) {
		updateTrashIcon(viewCapture, Color.WHITE, false);
	}

	private boolean hasMediaLayers() {
		// True when hasLayerContent reports false for either the picture or the video layer.
		return !canvasView.hasLayerContent(MediaType.PICTURE) || !canvasView.hasLayerContent(MediaType.VIDEO);
	}

	/**
	 * Title and artist are analysed separately because they sit over different areas of the
	 * capture; a dark area gives black text, a light one white.
	 */
	private void updateTextColors(Bitmap viewCapture, int color, boolean colorFilled) {
		boolean lightTitle = true;
        boolean lightArtist = true;
		if (colorFilled) {
			lightTitle = lightArtist = !MiscHelpers.BitmapColorAnalyzer.isColorDark(color);
		} else if (viewCapture != null) {
			lightTitle = !MiscHelpers.BitmapColorAnalyzer.isViewAreaDark(viewCapture, songTitleView);
            lightArtist = !MiscHelpers.BitmapColorAnalyzer.isViewAreaDark(viewCapture, songArtistView);
		} else {
			lightTitle = !MiscHelpers.BitmapColorAnalyzer.isViewDark(songTitleView);
			lightArtist = !MiscHelpers.BitmapColorAnalyzer.isViewAreaDark(viewCapture, songArtistView);
		}

        int titleResId = lightTitle ? android.R.color.white : android.R.color.black;
        int artistResId = lightArtist ? android.R.color.white : android.R.color.black;
		songTitleView.setTextColor(getResources().getColor(titleResId));
		songArtistView.setTextColor(getResources().getColor(artistResId));
	}

	private void applyBackground(Bitmap image, int color, boolean colorFilled){
		// An image is required only when not filling with a colour; the filled path passes null.
		if(!colorFilled) Assertions.check(DebugFlags.enabled && image != null, "invalid background");
		canvasView.setBackgroundBitmap(image, color, colorFilled);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// The video type is checked first: if its hasLayerContent is false, video is set
			// visible, picture hidden and the song cleared without a coach mark. The picture type
			// is checked only otherwise.
			case R.id.trash_image_icon:
				Assertions.check(DebugFlags.enabled && hasMediaLayers(), "empty layer when delete?");
				if(!canvasView.hasLayerContent(MediaType.VIDEO)){
                    setLayerVisible(MediaType.VIDEO, true);
                    hideLayer(MediaType.PICTURE);
					selectSong(null, false);
					break;
				}

				if(!canvasView.hasLayerContent(MediaType.PICTURE)){
                    setLayerVisible(MediaType.PICTURE, true);
					break;
				}
				break;
			case R.id.music_play_button:
				// Pausing with quickRespond true flips the play icon at once rather than waiting
				// on the player.
				if(canvasView.isSongPlaying()) pauseSong(true);
				else playSong();
				break;
			case R.id.mute_video_icon:
				// Only the drawable changes here, chosen from the negated video playing state.
				updateMuteIcon(!canvasView.isVideoPlaying());
				break;
		}
	}

    private void updatePlayIcon() {
        // Shows the play drawable while stopped and the pause drawable while playing.
        int songButtonDrawable = !canvasView.isSongPlaying() ? R.drawable.spotify_play_icon_canvas : R.drawable.spotify_pause_icon_canvas;
        musicPlayButton.setImageDrawable(getResources().getDrawable(songButtonDrawable));
    }

    private void updateMuteIcon(boolean isOn){
        int songButtonDrawable = isOn ? R.drawable.mute_button_selector : R.drawable.sound_button_selector;
        muteVideoIcon.setImageDrawable(getResources().getDrawable(songButtonDrawable));
    }

    public void setLayerVisible(MediaType mediaType, boolean isVisible){
        canvasView.showLayer(mediaType, isVisible);
    }
	public void hideLayer(MediaType mediaType){
        setLayerVisible(mediaType, false);
	}

	@Override
	public void onCanvasTouched(MotionEvent event) {
		// Only the initial press hides the picker; move and up events are ignored.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			//should hide the font picker immediately
			hideFontPicker();
		}
	}
	
	public Bitmap captureCanvasView(boolean withOverlay) {
		// Overlay mode is switched on only for the capture and switched off again, so the
		// on-screen canvas returns to normal drawing.
		if(withOverlay) canvasView.setOverlayMode(true);
		Bitmap capturedImage = UIHelper.BitmapUtil.viewToBitmap(canvasView);
		if(withOverlay) canvasView.setOverlayMode(false);

		return capturedImage;
	}
	
	public void suspendCanvas() {
		canvasView.resetLayers();
        canvasView.deselectText();
		// Visibility is saved before hiding so resumeCanvas can restore it; pair each suspend with
		// a resume.
		trashWasVisible = trashIcon.getVisibility() == View.VISIBLE;
		trashIcon.setVisibility(View.INVISIBLE);
		muteVideoIcon.setVisibility(View.INVISIBLE);
		canvasView.hideCoachMark();
	}
	
	public void resumeCanvas() {
		canvasView.stopTextEditing();
        // GONE rather than the INVISIBLE used in suspendCanvas, so a trash icon that was hidden
        // then takes no layout space.
        trashIcon.setVisibility(trashWasVisible ? View.VISIBLE : View.GONE);

        // getVideoData must return a non-null pair here; GIF videos never get the mute icon.
        if(!isLayerAvailable(MediaType.VIDEO) && canvasView.getVideoData().second != LayerVideo.SourceType.GIF){
            muteVideoIcon.setVisibility(View.VISIBLE);
        }
	}

	public void clearCanvas() {
        canvasView.resetTextModule();
	}

	@Override
	public void onBackKeyStealed() {
		AppLogger.getLogger().info("FullCanvasInputFragment: back key stealed!");
		// An open font picker takes the back key first; the activity finishes only when
		// backPressHandler does not consume it, so the handler must be set via setBackPressHandler
		// before then.
		if(CProviderHub.HUB.obtain(Boolean.class, "FontPickerDisplayed").booleanValue()) hideFontPicker();
		else if (!backPressHandler.handleBackPress()) {
			getActivity().finish();
		}
	}

	/**
	 * Sets the bottom margin of the picture trash icon and the video mute icon.
	 */
	public void adjustBottomMargins(int bottomOffset) {
		setBottomMargin(trashIcon, bottomOffset);
		setBottomMargin(muteVideoIcon, bottomOffset);
	}
	
	/**
	 * Margin is the offset plus the padding_small dimension, truncated to int, e.g. 40 plus 8.0
	 * gives 48. Params are reset only on a change, because setLayoutParams requests a new layout;
	 * the cast needs the view's parent to be a RelativeLayout.
	 */
	private void setBottomMargin(View v, int bottomOffset) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		int marginPixels = (int) (bottomOffset + MangoApplication.getInstance().getResources().getDimension(R.dimen.padding_small));
		if (params.bottomMargin != marginPixels) {
			params.bottomMargin = marginPixels;
			v.setLayoutParams(params);
		}
	}
	
	public interface BackPressHandler {
		/**
		 * Returns true when the back press was consumed; false lets onBackKeyStealed finish the
		 * activity.
		 */
		public boolean handleBackPress();
	}
	
	public void setCanvasTextListener(LayerText.CanvasTextListener canvasTextListener){
		this.canvasTextListener = canvasTextListener;
	}
	
	public void setTextModeListener(LayerText.TextModeListener textModeListener) {
		this.textModeListener = textModeListener;
	}

	public void setSongPlayer(ITunesMusicPlayer songPlayer) {
		this.songPlayer = songPlayer;
	}

	public Pair<FontManager2.FontType, String> getCanvasTextData() {
		return canvasView.getCanvasTextData();
	}

	public boolean handleTouch(MotionEvent event) {
		return canvasView.hitTestText(event);
	}

	@Override
	public Pair<String,LayerVideo.SourceType> getVideoLayer() {
		return canvasView.getVideoData();
	}

	public boolean hasTextLayers() {
		return !canvasView.hasLayerContent(MediaType.TEXT);
	}

	public boolean hasOverlayLayers () {
		return canvasView.hasOverlayLayers();
	}

	public void setCacheEnabled(boolean isEnabled){
		this.cacheEnabled = isEnabled;
	}

	public Camera.CameraInfo getCameraInfo() {
		return canvasView.getCameraInfo();
	}
	public void setCameraInfo(Camera.CameraInfo canvasCameraInfo) {
		canvasView.setCameraInfo(canvasCameraInfo);
	}

	public void recreateCanvas()
	{
		// The background colour and its default flag are read from the provider hub, the flag
		// defaulting to true, then packed under the background type so initCanvas can rebuild that
		// layer.
		Bundle resourceBundle = new Bundle(), recreationBundle = new Bundle();
		resourceBundle.putInt("extra_color_before_sending", CProviderHub.HUB.obtain(Integer.class, "BackgroundColor").intValue());
		resourceBundle.putBoolean("extra_color_default_before_sending", CProviderHub.HUB.obtain(Boolean.class, "FullCanvasBgColorIsDefault", true).booleanValue());
		// Must precede initCanvas, which adds a canvas to the same container.
		canvasContainer.removeView(canvasView);//we don't destroy canvasView
		MiscHelpers.LayerPictureHelper.putLayerBundle(recreationBundle, resourceBundle, MediaType.BACKGROUND);
		initCanvas(recreationBundle);
        // Posted with no delay, so the poll runs right after the rebuilt canvas is attached.
        handler.post(pollTask);
		selectSong(null, false);
	}

    @Override
    public void onCanvasTextChanged() {
        // The font picker is hidden before the outer listener is told of the change.
        hideFontPicker();
        if(canvasTextListener != null) canvasTextListener.onCanvasTextChanged();
    }

    @Override
    public void onEditStateChanged(boolean isInEditMode) {
        if(canvasTextListener != null) canvasTextListener.onEditStateChanged(isInEditMode);
    }

    public void hideFontPicker(){
        // Dispatching false on this key closes the font colour picker for whoever listens on the
        // hub.
        CEventHub.HUB.dispatch(false, "ShowFontColorPicker");
    }

    @Override
    public void onCanvasTouched() {
        //hide the font color palette
        hideFontPicker();
        CEventHub.HUB.dispatch(false, "ShowFontColorPicker");
    }

	public Song getSelectedSong() {
		// Safe before the canvas exists; the canvas, not this fragment, holds the selected song.
		return canvasView != null ? canvasView.getSelectedSong() : null;
	}

	public void selectSong(Song song, boolean showCoachmark) {
		canvasView.setSelectedSong(song, showCoachmark,true);
	}

	@Override
	public void onResult(Song song, boolean shouldReplaceImage, boolean shouldPlaySong) {
		showSongInfo(song);
        Pair<LayerPicture.SourceType, Payload> imageData = canvasView.getPictureData();

        if(song != null)
        {
            if(!canvasView.hasLayerContent(MediaType.VIDEO) && !canvasView.hasVideo()) canvasView.isVideoPlaying();

            boolean imageSearchHappened = shouldReplaceImage && isLayerAvailable(MediaType.PICTURE) && isLayerAvailable(MediaType.VIDEO);

            // Compares preview audio URLs, so the previous song's URL must be non-null whenever
            // both songs exist.
            boolean isPlayingSameSpotifyTrack = canvasView.getPreviousSong() != null &&
                    canvasView.getSelectedSong() != null && canvasView.getPreviousSong().
                    getPreviewAudioUrl().equals(canvasView.getSelectedSong().
                    getPreviewAudioUrl());

            if(!imageSearchHappened && imageData != null){

                boolean isImageSearch = MiscHelpers.LayerPictureHelper.isImageSearchLayer(
                        imageData.first, imageData.second);

                if(isImageSearch && !isPlayingSameSpotifyTrack) {
                    hideLayer(MediaType.PICTURE);
                    imageSearchHappened = isImageSearch && shouldReplaceImage;
                }
            }

            // A fresh DefaultLayerState is passed, so the new artwork does not inherit the old
            // layer's state.
            if(imageSearchHappened) setPictureLayerWithParams(MiscHelpers.ImageKeyHelper.buildUrlKey(song.getPreviewImageUrlFull(),
                    song.getPreviewImageUrlThumb()), LayerPicture.SourceType.IMAGE_SEARCH, new DefaultLayerState());

            if (shouldPlaySong) {
                playSong();
            } else {
                // The song is kept but marked not playing, and the icon follows.
                canvasView.setIsSongPlaying(false);
                updatePlayIcon();
            }
		}else{
			clearSongState();
			stopSongPlayback();
			if(!isLayerAvailable(MediaType.PICTURE) && imageData != null && MiscHelpers.LayerPictureHelper.isImageSearchLayer(
                    imageData.first, imageData.second))  {
				hideLayer(MediaType.PICTURE);
			}
			// A camera video regains its mute icon once the song is cleared; the drawable reflects
			// the current video playing state.
			if(!isLayerAvailable(MediaType.VIDEO) && getVideoLayer().second == LayerVideo.SourceType.CAMERA){
				muteVideoIcon.setVisibility(View.VISIBLE);
				updateMuteIcon(!canvasView.isVideoPlaying());
			}
            if(refreshListener != null) refreshListener.onRefresh();
		}

        refreshCanvasView();
		// Runs for both the song and no-song paths, after the posted refresh.
		CEventHub.HUB.dispatch("StateChanged");
	}

	public void showSongInfo(Song song) {
		if(song != null){
			musicLabelsLayout.setVisibility(View.VISIBLE);
			songTitleView.setText(song.getSongName());
			songArtistView.setText(song.getArtistName());

			updatePlayIcon();
			refreshSongView();
		}
		else{
			// Fades out over 200 ms instead of hiding at once; the labels are not cleared.
			MiscHelpers.ViewFader.fadeOut(musicLabelsLayout, null, 200L);
		}
	}

	@Override
	public void onSongStarted(String songUrl, int songDurationMs) {
		// Starting any song notifies the song listener that state was cleared.
		clearSongState();
	}

	private void clearSongState(){
		if(songListener != null) songListener.onSongCleared();
	}
	
	@Override
	public void onSongStopped(String songUrl) {
		// Acts only when the stopped URL is the selected song's and the canvas still marks it
		// playing; the icon is refreshed whatever the URL.
		if (getSelectedSong() != null && getSelectedSong().getPreviewAudioUrl().equals(songUrl)) {
			if (canvasView.isSongPlaying()) {
                canvasView.setIsSongPlaying(false);
                clearSongState();
			}
		}
        updatePlayIcon();
	}

	public void setBackPressHandler(BackPressHandler backPressHandler) {
		this.backPressHandler = backPressHandler;
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * The flag and icon are set before the player responds. If the player cannot resume the canvas
	 * source, onPlaybackSwitch fires when there is no session or the session holds another URL,
	 * then the song is started with this fragment as listener. Returns true whenever a song is
	 * selected, whatever the player does.
	 */
	private boolean playSong() {
		if(getSelectedSong() != null){
            canvasView.setIsSongPlaying(true);
            updatePlayIcon();
			//if it is already loaded, just resume play and update the state
			boolean playbackResumed = songPlayer.resumeForSource(PlaybackSession.PlaybackSource.CANVAS, getSelectedSong().getPreviewAudioUrl());
			if(!playbackResumed){
				if(songPlayer.getSession() != null) {
					if(songListener != null && !songPlayer.getSession().getSongUrl().equals(getSelectedSong().getPreviewAudioUrl()))
						songListener.onPlaybackSwitch();
				}
				else if(songListener != null) songListener.onPlaybackSwitch();
				songPlayer.playSong(getSelectedSong(), PlaybackSession.PlaybackSource.CANVAS, FullCanvasInputFragment.this);
			}
			return true;
		}
		return false;
	}
	
	private boolean stopSongPlayback() {
        // The flag is cleared before the player call, so the canvas reads stopped even if stop
        // returns false.
        canvasView.setIsSongPlaying(false);
		return songPlayer.stop();
	}

	private boolean pauseSong(boolean quickRespond) {
		// With quickRespond false the flag and icon stay unchanged here; only the player is asked
		// to pause.
		if(getSelectedSong() != null && canvasView.isSongPlaying()){
			if(quickRespond){
                canvasView.setIsSongPlaying(false);
				updatePlayIcon();
				clearSongState();
			}
			return songPlayer.pauseForSource(PlaybackSession.PlaybackSource.CANVAS);
		}
		return false;
	}
	
	// accessors used by the helper classes outside this package
	public static LayeredCanvasView getCanvasView(FullCanvasInputFragment fragment) {
		return fragment.canvasView;
	}

	public static ImageView getTrashIcon(FullCanvasInputFragment fragment) {
		return fragment.trashIcon;
	}

	public static ImageView getMuteVideoIcon(FullCanvasInputFragment fragment) {
		return fragment.muteVideoIcon;
	}

	public static Bitmap captureBitmap(FullCanvasInputFragment fragment) {
		return fragment.captureCanvasBitmap();
	}

	public static boolean checkMediaLayers(FullCanvasInputFragment fragment) {
		return fragment.hasMediaLayers();
	}

	public static void refreshTrashIcon(FullCanvasInputFragment fragment, Bitmap viewCapture) {
		fragment.refreshTrashIcon(viewCapture);
	}

	public static boolean startSong(FullCanvasInputFragment fragment) {
		return fragment.playSong();
	}

	public static boolean pauseFragmentSong(FullCanvasInputFragment fragment, boolean quickRespond) {
		return fragment.pauseSong(quickRespond);
	}

	/**
	 * Callbacks for the host: onPlaybackSwitch when the canvas takes playback from another URL or
	 * session, onSongCleared when canvas song state resets.
	 */
	public static interface SongListener {
		public void onPlaybackSwitch();
		public void onSongCleared();
	}
	
	public static interface RefreshListener {
		public void onRefresh();
	}

	@Override
	public Pair<LayerPicture.SourceType,Payload> getPictureLayer() {
		return canvasView.getPictureData();
	}

	@Override
	public void onRequestCompleted(AbstractRequest response, Message message) {
		// Only event 11803 is handled; a null payload is ignored, and the visibility change runs
		// as a posted task on the main thread.
		switch(message.what){
			case 11803:
				Boolean isVisible = (Boolean) message.obj;
				if(isVisible != null){
                    MangoApplication.getInstance().getMainThreadHandler().post(new CanvasVisibilityTask(this, this, isVisible));
				}
				break;
		}
	}

    @Override
    public void onLayerMoved() {
        // Debounces moves: each move cancels the pending poll and reposts it 100 ms out, so moves
        // 50 ms apart keep pushing it back and it runs once, 100 ms after the last move.
        MangoApplication.getInstance().getMainThreadHandler().removeCallbacks(pollTask);
        MangoApplication.getInstance().getMainThreadHandler().postDelayed(pollTask, 100L);
    }

	public OnToggleListener getLayerState() {
		return canvasView.getTextToggle();
	}
}
