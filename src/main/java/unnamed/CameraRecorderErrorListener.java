package unnamed;

import android.media.MediaRecorder;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaCameraFragment;

import java.util.logging.Level;

/**
 * Handles MediaRecorder errors only by logging them at INFO level; recording state is left alone
 * and nothing is thrown.
 */
public class CameraRecorderErrorListener implements MediaRecorder.OnErrorListener {
	final ToolsAreaCameraFragment fragment;

	public CameraRecorderErrorListener(ToolsAreaCameraFragment toolsAreaCameraFragment) {
		this.fragment = toolsAreaCameraFragment;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// The two codes are joined with a slash, so what 100 and extra 0 log as "onError: 100 /
		// 0".
		AppLogger.getLogger().log(Level.INFO, "CameraModuleHelper:  MediaRecorder - onError: " + what + " / " + extra);
	}
}
