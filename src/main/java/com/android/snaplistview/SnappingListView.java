/*
 * Extends ListView so that scrolling comes to rest with an item edge lined up on a configured snap
 * line. The class implements the OnSnapListener callbacks of a SnappingScrollListener, which is
 * installed as both the scroll listener and the touch listener. Those callbacks either cancel
 * queued runnables or send a snap request into snapToPositionInternal. setSelection and
 * smoothScrollToPosition post a delayed SetSelectionRunnable that asks for a snap to the chosen
 * position. SnapRunnable scrolls to a position and then posts a later check. Delayed work goes
 * through getHandler, and the stored runnable fields let later calls cancel it.
 */
package com.android.snaplistview;


import com.pop.messenger.R;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import unnamed.CountProvider;
import unnamed.SnapCheckRunnable;
import unnamed.SnapEdgeView;
import unnamed.SnapLayoutRunnable;
import unnamed.SnappingScrollListener;

public class SnappingListView extends ListView implements SnappingScrollListener.OnSnapListener {

	/**
	 * Set by the overridden setOnScrollListener, which initialize calls, so the field is non-null
	 * once construction finishes.
	 */
	private SnappingScrollListener scrollListener;
	/**
	 * Base snap animation length in milliseconds, scaled on each run by
	 * SnapRunnable.durationScale.
	 */
	private int snapDuration = 500;
	/**
	 * Snap line in pixels, measured from the top for TOP alignment or from the bottom for BOTTOM,
	 * as computeSnapOffset shows.
	 */
	private int listSnapPosition;
	private SnapAlignment snapAlignment;
	/**
	 * Snap line measured from the list top; null means not yet computed.
	 */
	private Integer snapOffset;
	/**
	 * Largest edge distance in pixels still counted as snapped; being static, it is shared by
	 * every instance, and each construction reloads it from resources.
	 */
	private static float snapOffsetThreshold = 10.f;
	private SnapListener snapListener;
	private boolean blockLayoutChildren;
	private Handler customHandler;
	/**
	 * Position of the last smoothScrollToPosition request, or -1 when none; SnapRunnable resets
	 * it.
	 */
	private int pendingPosition = -1;
	private SetSelectionRunnable selectRunnable;
	private SnapRunnable snapRunnable;

	public Runnable postSnapRunnable;

	public interface SnapListener {
		/**
		 * Called when the list is snapped.
		 * 
		 * @param position
		 *            the newly snapped position
		 */
		void onSnap(int position);
	}

	public enum SnapAlignment {
		TOP, BOTTOM
	}

	public SnappingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public SnappingListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SnappingListView(Context context) {
		this(context, null, 0);
	}

	private void initialize(Context context) {
		// Load snap offset threshold from resources
		snapOffsetThreshold = context.getResources().getDimension(R.dimen.snap_offset_threshold);

		// Goes through the override below, which also connects the listener for touch and snap
		// callbacks.
		setOnScrollListener(new SnappingScrollListener(context));
	}

	@Override
	public View getFocusedChild() {
		// Reports no focused child while layout is blocked, in step with layoutChildren skipping
		// the ListView layout pass.
		if (!blockLayoutChildren) {
			return super.getFocusedChild();
		}
		return null;
	}

	@Override
	protected void layoutChildren() {
		if (!blockLayoutChildren) {
			super.layoutChildren();
		}
	}

	public void setBlockLayoutChildren(boolean block) {
		blockLayoutChildren = block;
	}

	private void snapToSnapPosition(boolean animated, boolean asNewThread) {
		snapToSnapPositionWithFlag(animated, asNewThread, false);
	}

	private void snapToSnapPositionWithFlag(boolean animated, boolean asNewThread, boolean checkForIdle) {
		snapToPositionInternal(-1, animated, asNewThread, checkForIdle, true);
	}

	private void snapToPositionInternal(int wantedPosition, boolean animated, boolean asNewThread, boolean checkForIdle,
			boolean setSelectionIfNeeded) {
	}

	@Override
	public void smoothScrollToPosition(int position) {

		pendingPosition = position;

		super.smoothScrollToPosition(position);

		log("Setting selection with adjust for pos: " + position);
		// Cancels any earlier pending selection, so a second call within 100 ms replaces the first
		// and only the latest position is snapped to.
		removeSelectionCallback();
		selectRunnable = new SetSelectionRunnable(position);
		getHandler().postDelayed(selectRunnable, 100);
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);

