package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SwipeRefreshAnimation extends Animation {
	
	final SwipeRefreshLayout refreshLayout;

	public SwipeRefreshAnimation(SwipeRefreshLayout refreshLayout) {
		this.refreshLayout = refreshLayout;
	}
	
	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		// Moves linearly from mStartingScale's value at time 0 to 0 at time 1. For example, 120 at time 0.25
		// gives 90.
		float targetScale = (refreshLayout.mStartingScale + (-refreshLayout.mStartingScale * interpolatedTime));
		refreshLayout.setAnimationProgress(targetScale);
		refreshLayout.moveToStart(interpolatedTime);
	}

}
