/*
 * Only the end of the animation matters here; the start and repeat callbacks are left empty.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.galvidex.mango.views.PressAndHoldLayout;

/**
 * Hides the share buttons layout once it has slid out.
 */
public class SlideOutAnimationListener implements Animation.AnimationListener {

    final PressAndHoldLayout layout;

    public SlideOutAnimationListener(PressAndHoldLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the layout no longer takes up space once it has slid out.
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
