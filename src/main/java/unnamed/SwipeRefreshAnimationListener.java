package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;

public class SwipeRefreshAnimationListener implements Animation.AnimationListener {

    final SwipeRefreshLayout m;

    public SwipeRefreshAnimationListener(SwipeRefreshLayout s) {
        super();
        m = s;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Which branch runs depends on a state check on the layout; both branches end by storing the
     * current top of the same view.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        if (SwipeRefreshLayout.鷭(m)) {
            SwipeRefreshLayout.櫯(m).setAlpha(255);
            SwipeRefreshLayout.櫯(m).start();

            if (SwipeRefreshLayout.ˮ͈(m) && SwipeRefreshLayout.ȃ(m) != null) {
                SwipeRefreshLayout.ȃ(m).鷭();
            }

        } else {
            SwipeRefreshLayout.櫯(m).stop();
            // GONE hides the view and frees its layout space until it is shown again.
            SwipeRefreshLayout.Ą(m).setVisibility(View.GONE);

            SwipeRefreshLayout.鷭(m, 255);

            if (SwipeRefreshLayout.ą(m)) {
                SwipeRefreshLayout.鷭(m, 0.0F);
            } else {
                SwipeRefreshLayout.鷭(m, (m.櫯 - SwipeRefreshLayout.Ć(m)), true);
            }
        }

        SwipeRefreshLayout.櫯(m, SwipeRefreshLayout.Ą(m).getTop());
    }
}
