/*
 * Returns the paging touch slop in pixels, scaled for the device density.
 */
package unnamed;

import android.view.ViewConfiguration;

class ViewConfigurationCompat {
	public static int getScaledPagingSlop(final ViewConfiguration vc) {
		return vc.getScaledPagingTouchSlop();
	}
}
