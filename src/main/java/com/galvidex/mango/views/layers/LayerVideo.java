/*
 * Shows a video source as a full-canvas background layer by wrapping a TextureVideoView inflated
 * from the layer_video layout. Sources enter through setVideoSource, which passes them to
 * loadSource. That step cancels any running fade, clears the previous source, sets up looping
 * playback and announces the change on CEventHub and EventBus. Attaching to a window registers
 * with EventBus and reloads any existing source; detaching stops playback, hides the layer and
 * unregisters. State is saved and restored through the hub-annotated handlers, and the layer
 * counts as empty only when source is null or empty.
 */
package com.galvidex.mango.views.layers;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;

import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.views.TextureVideoView;
import com.galvidex.mango.views.interfaces.LayerView;
import com.pop.messenger.R;
import com.alronex.hub.Handles;
import com.alronex.hub.Provides;

import unnamed.AbstractRequest;
import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.Checks;
import unnamed.ClearLayerRunnable;
import unnamed.DebugFlags;
import unnamed.MiscHelpers;
import unnamed.RequestCallback;
import unnamed.EventBus;
import unnamed.ResponseRunnable;
import unnamed.SerializableBundle;
import unnamed.VideoListener;

/**
 * Layer containing a background video or image
 *
 */
public class LayerVideo extends LayerView implements RequestCallback {

	/**
	 * Kind of source being shown; it is saved with the layer state, and restore falls back to
	 * CAMERA when the bundle lacks it.
	 */
	public enum SourceType {
		CAMERA, GIF
	}

	private TextureVideoView videoView;
	/**
	 * Fade-out returned by clear, kept so that loading a new source can cancel a fade that is
	 * still running.
	 */
	private ViewPropertyAnimator clearAnimator;
	private OnVideoLayerChangedListener listener;
	/**
	 * Current path; null or empty means the layer is empty, which gates playback, clearing, state
	 * saving and hasVideo.
	 */
	private String source;
	private SourceType sourceType;
	/**
	 * Camera that produced the source, possibly null; its facing drives the vertical inversion
	 * applied to the video view.
	 */
	private Camera.CameraInfo cameraInfo;

	// accessors used by the helper classes outside this package
	public static SourceType sourceTypeOf(LayerVideo video) {
		return video.sourceType;
	}

	public static String sourceOf(LayerVideo video) {
		return video.source;
	}

	public static Camera.CameraInfo cameraInfoOf(LayerVideo video) {
		return video.cameraInfo;
	}

	public static TextureVideoView videoViewOf(LayerVideo video) {
		return video.videoView;
	}

	public static OnVideoLayerChangedListener layerChangedListenerOf(LayerVideo video) {
		return video.listener;
	}

	/**
	 * Writes the field directly, with no reload of the view and no change events, and returns the
	 * same value so callers can use it inline.
	 */
	public static String setSourceOf(LayerVideo video, String source) {
		video.source = source;
		return source;
	}

	public LayerVideo(Context context) {
		this(context, null);
	}
	
