/*
 * Orders camera sizes by pixel area, largest first.
 */
package unnamed;

import android.hardware.Camera;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaCameraFragment.CameraOpenTask;

import java.util.Comparator;

public class CameraSizeAreaComparator implements Comparator {
	final CameraOpenTask owner;

	public CameraSizeAreaComparator(CameraOpenTask cameraOpenTask) {
		this.owner = cameraOpenTask;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareAreas((Camera.Size)lhs, (Camera.Size)rhs);
	}

	public int compareAreas(Camera.Size lhs, Camera.Size rhs) {
		// This is rhs area minus lhs area: comparing 1920x1080 (2073600) with 1280x720 (921600)
		// gives -1152000, putting the larger first; equal areas give 0.
		return (rhs.width * rhs.height) - (lhs.width * lhs.height);
	}
}
