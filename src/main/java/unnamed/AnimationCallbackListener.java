/*
 * Forwards an animator's lifecycle events to a ViewStateListener together with one fixed view:
 * start becomes onViewClicked, end becomes onViewHidden and cancel becomes onViewCancelled.
 * Android also calls end after a cancel, so a cancelled animation reports both onViewCancelled and
 * onViewHidden.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class AnimationCallbackListener extends AnimatorListenerAdapter {

    AnimationCallbackListener(ViewStateListener listener, View view) {
        this.host = listener;
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        host.onViewCancelled(view);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        host.onViewHidden(view);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        host.onViewClicked(view);
    }

    final ViewStateListener host;
    final View view;
}