	public LayerVideo(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LayerVideo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// Inflates into this layer itself, so the TextureVideoView is a child that can be looked
		// up right after.
		LayoutInflater.from(context).inflate(R.layout.layer_video, this);
		videoView = (TextureVideoView) findViewById(R.id.video_layer);
		// note: invisible for now. It's only visible once set with a valid source
		setVisibility(INVISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers for several EventBus codes while attached; the unregister call in
		// onDetachedFromWindow is the matching step.
		EventBus.getInstance().register(11803, this);

		EventBus.getInstance().register(1024, this);
		EventBus.getInstance().register(1025, this);


		// A source kept while detached is reloaded here with autostart, after the inversion is
		// re-applied from the stored camera info.
		if (!isEmpty()) {
			videoView.setInvertY(MiscHelpers.CameraHelper.isFrontFacing(cameraInfo));
			// the source is already set, so reload the video
			setVideoSource(source, sourceType, true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Playback is stopped only when a source exists, but the layer is hidden in every case.
		if (!isEmpty()) {
			videoView.stop();
		}

		setVisibility(INVISIBLE);

		EventBus.getInstance().unregister(this, true);
	}

	@Handles("SaveState")
	public void saveLayerState(SerializableBundle saveStateBundle) {
		// Nothing is written for an empty layer, so restoring that bundle does nothing because the
		// layer.video flag is missing.
		if (!TextUtils.isEmpty(source)) {
			saveStateBundle.put("layer.video", true);
			saveStateBundle.put("layer.video.source", source);
			if (cameraInfo != null) {
				// CameraInfo is stored as its facing and orientation integers and rebuilt from
				// them on restore.
				saveStateBundle.put("layer.video.camera.info.facing", cameraInfo.facing);
				saveStateBundle.put("layer.video.camera.info.orientation", cameraInfo.orientation);
			}
			saveStateBundle.put("layer.video.source.type", sourceType);
		}
	}

	@Handles("RestoreState")
	public void restoreLayerState(SerializableBundle restoreStateBundle) {
		if (restoreStateBundle.containsKey("layer.video")) {
			SourceType sourceType = restoreStateBundle.get("layer.video.source.type", SourceType.CAMERA);
			String source = (String) restoreStateBundle.get("layer.video.source");
			// The source is loaded without autostart, and only then is the camera info applied.
			setVideoSource(source, sourceType, false);

			// Camera info is rebuilt only when both integers are present. Otherwise it is reset to
			// null through setCameraInfo, which also recomputes the inversion.
			if (restoreStateBundle.containsKey("layer.video.camera.info.facing")
					&& restoreStateBundle.containsKey("layer.video.camera.info.orientation")) {
				cameraInfo = new Camera.CameraInfo();
				cameraInfo.facing = (Integer) restoreStateBundle.get("layer.video.camera.info.facing");
				cameraInfo.orientation = (Integer) restoreStateBundle.get("layer.video.camera.info.orientation");
				setCameraInfo(cameraInfo);
			} else {
				setCameraInfo(null);
			}
		}
	}

	@Provides("HasBgVideo")
	public Boolean hasVideo() {
		return !isEmpty();
	}

	private void loadSource(String source, SourceType sourceType, boolean isStream, boolean autostart) {
		AppLogger.getInstance().info("LayerVideo: setting new source: " + source);

		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(source), "video path is empty!");

		// read before the new source is set
		boolean autoplay = videoView.isPrepared();

		if (clearAnimator != null)
			clearAnimator.cancel();		// cancel any ongoing clear animation

		// A loaded source is first cleared without animation; clear stores that fade in
		// clearAnimator, replacing the one cancelled above.
		if (!isEmpty()) clear(false);		// clear the current source

		this.source = source;
		this.sourceType = sourceType;
		videoView.setLooping(true);
		videoView.setDataSource(source, isStream);
		// The listener receives the prepared state read before the swap, not the state of the new
		// source.
		videoView.setListener(new VideoListener(this, autoplay));

		if (autostart) {
			videoView.play();
		}

		// Hub subscribers and the EventBus are notified whether or not playback was started.
		CEventHub.HUB.dispatch("MediaChangedOnCanvas");
		CEventHub.HUB.dispatch("StateChanged");
		EventBus.getInstance().post(11807);
	}

	public void setVideoSource(String source, SourceType sourceType, boolean autostart) {
		// Every source set through here is loaded as a non-stream; isStream is only varied inside
		// loadSource.
		loadSource(source, sourceType, false, autostart);
	}

	@Override
	public boolean handleTouch(MotionEvent e) {
		// Returns false, so this layer never consumes touches.
		return false;
	}

	public boolean interceptsTouch() {
		return false;
	}

	/**
	 * A video always fills the whole canvas.
	 */
	@Override
	public boolean isFullCanvas() {
		return true;
	}

	@Override
	public void clear(boolean animated) {
		Checks.require(DebugFlags.enabled && !isEmpty(), "clear called on empty layer");
		AppLogger.getInstance().info("LayerVideo: clearing the layer!");

		// Fades over 400 ms when animated; otherwise -1 is passed to the fader.
		long duration = (animated) ? 400L : -1L;
		// The returned animator is kept so that a later loadSource can cancel it.
		clearAnimator = MiscHelpers.ViewFader.fadeOut(this, new ClearLayerRunnable(this), duration);
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	public void setVideoPaused(boolean paused) {
		if (!isEmpty()) {
			if(paused) {
				videoView.pause();
			} else {
				videoView.play();
			}
		}
	}

	@Handles("StopOrPlayVideo")
	public void onFullPopDisplayed(boolean isDisplayed) {
		if (!isEmpty()) {
			if (isDisplayed) {
				videoView.play();
			} else {
				videoView.stop();
			}
		}
	}

	@Override
	public boolean isEmpty() {
		return TextUtils.isEmpty(source);
	}

	public void setOnVideoLayerChangedListener(OnVideoLayerChangedListener listener) {
		this.listener = listener;
	}

	public Pair<String, SourceType> getSourceAndType() {
		// Builds a new Pair from the current fields on each call; source may be null on an empty
		// layer.
		return new Pair<String, SourceType>(source, sourceType);
	}

	public boolean isVideoReady() {
		return videoView.isReady();
	}

	public interface OnVideoLayerChangedListener {
		public void onLayerChanged();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The check runs only when the layer is made visible; hiding an empty layer is allowed, as
		// initView does.
		if (visibility == VISIBLE) {
			Checks.require(DebugFlags.enabled && !isEmpty(), "layer cannot be set to empty when setting visibility to visible");
		}
	}

	public void setCameraInfo(Camera.CameraInfo cameraInfo) {
		this.cameraInfo = cameraInfo;
		// The inversion follows the camera facing, so it is recomputed on every call, including
		// with null.
		videoView.setInvertY(MiscHelpers.CameraHelper.isFrontFacing(cameraInfo));
	}

	public Camera.CameraInfo getCameraInfo() {
		return cameraInfo;
	}

	@Override
	public void onRequestCompleted(final AbstractRequest response, final Message requestMessage) {
		// Handling is moved onto the main-thread handler through ResponseRunnable. Only the
		// request message is passed on, not the response object.
		Handler ui = MangoApplication.getInstance().getMainThreadHandler();
		ui.post(new ResponseRunnable(this, requestMessage));
	}
}