		log("Setting selection with adjust for pos: " + position);
		removeSelectionCallback();
		selectRunnable = new SetSelectionRunnable(position);
		Handler handler = getHandler();
		// Without an attached handler, the view's own queue takes the runnable;
		// removeSelectionCallback makes the same choice when cancelling.
		if (handler != null) {
			handler.postDelayed(selectRunnable, 100);
		} else {
			postDelayed(selectRunnable, 100);
		}
	}

	@Override
	public Handler getHandler() {
		// Handler lookups in this class come here, so a handler passed to setCustomHandler
		// receives the posts and removals.
		if (customHandler != null) {
			return customHandler;
		}
		return super.getHandler();
	}

	class SetSelectionRunnable implements Runnable {

		private int position;

		public SetSelectionRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			logFor(SnappingListView.this, "Set Select with snap running: " + position);
			// Requests an animated snap to the stored position with selection allowed; clearing
			// selectRunnable afterwards marks that no selection is pending.
			snapToPositionInternal(position, true, true, false, true);
			selectRunnable = null;
		}
	};

	public void setSelectionWithNoAdjustment(int position) {
		log("Setting selection no adjustment: " + position);

		super.setSelection(position);
	}

	/**
	 * Views implementing SnapEdgeView supply their own edges, while others use their layout
	 * bounds; any alignment other than BOTTOM, including null, uses the top edge.
	 */
	private static int getChildEdge(View view, SnapAlignment snapAlignment) {
		if (snapAlignment == SnapAlignment.BOTTOM) {
			return view instanceof SnapEdgeView ? ((SnapEdgeView) view).getBottomEdge() : view.getBottom();
		} else {
			return view instanceof SnapEdgeView ? ((SnapEdgeView) view).getTopEdge() : view.getTop();
		}
	}

	/**
	 * Converts listSnapPosition to a distance from the top once and caches it. For example, height
	 * 800 and position 200 give 600 for BOTTOM and 200 for TOP. Until the view has a positive
	 * height, the offset stays null.
	 */
	private void computeSnapOffset() {
		if (snapOffset == null) {
			int height = getHeight();
			if (height > 0) {
				snapOffset = snapAlignment == SnapAlignment.BOTTOM ? height - listSnapPosition : listSnapPosition;
			}
		}
	}

	public void setListSnapPosition(int y, SnapAlignment snapAlignment, boolean snap) {
		this.listSnapPosition = y;
		this.snapAlignment = snapAlignment;

		// Clearing the cache makes the next check recompute the offset for the new position and
		// alignment.
		snapOffset = null;

		if (snap) {
			snapToSnapPosition(true, true);
		}
	}

	public void setSnapDuration(int duration) {
		// Negative durations are rejected; zero is accepted.
		if (duration < 0) {
			throw new RuntimeException("duration must be > 0");
		}

		this.snapDuration = duration;
	}

	public void setSnapVelocityThreshold(float threshold) {
		this.scrollListener.setMinSpeed(threshold);
	}

	public void setSnapListener(SnapListener snapListener) {
		this.snapListener = snapListener;
	}

	public void setCustomHandler(Handler handler) {
		this.customHandler = handler;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		if (!(l instanceof SnappingScrollListener)) {
			throw new RuntimeException("ScrollListener must be a subclass of SnappingScrollListener");
		}

		scrollListener = (SnappingScrollListener) l;
		scrollListener.setSnapListener(this);
		scrollListener.setDebug(false);
		// The same object also receives touch events, replacing any earlier touch listener.
		setOnTouchListener(scrollListener);

		super.setOnScrollListener(l);
	}

	@Override
	public void onScrollIdle() {
		log("onScrollFinished -> Trigger SNAP");
		snapToSnapPosition(true, true);
	}

	@Override
	public void onSnap(boolean withVelocity) {
		log("onScrollSlowedDown: -> Trigger SNAP: " + withVelocity);
		// Animates only when the scroll still had velocity; both cases skip the new-thread path
		// that onScrollIdle uses.
		if (withVelocity) {
			snapToSnapPosition(true, false);
		} else {
			snapToSnapPosition(false, false);
		}
	}

	private boolean isSnappedAt(int pendingPosition) {
		computeSnapOffset();

		// Check if it's really snapped
		boolean snappedAtPosition = false;

		int childCount = getCount();
		for (int i = 0; i < childCount; ++i) {
			View view = getChildAt(i);
			if (view instanceof CountProvider) {
				if (pendingPosition == ((CountProvider) view).getCount()) {
					int diff = Math.abs(getChildEdge(view, snapAlignment) - snapOffset);
					if (diff < snapOffsetThreshold) {
						snappedAtPosition = true;
						break;
					}
				}
			}
		}

		if (!snappedAtPosition) {
			log("Need a resnap beacuse the view ended at wrong index!");
			snapToPositionInternal(-1, true, true, false, false);
		}

		return snappedAtPosition;
	}

	@Override
	public void onScrollStarted() {
		log("onScrollInitialized");
		// A new scroll cancels any queued snap and post-snap check so they do not act against the
		// gesture.
		removeSnapCallbacks();
	}

	private void removeSnapCallbacks() {
		if (snapRunnable != null) {
			getHandler().removeCallbacks(snapRunnable);
			snapRunnable = null;
		}

		if (postSnapRunnable != null) {
			getHandler().removeCallbacks(postSnapRunnable);
			postSnapRunnable = null;
		}
	}

	private void removeSelectionCallback() {
		if (selectRunnable != null) {
			Handler handler = getHandler();
			if (handler != null) {
				handler.removeCallbacks(selectRunnable);
			} else {
				removeCallbacks(selectRunnable);
			}
			selectRunnable = null;
		}
	}

	private void log(String message) {
	}

	/**
	 * These static accessors expose private state through a list reference, as SnapRunnable uses
	 * them for the scroll listener and for logging.
	 */
	public static SnappingScrollListener getScrollListener(SnappingListView ListView) {
		return ListView.scrollListener;
	}

	public static boolean isViewSnapped(SnappingListView ListView, int position) {
		return ListView.isSnappedAt(position);
	}

	public static void logFor(SnappingListView listView, String string) {
		listView.log(string);
	}

	public static SnapListener getSnapListener(SnappingListView listView) {
		return listView.snapListener;
	}

	public class SnapRunnable implements Runnable {
		public SnappingListView listView;
		private float durationScale;
		private boolean atTop;
		private int position;
		private int scrollOffset;

		@Override
		public void run() {
			// For example, a snapDuration of 500 and a durationScale of 0.5 give 250 ms.
			int duration = (int) (listView.snapDuration * durationScale);

			listView.pendingPosition = -1;
			boolean scrolledToTop = false;

			// When the first item's top is already at 0, no scroll starts, position becomes 1 and
			// the listener's settle is cancelled.
			if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0) {
				scrolledToTop = true;
				position = 1;

				getScrollListener(listView).cancelSettle();
			} else {

				getScrollListener(listView).beginSnap();

				listView.superSmoothScrollToPositionFromTop(position, scrollOffset, duration);
				logFor(listView, "Running SnapRunnable: pos: " + position + ", scrollOffset: " + scrollOffset + ", duration: " + duration);

				listView.getHandler().post(new SnapLayoutRunnable(this));
			}

			// Post our check for later
			listView.postSnapRunnable = new SnapCheckRunnable(this, scrolledToTop);
			// The check waits 10% beyond the scroll duration, so 250 ms becomes 275 ms. Storing
			// the runnable in postSnapRunnable lets removeSnapCallbacks cancel it.
			listView.getHandler().postDelayed(listView.postSnapRunnable, (long) (duration * 1.1f));

			// Remove that runnable
			listView.snapRunnable = null;
		}

		public static boolean isAtTop(SnapRunnable snapCheckRunnable) {
			return snapCheckRunnable.atTop;
		}

		public static int getPosition(SnapRunnable snapCheckRunnable) {
			return snapCheckRunnable.position;
		}
	}

	// Calls the ListView implementation directly, bypassing any override
	private void superSmoothScrollToPositionFromTop(int position, int offset, int duration) {
		super.smoothScrollToPositionFromTop(position, offset, duration);
	}
}
