/*
 * Sorts camera sizes by descending pixel area.
 */
package unnamed;

import android.hardware.Camera;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaCameraFragment.CameraOpenTask;

import java.util.Comparator;

public class CameraSizeAreaDescComparator implements Comparator {
	final CameraOpenTask owner;

	public CameraSizeAreaDescComparator(CameraOpenTask cameraOpenTask) {
		this.owner = cameraOpenTask;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareAreas((Camera.Size)lhs, (Camera.Size)rhs);
	}

	public int compareAreas(Camera.Size lhs, Camera.Size rhs) {
		// Comparing 320x240 (76800) with 640x480 (307200) gives 307200 - 76800 = 230400, a
		// positive result, so the smaller size sorts after the larger.
		return (rhs.width * rhs.height) - (lhs.width * lhs.height);
	}
}
