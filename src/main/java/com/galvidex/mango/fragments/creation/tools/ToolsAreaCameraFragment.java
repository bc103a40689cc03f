/*
 * Runs the camera pane of the creation tools area. It opens the device camera on a background
 * AsyncTask, configures preview, picture size, focus and flash, takes photos, and records video
 * with MediaRecorder into a rotating set of three files per video id. Lifecycle callbacks keep the
 * camera field consistent: onResume and onHiddenChanged open or restart it, onPause stops any
 * recording and then releases it, and the paused flag lets an open task that is still running
 * release a camera that arrived too late. Preview and picture sizes are worked out per camera id,
 * stored in MangoSettings and reapplied on each open. Shutter-button callbacks toggle recording or
 * trigger focus or a torch pulse, and results go out through ChatActionListener.
 */
package com.galvidex.mango.fragments.creation.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.fragments.creation.tools.camera.CameraPreview;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.galvidex.mango.views.DragVideoButtonView;
import com.galvidex.mango.views.ShutterCameraButton;
import com.pop.messenger.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import unnamed.AnalyticsManager;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.CameraAutoFocusCallback;
import unnamed.CameraRecorderErrorListener;
import unnamed.CameraRefreshRunnable;
import unnamed.CameraShutterSoundCallback;
import unnamed.CameraSizeAreaComparator;
import unnamed.CameraSizeAreaDescComparator;
import unnamed.CanvasInputFragment;
import unnamed.ChatActionListener;
import unnamed.ContentBarType;
import unnamed.AppLogger;
import unnamed.MiscHelpers;
import unnamed.PictureSaver;
import unnamed.Preconditions;
import unnamed.PreviewSizeSelector;
import unnamed.ScreenConfig;
import unnamed.AppSettings;
import unnamed.StoragePaths;

public class ToolsAreaCameraFragment extends CanvasInputFragment implements View.OnClickListener, ShutterCameraButton.ShutterVideoCallbacks, PictureSaver.SavedPathListener
{
	/**
	 * flashModeValue values are the Camera.Parameters flash mode strings.
	 */
	enum FlashMode
	{
		/**
		 * Declaration order fixes the cycle used by getNextFlashMode: OFF, then ON, then AUTO,
		 * then back to OFF.
		 */
		OFF("off", R.string.camera_flash_off, R.drawable.camera_flash_off_selector),
		ON("on", R.string.camera_flash_on, R.drawable.camera_flash_on_selector),
		AUTO("auto", R.string.camera_flash_auto, R.drawable.camera_flash_auto_selector);

		private int stringResource;
		private int selectorResource;
		private String flashModeValue;

		private FlashMode( String flashModeValue, int stringResource, int selectorResource )
		{
			this.flashModeValue = flashModeValue;
			this.stringResource = stringResource;
			this.selectorResource = selectorResource;
		}

		private FlashMode getNextFlashMode()
		{
			// Wraps with modulo 3, so AUTO (ordinal 2) gives (2 + 1) % 3 = 0, which is OFF.
			return values()[( ordinal() + 1 ) % values().length];
		}

		/**
		 * Steps forward through the cycle until it reaches a mode whose string is in the supported
		 * list. For example, from OFF with supported ["off", "auto"], ON is skipped and AUTO is
		 * returned. If no other mode is supported, the loop stops on this mode and returns it
		 * unchanged.
		 */
		public FlashMode getNextSupportedFlashMode( List<String> supportedFlashModes )
		{
            FlashMode mode = this;
            do
			{
				mode = mode.getNextFlashMode();
			}
			while ( mode != this && !supportedFlashModes.contains( mode.flashModeValue ) );
			return mode;
		}
	}

	public static interface VideoIdProvider
	{
		public long getVideoId();
	}

	/**
	 * Read once when the class loads. It decides whether the switch button is ever shown and which
	 * camera id is the default.
	 */
	private static final int cameraCount = Camera.getNumberOfCameras();
	private View progressFgView;
	private View progressBgView;
	private ScaleAnimation progressAnimation;
	private Button flashButton;
	private ImageButton switchButton;
	private DragVideoButtonView dragButton;
    private CameraPreview cameraPreview;
	private int cameraId;
	private ChatActionListener chatActionListener;
	private PictureSaver orientationListener;
	private Camera camera;
	/**
	 * A value of -1 or any non-positive value means no override, and getViewHeight then falls back
	 * to the superclass height.
	 */
	private int orientationOverride = -1;
	/**
	 * Set on every stopRecording call. onRecordingStart refuses a new recording within 2000 ms of
	 * it.
	 */
	private long lastStopTime;
	/**
	 * onCancel uses this to ignore repeat calls within 2500 ms.
	 */
	private long lastFlashToggleTime;
	private FlashMode flashMode = FlashMode.OFF;
	/**
	 * Holds the flash mode of a camera that was switched away from when the newly opened camera
	 * lacks flash, so it can be restored when a camera with that mode is opened again.
	 */
	private FlashMode savedFlashMode = FlashMode.OFF;
	private List<String> supportedFlashModes;
	/**
	 * Set true after a recording stops and the camera is released. onHiddenChanged then reopens
	 * the camera even though the camera field is null.
	 */
	private boolean needsTorchRestart;
	private VideoIdProvider callbacks;
	private MediaRecorder mediaRecorder;
	private String videoFilePath;
	/**
	 * Written on the UI thread and read by CameraOpenTask.doInBackground, so an open that finishes
	 * after onPause releases its camera at once.
	 */
	private boolean paused;

