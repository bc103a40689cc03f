/*
 * Drives the overscroll state of a PullToRefreshBase view from scroll distances. The two shorter
 * methods fill defaults into applyOverscroll. applyOverscroll sums a delta and a distance and
 * scrolls the header when that sum passes the top or bottom threshold. It sets OVERSCROLLING on
 * the first move out of rest, and RESET near the thresholds or on release.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class PullToRefreshOverscroll {

	/**
	 * Same as moveOverscrollWithOffset with an offset of 0.
	 */
	public static void moveOverscroll(final PullToRefreshBase<?> ptr, int newDistance, int delta, int maxDistance, int targetDistance, boolean released) {
		moveOverscrollWithOffset(ptr, newDistance, delta, maxDistance, targetDistance, 0, released);
	}

	/**
	 * Uses activation point 0 and scale 1, so the thresholds sit exactly at 0 and offsetY.
	 */
	public static void moveOverscrollWithOffset(final PullToRefreshBase<?> ptr, int newDistance, int delta, int maxDistance, int targetDistance,
	                                            int offsetY, boolean released) {
		applyOverscroll(ptr, newDistance, delta, maxDistance, targetDistance, offsetY, 0, 1f, released);
	}

	/**
	 * Moves the view between the overscroll states and scrolls its header or footer.
	 *
	 * @param ptr      The reference to the parent view
	 * @param scaleFactor coefficient for calculation of current scrolling
	 */
	public static void applyOverscroll(final PullToRefreshBase<?> ptr, int newDistance, int delta, int maxDistance, int targetDistance, int offsetY, int activationPoint,
	                                   float scaleFactor, boolean released) {
		int oldScroll;
		switch (ptr.getPullToRefreshScrollDirection()) {
			case HORIZONTAL:
				oldScroll = ptr.getScrollX();
				break;
			// For any direction but horizontal, delta and newDistance are replaced, so the later
			// sum is targetDistance plus maxDistance.
			default:
				oldScroll = ptr.getScrollY();
				delta = targetDistance;
				newDistance = maxDistance;
				break;
		}

		// Nothing changes while overscroll is disabled or a refresh is running.
		if (ptr.isPullToRefreshOverScrollEnabled() && !ptr.isRefreshing()) {
			final PullToRefreshBase.Mode mode = ptr.getMode();
			if (mode.permitsPullToRefresh() && !released && (newDistance != 0)) {
				// Example: delta -30 and newDistance -20 give -50. That is below 0 with activation
				// point 0, so the header path scrolls to scaleFactor * (oldScroll - 50).
				final int scrollValue = delta + newDistance;
				if (scrollValue < (0 - activationPoint)) {
					if (mode.showHeaderLoadingLayout()) {
						// An oldScroll of 0 means the view was at rest, so the state changes only
						// on the first overscroll step.
						if (0 == oldScroll) {
							ptr.setState(PullToRefreshBase.State.OVERSCROLLING);
						}
						ptr.setHeaderScroll((int) (scaleFactor * (oldScroll + scrollValue)));
					}
				} else if (scrollValue > (offsetY + activationPoint)) {
					if (mode.showFooterLoadingLayout()) {
						if (0 == oldScroll) {
							ptr.setState(PullToRefreshBase.State.OVERSCROLLING);
						}
						// Example: offsetY 100, activation point 0, oldScroll 0 and a sum of 130
						// at scale 1 scroll by 30.
						ptr.setHeaderScroll((int) (scaleFactor * (oldScroll + scrollValue - offsetY)));
					}
				} else if (Math.abs(scrollValue) <= activationPoint
						|| Math.abs(scrollValue - offsetY) <= activationPoint) {
					// Un-bounce it if need be
					ptr.setState(PullToRefreshBase.State.RESET);
				}
			} else if (released && (PullToRefreshBase.State.OVERSCROLLING == ptr.getState())) {
				// Release resets only from OVERSCROLLING.
				ptr.setState(PullToRefreshBase.State.RESET);
			}
		}
	}

	public static boolean isOverScrollEnabled(final View view) {
		return view.getOverScrollMode() != View.OVER_SCROLL_NEVER;
	}
}
