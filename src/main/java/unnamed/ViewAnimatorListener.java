/*
 * Reports an animation's start, end and cancel for one view to a ViewStateListener, as
 * onViewClicked, onViewHidden and onViewCancelled.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ViewAnimatorListener extends AnimatorListenerAdapter {
	
	final ViewStateListener mViewStateListener;
	final View mView;
	
	ViewAnimatorListener(ViewStateListener vsl, View view) {
		mViewStateListener = vsl;
		mView = view;
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
		mViewStateListener.onViewClicked(mView);
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		mViewStateListener.onViewHidden(mView);
	}
	
	/**
	 * Android's Animator calls onAnimationEnd after a cancel, so a cancelled animation reports
	 * onViewCancelled and then onViewHidden.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
		mViewStateListener.onViewCancelled(mView);
	}
}
