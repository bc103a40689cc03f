/*
 * Finishes a fade-out. When the animation ends without being cancelled, it makes the view
 * INVISIBLE, so the view keeps its layout space, resets alpha to 1 and runs the optional end
 * action. A cancel only resets alpha.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class FadeOutListener extends AnimatorListenerAdapter {
	final View view;
	final Runnable endAction;
	private boolean cancelled;

	FadeOutListener(View view, Runnable endAction) {
		this.view = view;
		this.endAction = endAction;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (!cancelled) {
			view.setVisibility(View.INVISIBLE);
			view.setAlpha(1);
			if(endAction != null) {
				endAction.run();
			}
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		super.onAnimationCancel(animation);
		// if cancelled we will not make the view invisible
		cancelled = true;
		view.setAlpha(1);
	}
}
