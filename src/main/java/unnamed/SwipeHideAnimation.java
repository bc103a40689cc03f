/*
 * An animation that lowers the layout's animation progress from 1 to 0 as the interpolated time
 * runs from 0 to 1.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SwipeHideAnimation extends Animation
{
	final SwipeRefreshLayout layout;


	public SwipeHideAnimation(final SwipeRefreshLayout layout)
	{
		this.layout = layout;
	}

	@Override
	public void applyTransformation(final float interpolatedTime, final Transformation t)
	{
		// For example, halfway through, the progress is 1 - 0.5 = 0.5.
		layout.setAnimationProgress(1 - interpolatedTime);
	}

}
