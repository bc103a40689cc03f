/*
 * Handles the end of a SwipeRefreshLayout animation by reading and updating the layout's fields
 * directly.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;

public class SwipeRefreshAnimationListener implements Animation.AnimationListener {

    final SwipeRefreshLayout layout;

    public SwipeRefreshAnimationListener(SwipeRefreshLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // While still refreshing, the spinner is shown fully opaque and started. onRefresh is
        // called only when mNotify is set and a listener exists.
        if (layout.mRefreshing) {
            layout.mProgress.setAlpha(255);
            layout.mProgress.start();

            if (layout.mNotify && layout.mListener != null) {
                layout.mListener.onRefresh();
            }

        } else {
            // Otherwise the spinner is stopped and hidden and its alpha reset. The circle is then
            // either shrunk back to scale 0 or moved back to its original top; for example,
            // original 0 and current 64 give an offset of -64.
            layout.mProgress.stop();
            layout.mCircleView.setVisibility(View.GONE);

            layout.setColorViewAlpha(255);

            if (layout.mScale) {
                layout.setAnimationProgress(0.0F);
            } else {
                layout.setTargetOffsetTopAndBottom((layout.mOriginalOffsetTop - layout.mCurrentTargetOffsetTop), true);
            }
        }

        // Runs on both paths, so the recorded offset matches where the circle now sits.
        layout.mCurrentTargetOffsetTop = layout.mCircleView.getTop();
    }
}
