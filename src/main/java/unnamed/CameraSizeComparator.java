/*
 * Orders camera sizes by pixel area, smallest first: 640x480 (area 307200) minus 1280x720 (area
 * 921600) is negative, so it sorts earlier, and two sizes of equal area compare as 0.
 */
package unnamed;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Compares sizes from smaller to larger
 *
 */
final class CameraSizeComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareArea((Camera.Size) lhs, (Camera.Size) rhs);
	}

	public int compareArea(Camera.Size lhs, Camera.Size rhs) {
		int leftArea = lhs.width * lhs.height;
		int rightArea = rhs.width * rhs.height;
		return leftArea - rightArea;
	}
}