	// Entry points used by the camera callbacks
	public static void startFocus( ToolsAreaCameraFragment fragment )
	{
		fragment.triggerFocus();
	}

	public static void capturePicture( ToolsAreaCameraFragment fragment )
	{
		fragment.takePicture();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected View createContentView( LayoutInflater inflater )
	{
		RelativeLayout contentView = (RelativeLayout)inflater.inflate( R.layout.tools_area_camera_fragment, null );
		flashButton = (Button)contentView.findViewById( R.id.camera_flash );
		switchButton = (ImageButton)contentView.findViewById( R.id.camera_switch );
		dragButton = (DragVideoButtonView)contentView.findViewById( R.id.drag_video_layout );
		dragButton.setShutterVideoCameraCallbacks( this );
		progressFgView = contentView.findViewById( R.id.recording_progress_fg_view );
		progressBgView = contentView.findViewById( R.id.recording_progress_bg_view );
		// Grows only along x, from 0 to full width, pivoting on the left edge. Together with the
		// duration and linear interpolator, this makes the foreground bar fill evenly over 10
		// seconds of recording.
		progressAnimation = new ScaleAnimation( 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f );
		progressAnimation.setDuration( 10000 );
		progressAnimation.setInterpolator( new LinearInterpolator() );
		flashButton.setOnClickListener( this );
		switchButton.setOnClickListener( this );

		// With a single camera, switchCamera would flip to an id that does not exist, so the
		// button is hidden.
		if ( cameraCount == 1 ) switchButton.setVisibility( View.INVISIBLE );

		// The stored argument becomes orientationOverride, which getViewHeight returns when it is
		// positive. When the argument is missing, the superclass height is used.
		int orientation = getArguments().getInt( "extra_keyboard_measure", super.getViewHeight() );
		setOrientationOverride( orientation );
		return contentView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		paused = false;
		// The camera is released in onPause, so every resume reopens it here unless it is still
		// held.
		initCamera();
	}

	public void initCamera()
	{
		if ( !AppSettings.CameraSettings.hasCamera() ) //if camera not available according to OS
		{
			showNoCameraDialog();
			setControlsEnabled( false );
		}
		else if ( camera == null )
		{
			int lastCameraId = MangoSettings.CameraSettings.getLastCameraId();

			// -1 is the stored value for no camera chosen yet. In that case the second camera (id
			// 1) is preferred when there are at least two, otherwise id 0.
			if ( lastCameraId != -1 ) //the id is -1, which means default
			{
				cameraId = lastCameraId;
			}
			else
			{
				cameraId = cameraCount >= 2 ? 1 : 0;
			}
			AppLogger.getLogger().info( "ToolsAreaCameraFragment: StartCameraInBackground - attainCameraAndPreview - 1" );
			// Nothing happens while camera is non-null, which keeps a visible, already-open camera
			// from being opened twice.
			startCameraTask( false );
		}
	}

	private void startCameraTask( boolean restartAfterOpen )
	{
		CameraOpenTask cameraOpenTask = new CameraOpenTask( restartAfterOpen, getActivity() );
		// Runs on the thread pool so opening the camera does not block the UI thread or wait
		// behind other AsyncTasks on the default serial executor.
		cameraOpenTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{} );
	}

	public void setListener( ChatActionListener listener )
	{
		this.chatActionListener = listener;
	}

	/**
	 * Must be called before a camera open completes, because CameraOpenTask.onPostExecute and
	 * startRecording use cameraPreview's surface holder. The application instance and its context
	 * are looked up by reflection, and any failure is rethrown unchecked through sneakyThrow.
	 */
	public void attachPreview( FrameLayout previewHolder )
	{
        Object app = null;

        try {

            app = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance").invoke(null, null);

        } catch(Throwable t){

            throw sneakyThrow(t);

        }

        Context context = null;

        try {

            context = (Context)Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getApplicationContext").invoke(app);

        } catch(Throwable t){

            throw sneakyThrow(t);

        }

        cameraPreview = new CameraPreview( context );
        previewHolder.addView( cameraPreview );
	}

	@Override
	public void onHiddenChanged( boolean hidden )
	{
		super.onHiddenChanged( hidden );

		if ( camera != null )
		{
			if ( hidden )
			{
				// The camera stays open while hidden; only the preview stops.
				camera.stopPreview();
			}
			else
			{
				try
				{
					// startPreview can throw if the camera is in a bad state. A full release and
					// reopen is then the recovery path.
					camera.startPreview();
				}
				catch ( Exception e )
				{
					releaseCamera();
					initCamera();
				}
			}
		}
        else if (!hidden && needsTorchRestart)
		{
			AppLogger.getLogger().info( "ToolsAreaCameraFragment: StartCameraInBackground - onHiddenChanged - 3" );
			startCameraTask( false );
		}

	}

	public void setOrientationOverride( int orientationOverride )
	{
		this.orientationOverride = orientationOverride;
	}


	@Override
	public void onPause()
	{
		super.onPause();
		// Stopping the recorder must happen before the camera is released, since the recorder is
		// using that camera.
		stopAndReset();
		releaseCamera();
		// Set after the release so that a CameraOpenTask finishing later sees the fragment as
		// paused and drops its camera.
		paused = true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// releaseCamera does nothing when the camera is already null, so repeating it after
		// onPause is harmless.
		releaseCamera();
	}

