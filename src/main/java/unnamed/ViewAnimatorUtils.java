/*
 * Static helpers that each send one setting or command to the ViewPropertyAnimator returned by the
 * view's animate(), so repeated calls configure that view's animator.
 */
package unnamed;

import android.view.View;

class ViewAnimatorUtils {

    public static void setDuration(View target, long duration) {
        target.animate().setDuration(duration);
    }

    public static void setAlpha(View target, float alpha) {
        target.animate().alpha(alpha);
    }

    public static void setTranslationX(View target, float translationX) {
        target.animate().translationX(translationX);
    }

    public static void setTranslationY(View target, float translationY) {
        target.animate().translationY(translationY);
    }

    public static void cancelAnimation(View target) {
        target.animate().cancel();
    }

    public static void startAnimation(View target) {
        target.animate().start();
    }

    /**
     * A null listener clears any listener set before; otherwise the listener is wrapped together
     * with the target view in a ViewAnimatorListener.
     */
    public static void setListener(View target, ViewStateListener listener) {
        if (listener != null) {
            target.animate().setListener(new ViewAnimatorListener(listener, target));
        } else {
            target.animate().setListener(null);
        }
    }
}
