package unnamed;

import android.content.res.Resources;

/**
 * Class use to store an snapshot of the ScreenConfig 
 * of the screen at a particular time.
 */
public class ScreenConfig {

	public final int keyboardHeight;
	public final int contentBarHeight;
	public final int canvasHeight;
	public final int totalScreenHeight;
	public final long timestamp;
	public final boolean placeholder;
	/** Height of the system status bar in pixels, 0 when the platform does not report one. */
	public final int statusHeight;

	public ScreenConfig(final int actualHeight, final int totalDrawableHeight, 
						final int contentBarHeight, final boolean placeholder,
						final long timestamp) {
		this.keyboardHeight = actualHeight;
		this.totalScreenHeight = totalDrawableHeight;
		this.contentBarHeight = contentBarHeight;
		// This is the height left after the keyboard and content bar, e.g. 1920 total, keyboard
		// 800 and bar 120 gives 1000. It is negative if they exceed the total.
		this.canvasHeight = totalDrawableHeight - actualHeight - contentBarHeight;
		this.placeholder = placeholder;
		this.timestamp = timestamp;
		int statusId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
		this.statusHeight = statusId > 0 ? Resources.getSystem().getDimensionPixelSize(statusId) : 0;
	}

	@Override
	public String toString() {
		// timestamp is not included.
		return "ScreenConfig: {\nKeyboardHeight: "	+ keyboardHeight +
									"\nCanvasHeight: " 	+ canvasHeight 	+
									"\nTotalScreenHeight: " + totalScreenHeight + 
									"\nContentBarHeight: "	 + contentBarHeight +
									"\nisPlaceholder: " 	 + placeholder +
									" }";
	}
}