	@Override
	public void onClick( View view )
	{
		switch ( view.getId() )
		{
			case R.id.camera_flash:
				cycleFlashMode();
				break;
			case R.id.camera_switch:
				switchCamera();
				break;
		}
	}


	/**
	 * Returns true only when Build.MODEL matches one of two hard-coded device model names, the
	 * flash mode is ON and the camera reports torch support. The result is also kept in
	 * needsTorchRestart.
	 */
	public boolean checkTorchRestart()
	{
		String model = android.os.Build.MODEL;
		needsTorchRestart = model != null
				&& ( model.contains( "Nexus 4" ) || model.contains( "Nexus 5" ) )
				&& flashMode == FlashMode.ON && MiscHelpers.CameraHelper.isTorchSupported( camera );
		return needsTorchRestart;
	}

	private void triggerFocus()
	{
		// Requires an open camera. The current focus mode decides whether an autofocus pass runs
		// first or the picture is taken right away.
		Camera.Parameters p = camera.getParameters();
		String focusMode = p.getFocusMode();
		if ( focusMode != null && ( focusMode.equals( Camera.Parameters.FOCUS_MODE_AUTO )
				|| focusMode.equals( Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO )
				|| focusMode.equals( Camera.Parameters.FOCUS_MODE_MACRO ) ) )
		{
			camera.autoFocus( new CameraAutoFocusCallback( this ) );
		}
		else
		{
			takePicture();
		}
	}

	private void takePicture()
	{
        AppLogger.getLogger().info( "ToolsAreaCameraFragment: taking a picture!" );
		// Uses Camera.takePicture with a shutter callback, no raw callback, and the PictureSaver
		// as the JPEG callback. The PictureSaver is created in onPostExecute and is null after
		// releaseCamera.
		camera.takePicture( new CameraShutterSoundCallback( this ), null, orientationListener );
	}

