/*
 * An animation that passes each frame's interpolated time, from 0 to 1, to the layout's
 * moveToStart.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SwipeShowAnimation extends Animation {

	final SwipeRefreshLayout layout;

	public SwipeShowAnimation(SwipeRefreshLayout layout) {
		this.layout = layout;
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		layout.moveToStart(interpolatedTime);
	}
}
