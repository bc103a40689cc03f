package unnamed;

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
