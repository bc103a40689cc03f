/*
 * Animation listener that hides its PullerView by setting it GONE once the animation ends; the
 * start and repeat callbacks do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.galvidex.mango.views.PullerView;

public class PullerAnimationListener implements Animation.AnimationListener {

    final PullerView view;

    public PullerAnimationListener(PullerView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
