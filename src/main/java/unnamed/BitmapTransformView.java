/*
 * Abstract fragment base that reports a view height of zero and ignores height setup. It forwards
 * each produced bitmap, with its rotation and mirror flags, to an optional listener.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

public abstract class BitmapTransformView extends BaseFragment {

	protected BitmapListener bitmapListener;

	@Override
	public final int getViewHeight() {
		return 0;
	}

	@Override
	protected void setViewHeight(View content, int rotate, boolean flip) {
	}

	public void setBitmapListener(BitmapListener bitmapListener) {
		this.bitmapListener = bitmapListener;
	}

	/**
	 * Does nothing when no listener is set, so subclasses may call it before one is attached.
	 */
	protected void notifyBitmap(Bitmap bitmap, int rotateDegrees, boolean mirrored) {
		if (this.bitmapListener != null) {
			this.bitmapListener.onBitmapReady(bitmap, rotateDegrees, mirrored);
		}

	}

	public interface BitmapListener {

		void onBitmapReady(Bitmap bitmap, int rotateDegrees, boolean mirrored);
	}

}
