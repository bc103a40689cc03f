/*
 * Sets or clears the listener on a view's ViewPropertyAnimator: a non-null listener is wrapped in
 * an AnimationCallbackListener together with the view, and null removes the current listener.
 */
package unnamed;

import android.view.View;

class ViewAnimationHelper {
    public static void setViewAnimationListener(View view, ViewStateListener listener) {
        if (listener != null) {
            view.animate().setListener(new AnimationCallbackListener(listener, view));
        } else {
            view.animate().setListener(null);
        }
    }
}