	private void switchCamera()
	{
		// The drag button stays disabled until onPostExecute re-enables the controls for the newly
		// opened camera.
		dragButton.setEnabled( false );

		releaseCamera();

		// Toggles between the platform constants CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT
		// (1), treating those values as camera ids, the same as the 0 and 1 cases in
		// applyPreviewSize and saveBestPreviewSize.
		if ( cameraId == Camera.CameraInfo.CAMERA_FACING_BACK )
		{
			cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		else
		{
			cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		// Persisted so that initCamera reopens the same camera on the next resume.
		MangoSettings.CameraSettings.setLastCameraId( cameraId );
		AppLogger.getLogger().info( "ToolsAreaCameraFragment: StartCameraInBackground - switchCamera - 2" );
		// Passing true makes onPostExecute update the PictureSaver with the new camera id.
		startCameraTask( true );
	}

	@Override
	public void onPictureSaved( String path )
	{
		chatActionListener.onPictureSaved( path );
		if ( needsTorchRestart )
		{
			// Releasing here leaves the camera null, so onHiddenChanged reopens it the next time
			// the pane is shown.
			releaseCamera();
		}
	}

	public void refreshFlashMode()
	{
	    // setFlashMode reads camera parameters, so it is skipped while no camera is open.
	    if (camera!=null) {
            setFlashMode( flashMode );
        }
	}


	/**
	 * Applies the preview size stored for camera 0 or 1. A stored width of -1 means none was saved
	 * yet, and the camera default is kept. Any other id leaves the preview size untouched.
	 */
	private void applyPreviewSize( Camera.Parameters parameters )
	{

		switch ( cameraId )
		{
			case 0:
				if ( MangoSettings.CameraSettings.getFrameBestWidthBack() != -1 )
				{
					parameters.setPreviewSize( MangoSettings.CameraSettings.getFrameBestWidthBack(), MangoSettings.CameraSettings.getFrameBestHeightBack() );
				}
				break;
			case 1:
				if ( MangoSettings.CameraSettings.getFrameBestWidthFront() != -1 )
				{
					parameters.setPreviewSize( MangoSettings.CameraSettings.getFrameBestWidthFront(), MangoSettings.CameraSettings.getFrameBestHeightFront() );
				}
				break;
		}

		//restore picture size
		parameters.setPictureSize( MangoSettings.CameraSettings.getPictureWidth(), MangoSettings.CameraSettings.getPictureHeight() );
	}

	/**
	 * Recomputes the stored preview size for the current camera only when none is stored or the
	 * stored width is below 352. Otherwise the saved size is reused on later opens. The helper
	 * receives the canvas height from the application's ScreenConfig and the screen's short side.
	 */
	private void saveBestPreviewSize( List<Camera.Size> supportedPreviewSizes )
	{
		switch ( cameraId )
		{
			case 0:
				if ( MangoSettings.CameraSettings.getFrameBestWidthBack() == -1 || MangoSettings.CameraSettings.getFrameBestWidthBack() < 352 )
				{
					int shortSide = UIHelper.ScreenUtil.getShortSide();

					Object app = null;
					try {

						app = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance").invoke(null, null);

					} catch(Throwable t){

						throw sneakyThrow(t);

					}

					ScreenConfig screenConfig = null;

					try {

						screenConfig = (ScreenConfig)Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getScreenConfig").invoke(app);

					} catch(Throwable t){

						throw sneakyThrow(t);

					}

					Camera.Size bestSize = MiscHelpers.CameraHelper.getOptimalPreviewSize( supportedPreviewSizes, screenConfig.canvasHeight, shortSide );
					MangoSettings.CameraSettings.setFrameBestWidthBack( bestSize.width );
					MangoSettings.CameraSettings.setFrameBestHeightBack( bestSize.height );
					AppLogger.getLogger().info( "CameraModuleHelper: " + cameraId + " saveBESTFrameResolutionToUse() " + bestSize.width + "/" + bestSize.height );
				}
				break;
			case 1:
				if ( MangoSettings.CameraSettings.getFrameBestWidthFront() == -1 || MangoSettings.CameraSettings.getFrameBestWidthFront() < 352 )
				{
					int shortSide = UIHelper.ScreenUtil.getShortSide();

					Object app = null;
					try {

						app = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance").invoke(null, null);

					} catch(Throwable t){

						throw sneakyThrow(t);

					}

					ScreenConfig screenConfig = null;

					try {

						screenConfig = (ScreenConfig)Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getScreenConfig").invoke(app);

					} catch(Throwable t){

						throw sneakyThrow(t);

					}

					Camera.Size bestSize = MiscHelpers.CameraHelper.getOptimalPreviewSize( supportedPreviewSizes, screenConfig.canvasHeight, shortSide );
					MangoSettings.CameraSettings.setFrameBestWidthFront( bestSize.width );
					MangoSettings.CameraSettings.setFrameBestHeightFront( bestSize.height );

			        AppLogger.getLogger().info( "CameraModuleHelper: " + cameraId + " saveBESTFrameResolutionToUse() " + bestSize.width + "/" + bestSize.height );
				}
				break;
		}
	}

	/**
	 * Chooses and persists a picture size in three stages. First it looks for an exact match to
	 * the stored preview size. Failing that, it scans for preview sizes that are also picture
	 * sizes and rewrites the stored preview size to the chosen one. As a last step it asks
	 * getOptimalPictureSize for the closest size. The result is what applyPreviewSize later sets
	 * as the picture size.
	 */
	private void savePictureSize( List<Camera.Size> supportedPictureSizes, List<Camera.Size> supportedPreviewSizes )
	{
		Camera.Size bestPictureSize = null;
		switch ( cameraId )
		{
			case Camera.CameraInfo.CAMERA_FACING_BACK:
			{
				AppLogger.getLogger().log( Level.INFO, "CameraModuleHelper: " + "[SavePictureSize] " + "---0: Back Camera." );
				// Exact match against the preview size saved for the back camera, so photos keep
				// the same framing as the preview.
				for ( Camera.Size size : supportedPictureSizes )
				{
					if ( size.width == MangoSettings.CameraSettings.getFrameBestWidthBack() && size.height == MangoSettings.CameraSettings.getFrameBestHeightBack() )

					{
						bestPictureSize = size;
						break;
					}
				}
				break;
			}
			case Camera.CameraInfo.CAMERA_FACING_FRONT:
			{
				AppLogger.getLogger().log( Level.INFO, "CameraModuleHelper: " + "[SavePictureSize] " + "---0: Front Camera." );
				for ( Camera.Size size : supportedPictureSizes )
				{
					if ( size.width == MangoSettings.CameraSettings.getFrameBestWidthFront() && size.height == MangoSettings.CameraSettings.getFrameBestHeightFront() )
					{
						bestPictureSize = size;
						break;
					}
				}
				break;
			}

		}

		AppLogger.getLogger().log( Level.INFO, "CameraModuleHelper: " + "[SavePictureSize] " + "---1: " + bestPictureSize );

		if ( bestPictureSize == null ) //nismo je nasli (jer je nema), pa nastavljamo dalje
		{
			int shortSide = UIHelper.ScreenUtil.getShortSide();

			Object app = null;
			try {

				app = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance").invoke(null, null);

			} catch(Throwable t){

				throw sneakyThrow(t);

			}

			ScreenConfig screenConfig = null;

			try {

				screenConfig = (ScreenConfig)Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getScreenConfig").invoke(app);

			} catch(Throwable t){

				throw sneakyThrow(t);

			}

			// Nested scan over both sorted lists. For each preview size, the inner loop stops once
			// a picture width falls below the preview width, so it depends on the order set by the
			// sorts in onPostExecute. The first equal pair is taken. After that, a pair replaces
			// it only if its width/height ratio is smaller and the preview width exceeds 352. For
			// example, 1280x720 (1.78) found first would give way to 640x480 (1.33).
			double targetRatio = (double) shortSide / screenConfig.canvasHeight;
			double minAspectDiff = Double.MAX_VALUE;

			for ( Camera.Size previewSize : supportedPreviewSizes )
			{
				for ( Camera.Size pictureSize : supportedPictureSizes )
				{
					if ( pictureSize.width < previewSize.width )
					{
						break;
					}
					if ( previewSize.width == pictureSize.width && previewSize.height == pictureSize.height )
					{
						double aspectRatio = (double) pictureSize.width / pictureSize.height;

						AppLogger.getLogger().log( Level.INFO, "CameraModuleHelper: " + "[SavePictureSize] " + "***targetRatio/aspectRatio: " + targetRatio + " / " + aspectRatio + " -> " + pictureSize.width + " / " + pictureSize.height );

						if ( bestPictureSize == null )
						{
							bestPictureSize = pictureSize;
							minAspectDiff = aspectRatio;
							break;
						}
						if ( aspectRatio < minAspectDiff && previewSize.width > 352 ) //to avoid overly low picture size
						{
							bestPictureSize = pictureSize;
							minAspectDiff = aspectRatio;
							break;
						}
					}
				}
			}

			if ( bestPictureSize != null )
			{

				AppLogger.getLogger().log( Level.INFO, "CameraModuleHelper: " + "[SavePictureSize] " + "---2: " + bestPictureSize );

				// The preview size saved earlier is overwritten so that preview and picture share
				// the chosen dimensions.
				switch ( cameraId )
				{
					case Camera.CameraInfo.CAMERA_FACING_BACK:
						{
							MangoSettings.CameraSettings.setFrameBestWidthBack( bestPictureSize.width );
							MangoSettings.CameraSettings.setFrameBestHeightBack( bestPictureSize.height );
					        break;
						}
					case Camera.CameraInfo.CAMERA_FACING_FRONT:
						{
							MangoSettings.CameraSettings.setFrameBestWidthFront( bestPictureSize.width );
							MangoSettings.CameraSettings.setFrameBestHeightFront( bestPictureSize.height );

					        break;
						}
				}
			}
		}

		if ( bestPictureSize == null )
		{
			// Used only when no preview size matches any picture size. The helper picks from the
			// picture sizes using the stored preview width and height.
			switch ( cameraId )
			{
				case Camera.CameraInfo.CAMERA_FACING_BACK:
					bestPictureSize = MiscHelpers.CameraHelper.getOptimalPictureSize( supportedPictureSizes, MangoSettings.CameraSettings.getFrameBestWidthBack(), MangoSettings.CameraSettings.getFrameBestHeightBack() );
			        AppLogger.getLogger().log( Level.INFO, "CameraModuleHelper: " + "[BACK CAMERA] !!! Could not find a camera picture size which is the same as the camera preview size !!! +preview w/h: " + MangoSettings.CameraSettings.getFrameBestWidthBack() + "/" + MangoSettings.CameraSettings.getFrameBestHeightBack() + " camera w/h: " + bestPictureSize.width + "/" + bestPictureSize.height );
			        break;
				case Camera.CameraInfo.CAMERA_FACING_FRONT:
					bestPictureSize = MiscHelpers.CameraHelper.getOptimalPictureSize( supportedPictureSizes, MangoSettings.CameraSettings.getFrameBestWidthFront(), MangoSettings.CameraSettings.getFrameBestHeightFront() );
			        AppLogger.getLogger().log( Level.INFO, "CameraModuleHelper: " + "[FRONT CAMERA] !!! Could not find a camera picture size which is the same as the camera preview size !!! +preview w/h: " + MangoSettings.CameraSettings.getFrameBestWidthFront() + "/" + MangoSettings.CameraSettings.getFrameBestHeightFront() + " camera w/h: " + bestPictureSize.width + "/" + bestPictureSize.height );
			        break;
			}
		}

		MangoSettings.CameraSettings.setPictureWidth( bestPictureSize.width );
		MangoSettings.CameraSettings.setPictureHeight( bestPictureSize.height );
	}

	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
		// callbacks stays null unless the host activity implements VideoIdProvider, and
		// nextVideoPath needs it to build file names.
		if ( activity instanceof VideoIdProvider )
		{
			this.callbacks = (VideoIdProvider)activity;
		}
	}

	private void startRecording() throws IOException
	{
		Preconditions.check( DebugFlags.enabled && !isRecording(), "media recorder should have been released up to this point" );

		// The preview is stopped so the preview size can change to the one the selector picks for
		// recording, with torch applied if the flash is ON, and then restarted on the same
		// surface.
		camera.stopPreview();
		Camera.Parameters parameters = camera.getParameters();

		PreviewSizeSelector selector = new PreviewSizeSelector( parameters );
		selector.selectBestSize( 480 );
		Camera.Size size = selector.getPreviewSize();
		parameters.setPreviewSize( size.width, size.height );
		applyTorch( parameters );
		camera.setParameters( parameters );
		cameraPreview.setCamera( camera );
		camera.startPreview();

		mediaRecorder = new MediaRecorder();
		// Any existing file at the chosen slot is deleted so the new recording replaces it.
		videoFilePath = nextVideoPath();

		File file = new File(videoFilePath);
		if (file.exists()) {
			file.delete();
		}

		// MediaRecorder.setCamera needs the camera unlocked, so this pair leaves it unlocked for
		// the recorder.
		camera.lock();
		camera.unlock();
		mediaRecorder.setCamera( camera );
		// MediaRecorder requires sources before setProfile, and setProfile before setVideoSize and
		// setOutputFile. setVideoSize then replaces the profile's frame size with the selector's
		// video size.
		mediaRecorder.setVideoSource( MediaRecorder.VideoSource.CAMERA );
		mediaRecorder.setAudioSource( MediaRecorder.AudioSource.MIC );
		mediaRecorder.setOrientationHint( MiscHelpers.CameraHelper.getCameraRotation( cameraId ) );
		mediaRecorder.setPreviewDisplay( cameraPreview.getHolder().getSurface() );
		mediaRecorder.setProfile( CamcorderProfile.get( cameraId, CamcorderProfile.QUALITY_HIGH ) );

		Camera.Size videoSize = selector.getVideoSize();
		mediaRecorder.setVideoSize( videoSize.width, videoSize.height );
		mediaRecorder.setOutputFile( videoFilePath );
		mediaRecorder.setOnErrorListener( new CameraRecorderErrorListener( this ) );

		// prepare must come before start. Either can throw, and onRecordingStart catches that and
		// calls stopRecording.
		mediaRecorder.prepare();
		mediaRecorder.start();
	}

	/**
	 * Returns a path named vid<videoId>_<n>.mp4 with n in 0 to 2. It picks the first slot that has
	 * no file. When all three exist, it takes the next slot after the last path used, wrapping
	 * around. For example, if the last path ended in _1 the result ends in _2, and _2 wraps to _0.
	 * With no previous path it uses slot 0.
	 */
	private String nextVideoPath()
	{
		int nextVideoIndex = -1;
		for ( int i = 0; i <= 2; i++ )
		{
			if ( !new File( getStorageDir() + "/vid" + callbacks.getVideoId() + "_" + i + ".mp4" ).exists() )
			{ //find first not existing
				nextVideoIndex = i;
				break;
			}
		}
		//if there are 3 videos, aquire correct one
		if ( nextVideoIndex == -1 )
		{
			if ( !TextUtils.isEmpty( videoFilePath ) )
			{
				// Reads the single digit right after the first underscore anywhere in the stored
				// path.
				int videoIdx = videoFilePath.indexOf( "_" );
				int videoEnd = Integer.valueOf( videoFilePath.substring( videoIdx + 1, videoIdx + 2 ) );

				if ( videoEnd == 2 )
				{
					nextVideoIndex = 0; //circularly return to 0 position
				}
				else
				{
					nextVideoIndex = videoEnd + 1;
				}
			}
			else
			{
				nextVideoIndex = 0; //return back to position 0
			}
		}

		return getStorageDir() + "/vid" + callbacks.getVideoId() + "_" + nextVideoIndex + ".mp4";
	}

	/**
	 * During recording, a flash mode of ON becomes the continuous "torch" mode when the camera
	 * lists it. Otherwise the flash is left as set.
	 */
	private void applyTorch( Camera.Parameters parameters )
	{
		//video flash hack
		if ( flashMode == FlashMode.ON )
		{
			if ( parameters.getSupportedFlashModes().contains( "torch" ) )
			{
				parameters.setFlashMode( "torch" );
			}
		}
	}

	private void stopRecording()
	{
		if ( isRecording() )
		{
			// The catch block covers MediaRecorder.stop, which throws a RuntimeException when no
			// valid data was recorded, for example when recording is stopped right after it
			// starts.
			Checks.require( DebugFlags.enabled && !TextUtils.isEmpty( videoFilePath ), "invalid video file path" );

			try
			{ //throws illegal state
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
				String filePath = videoFilePath;
				if ( !TextUtils.isEmpty( filePath ) )
				{
					// The finished file and the id of the camera that recorded it go to the
					// listener before the camera is released.
					chatActionListener.onStatus( filePath, cameraId );
				}
				releaseCamera();
				// The camera is now closed. This flag makes onHiddenChanged reopen it when the
				// pane is shown again.
				needsTorchRestart = true;
			}
			catch ( RuntimeException e)
			{
				// Frees the recorder, shows an error and reopens the camera, so a failed stop
				// still leaves the pane usable.
				if ( mediaRecorder != null )
				{
					mediaRecorder.release();
					mediaRecorder = null;
				}
				showRecordingErrorDialog();
				releaseCamera();
				startCameraTask( false );
			}
		}
		// Updated even when nothing was recording, so failed starts also count toward the 2000 ms
		// guard in onRecordingStart.
		lastStopTime = System.currentTimeMillis();
	}


	private boolean isRecording()
	{
		// A non-null recorder is the only recording state. Every stop path sets it back to null.
		return mediaRecorder != null;
	}

	private void setControlsEnabled( boolean controlsEnabled )
	{
		dragButton.setEnabled( controlsEnabled );
		switchButton.setEnabled( controlsEnabled );
		flashButton.setEnabled( controlsEnabled );
	}

	private void cycleFlashMode()
	{
		setFlashMode( flashMode.getNextSupportedFlashMode( supportedFlashModes ) );
	}

	/**
	 * Updates the button label and icon and applies the mode to the camera. It needs an open
	 * camera, and refreshFlashMode checks for that before calling it.
	 */
	public void setFlashMode( FlashMode nextFlashMode )
	{
		flashMode = nextFlashMode;
		flashButton.setText( nextFlashMode.stringResource );

		Drawable drawable = getResources().getDrawable( nextFlashMode.selectorResource );
		flashButton.setCompoundDrawablesWithIntrinsicBounds( null, drawable, null, null );

		//setflash
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode( nextFlashMode.flashModeValue );
		camera.setParameters( parameters );
	}

	/**
	 * Safe to call repeatedly; it does nothing when no camera is held. It is also called from
	 * doInBackground on a worker thread when the fragment paused during an open. Dropping the
	 * PictureSaver makes onPostExecute build a new one with the current camera id.
	 */
	public void releaseCamera()
	{
        AppLogger.getLogger().log( Level.INFO, "ToolsAreaCameraFragment: " + "Releasing camera=" + camera + ", cameraPreview=" + cameraPreview );
		if ( camera != null )
		{
			camera.stopPreview();
			camera.setPreviewCallback( null );
			camera.release();
			camera = null;
			if ( cameraPreview != null )
			{
				cameraPreview.setCamera( null );
			}

			if ( orientationListener!=null ) {
				orientationListener = null;
			}
		}
	}

	private void showNoCameraDialog()
	{
		UIHelper.Dialog.showDialog(
				getActivity().getSupportFragmentManager(),
				UIHelper.Dialog.createMessageDialogWithPositive( getString( R.string.camera_does_not_exists_dialog_body ), "", -1, getString( R.string.button_ok ) ),
				"tag_camera_does_not_exists_dialog"
		);
	}


	private void showRecordingErrorDialog()
	{
		UIHelper.Dialog.showDialog(
				getActivity().getSupportFragmentManager(),
				UIHelper.Dialog.createMessageDialogWithPositive( getString( R.string.camera_video_recording_error ), "", -1, getString( R.string.button_ok ) ),
				"tag_video_error_dialog"
		);
	}


	private void showCameraInUseDialog()
	{
		UIHelper.Dialog.showDialog(
				getActivity().getSupportFragmentManager(),
				UIHelper.Dialog.createMessageDialogWithPositive( getString( R.string.camera_in_use_dialog_body ), "", -1, getString( R.string.button_ok ) ),
				"tag_camera_cannot_be_used_dialog"
		);
	}

	@Override
	public ContentBarType getContentBarType()
	{
		return ContentBarType.CAMERA;
	}

	@Override
	public int getViewHeight()
	{
		// Prefers the positive height passed in through the fragment arguments.
		return orientationOverride > 0 ? orientationOverride : super.getViewHeight();
	}

	/**
	 * Opens the camera off the UI thread and then configures it on the UI thread. A progress
	 * dialog tagged "tag_start_camera_dialog" and disabled controls cover the time in between.
	 */
	public class CameraOpenTask extends AsyncTask<Void, Void, Camera>
	{
		private boolean restartAfterOpen;
		private Context context;

		private CameraOpenTask( boolean restartAfterOpen, Context context )
		{
			this.restartAfterOpen = restartAfterOpen;
			this.context = context;
		}

		@Override
		protected void onPreExecute()
		{
			UIHelper.Dialog.showDialog(
					getActivity().getSupportFragmentManager(),
					UIHelper.Dialog.createProgressDialog( context ),
					"tag_start_camera_dialog"
			);
			setControlsEnabled( false );
		}

		@Override
		protected Camera doInBackground( Void... voids )
		{
			MiscHelpers.CameraHelper.init( getActivity() );
			// Assigns the fragment's field directly from the worker thread. onPostExecute compares
			// its result with this field to detect a camera that was released in the meantime.
			camera = MiscHelpers.CameraHelper.openCamera( cameraId );
			if ( paused )
			{
				// If paused during the open, the camera is released at once and the now-null field
				// is returned. onPostExecute then stays quiet instead of showing the in-use
				// dialog.
				releaseCamera();
			}
			return camera;
		}

		@TargetApi( 17 )
		@Override
		protected void onPostExecute( Camera camera )
		{
			UIHelper.Dialog.dismissDialog(
					getActivity().getSupportFragmentManager(),
					"tag_start_camera_dialog"
			);

			// A null result means the open failed or the fragment paused. Controls stay disabled
			// in both cases.
			if ( camera == null )
			{
				if (!paused) {
					showCameraInUseDialog();
				}
			}
			else if ( camera != ToolsAreaCameraFragment.this.camera )
			{
				// This camera was released while opening; a later open sets up its own.
			}
			else
			{
				Camera.Parameters p = camera.getParameters();

                supportedFlashModes = MiscHelpers.CameraHelper.getSupportedFlashModes( camera );

				// The flash button is shown only when there is more than one flash mode to choose
				// from. If back has ON and front supports only "off", switching to front saves ON
				// and forces OFF, and switching back restores ON.
				if ( supportedFlashModes != null && supportedFlashModes.size() > 1 )
				{
					if ( flashMode == null )
					{
						flashMode = FlashMode.OFF;
					}
					
					if (savedFlashMode != FlashMode.OFF && supportedFlashModes.contains( savedFlashMode.flashModeValue ))
					{
						flashMode = savedFlashMode;
						savedFlashMode = FlashMode.OFF;
					}
					flashButton.setVisibility( View.VISIBLE );
				}
				else
				{
					flashButton.setVisibility( View.INVISIBLE );
					savedFlashMode = flashMode;
					flashMode = FlashMode.OFF; //reset flash so it can be set again after its switched
				}

				List<Camera.Size> previewSizes = p.getSupportedPreviewSizes();
				List<Camera.Size> supportedPictureSizes = p.getSupportedPictureSizes();

				// Both sorts must run before saveBestPreviewSize and savePictureSize, since the
				// size scans rely on list order.
				Collections.sort( previewSizes, new CameraSizeAreaComparator( this ) );
				Collections.sort( supportedPictureSizes, new CameraSizeAreaDescComparator( this ) );

				saveBestPreviewSize( previewSizes ); //save best frame resolution
				// Sizes are saved before applyPreviewSize reads them back from MangoSettings a few
				// steps later.
				savePictureSize( supportedPictureSizes, previewSizes );

				try
				{
					camera.setPreviewDisplay( cameraPreview.getHolder() );
					camera.setDisplayOrientation( MiscHelpers.CameraHelper.getCameraRotation( cameraId ) );
					applyPreviewSize( p );
					p.setRotation( 0 );

					//auto focus
					String focus = null;
					// From API 14, continuous-picture focus is preferred, with auto as the
					// fallback. Older versions only try auto. If neither is supported, the focus
					// mode is left unchanged.
					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
					{
						String[] focusModes = {
								Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
								Camera.Parameters.FOCUS_MODE_AUTO
						};
						focus = MiscHelpers.CameraHelper.findFirstSupported( Arrays.asList( focusModes ), p.getSupportedFocusModes() );
					}
					else
					{
						focus = MiscHelpers.CameraHelper.findSupported( Camera.Parameters.FOCUS_MODE_AUTO, p.getSupportedFocusModes() );
					}
					if ( focus != null )
					{
						p.setFocusMode( focus );
					}
					camera.setParameters( p );
					cameraPreview.setCamera( camera );
					cameraPreview.getHolder().setKeepScreenOn( true );
					// Applied after setParameters so the flash mode is not overwritten by the
					// earlier parameters object.
					setFlashMode( flashMode );

					camera.startPreview();
				}
				catch ( Exception e )
				{
                    // Any failure while binding or configuring leaves the camera released, with
                    // recording and flash disabled.
                    AppLogger.getLogger().log( Level.SEVERE, "ToolsAreaCameraFragment: " + e );
					showCameraInUseDialog();
					releaseCamera();
					dragButton.setEnabled( false );
					flashButton.setVisibility( View.INVISIBLE );
				}

				// PictureSaver is the JPEG callback used by takePicture and is tied to the current
				// camera id.
				if ( orientationListener == null )
				{
					orientationListener = new PictureSaver( ToolsAreaCameraFragment.this, cameraId );
				}
				if ( restartAfterOpen )
				{
					orientationListener.setCameraId( cameraId );
				}
				setControlsEnabled( true );
			}
		}
	}


	@Override
	public void onCancel()
	{
		// Calls within 2500 ms of the last accepted one are ignored.
		if ( System.currentTimeMillis() - lastFlashToggleTime < 2500 ) return;
		lastFlashToggleTime = System.currentTimeMillis();

		// On matching devices, the torch is turned on and CameraRefreshRunnable is posted on the
		// inherited handler 1000 ms later. Otherwise this runs the same focus-then-capture path as
		// a picture.
		if ( checkTorchRestart() )
		{
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode( "torch" ); //turn flash on
			camera.setParameters( parameters );
			handler.postDelayed( new CameraRefreshRunnable(ToolsAreaCameraFragment.this), 1000 );
		}
		else
		{
			triggerFocus();
		}
	}

	@Override
	public void onRecordingStart()
	{
		// stop recording and clear both progress views
		if ( isRecording() )
		{
			// A second press while recording acts as stop.
			stopRecording();

			resetRecordingUi();
		}
		else
		{
			// A recording is refused when no camera is open or the last stop was under 2000 ms
			// ago. This gives the camera time to reopen after stopRecording released it.
			if ( camera == null || System.currentTimeMillis() - lastStopTime < 2000 )
			{
				resetRecordingUi();
				dragButton.startRecording();
				Toast.makeText( getActivity(), R.string.slow_down_camera_needs_to_initialize, Toast.LENGTH_LONG ).show();
			}
			else
			{ // start showing and recording video
				if ( chatActionListener != null ) chatActionListener.onRecordingStarted();
				try
				{
					startRecording();
					dragButton.stopRecording();
					progressBgView.setVisibility( View.VISIBLE );
					progressFgView.setVisibility( View.VISIBLE );
					progressFgView.startAnimation( progressAnimation );
					flashButton.setVisibility( View.INVISIBLE );
                    switchButton.setVisibility( View.INVISIBLE );
				}
				catch ( IOException | RuntimeException e )
				{
                    AppLogger.getLogger().log( Level.SEVERE, e );
					stopRecording();
				}
			}
		}
	}
	
	@Override
	public void onRecordingStop()
	{
		AnalyticsManager.getInstance().logFlurryEvent( "Recorded video" );

		stopRecording();
		resetRecordingUi();
		flashButton.setVisibility( View.VISIBLE );
		// The switch button is shown again only when more than one camera exists, as in
		// createContentView.
		if ( cameraCount > 1 ) switchButton.setVisibility( View.VISIBLE );
	}

	private void resetRecordingUi()
	{
		// The animation is cancelled only when it is still running, before both progress bars are
		// hidden.
		if ( !progressAnimation.hasEnded() )
		{
			progressAnimation.cancel();
		}
		progressBgView.setVisibility( View.GONE );
		progressFgView.setVisibility( View.GONE );
	}

	/**
	 * Called from onPause. It stops a running recording and puts the shutter, switch button and
	 * progress bars back to their idle state.
	 */
	public void stopAndReset()
	{
		if ( isRecording() )
		{ //cancel and reset only if in recording
			stopRecording();
		}
		dragButton.startRecording();
		if ( cameraCount > 1 )
		{
			switchButton.setVisibility( View.VISIBLE );
		}
		resetRecordingUi();
	}

	@Override
	public void onRelease()
	{
		switchButton.setEnabled( true );
	}

	@Override
	public void onPress()
	{
		// The switch button is disabled while the shutter is held and re-enabled in onRelease, so
		// the camera cannot be swapped mid-press.
		switchButton.setEnabled( false );
	}

	private String getStorageDir()
	{
		String dir;
		// Uses the shared download directory when external storage is mounted. Otherwise it uses a
		// ".rec" folder under the app's internal files directory.
		if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
		{
			dir = StoragePaths.DOWNLOAD_DIR;
		}
		else
		{
			dir = PingerApplication.getInstance().getFilesDir() + File.separator + ".rec";
		}
		return dir;
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		// Type erasure turns this cast into no check, so any Throwable escapes without being
		// declared. The RuntimeException return type only lets callers write "throw
		// sneakyThrow(t)"; the method never returns.
		throw (T) thrown;
	}
}
