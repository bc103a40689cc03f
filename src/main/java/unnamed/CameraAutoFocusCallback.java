/*
 * When an autofocus attempt ends, captures a picture through the held fragment's static
 * capturePicture; the success flag is ignored, so capture follows failed focusing too.
 */
package unnamed;

import android.hardware.Camera;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaCameraFragment;

public class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
	final ToolsAreaCameraFragment fragment;

	public CameraAutoFocusCallback(ToolsAreaCameraFragment toolsAreaCameraFragment) {
		this.fragment = toolsAreaCameraFragment;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		ToolsAreaCameraFragment.capturePicture(this.fragment);
	}
}
