/*
 * Share-button overlay with Facebook, Twitter, Instagram, camera roll and overflow buttons,
 * inflated by the base overlay from getLayoutResId and wired in initViews. All five buttons share
 * one click listener built with this layout, and that listener reaches the registered
 * ButtonsClickListener through the static getter. showButtons slides the panel in, or starts the
 * slide-out, whose listener receives this layout.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galvidex.coreui.view.ConversationInputOverlayView;
import com.galvidex.mango.fragments.creation.ContentCreationFragment;
import com.pop.messenger.R;

import unnamed.MiscHelpers;
import unnamed.PressAndHoldClickListener;
import unnamed.SlideOutAnimationListener;

public class PressAndHoldLayout extends ConversationInputOverlayView {

    private ImageView shareThreeDot;
    private ImageView shareFacebook;
    private ImageView shareTwitter;
    private ImageView shareInstagram;
	private ImageView shareCameraRoll;
    private ButtonsClickListener buttonsClickListener;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

	public PressAndHoldLayout(final Context context) {
		this(context, null);
	}

	public PressAndHoldLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PressAndHoldLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.press_and_hold_layout;
	}

	@Override
	protected void initViews() {

	    // One listener instance serves every button; the 3000L value is passed through as is.
	    PressAndHoldClickListener clickListener = new PressAndHoldClickListener(this, 3000L);

	    shareFacebook = (ImageView) findViewById(R.id.share_facebook);
		shareFacebook.setOnClickListener(clickListener);

	    shareTwitter = (ImageView) findViewById(R.id.share_twitter);
		shareTwitter.setOnClickListener(clickListener);

	    shareInstagram = (ImageView) findViewById(R.id.share_instagram);
		shareInstagram.setOnClickListener(clickListener);

		shareCameraRoll = (ImageView) findViewById(R.id.share_camera_roll);
		shareCameraRoll.setOnClickListener(clickListener);

		shareThreeDot = (ImageView) findViewById(R.id.share_three_dot);
		shareThreeDot.setOnClickListener(clickListener);

		// Both animations are loaded once and reused for every show and hide, which is why
		// showButtons checks the slide-out's started and ended state.
		slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);

		slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
		slideOutAnimation.setAnimationListener(new SlideOutAnimationListener(this));
	}

    public void setOnButtonsClickListener(final ButtonsClickListener listener) {
    	buttonsClickListener = listener;
	}

    public void showButtons(final boolean show, final boolean isFacebookAvailable, final boolean isInstagramAvailable) {

		if(show) {

			// The helper sets the Facebook, Instagram and Twitter buttons' visibility from the two
			// availability flags.
			MiscHelpers.ShareIntentHelper.setShareButtonVisibility(isFacebookAvailable, isInstagramAvailable,
					shareFacebook, shareInstagram, shareTwitter);

			// Measuring with UNSPECIFIED gives the layout its content size after the button
			// visibility changes, before it is shown and animated in.
			measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			invalidate();
			setVisibility(View.VISIBLE);
			startAnimation(slideInAnimation);
		} else {
			// The slide-out starts only when the panel is visible and the animation has never run
			// or has fully ended, so repeated hide calls during a running slide-out do not restart
			// it. The panel's visibility is not changed here.
			if(getVisibility() == View.VISIBLE &&
					(!slideOutAnimation.hasStarted() ||
							((slideOutAnimation.hasStarted() && slideOutAnimation.hasEnded()))))
				startAnimation(slideOutAnimation);
		}
	}

	public void setCameraRollHidden(boolean hidden)
	{
		// GONE removes the button from the row rather than leaving a gap.
		shareCameraRoll.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	public void setThreeDotHidden(boolean hidden)
	{
		// GONE drops the overflow button from the row.
		shareThreeDot.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	public static ButtonsClickListener getButtonsClickListener(PressAndHoldLayout view) {
		return view.buttonsClickListener;
	}

	/**
	 * The click listener reports the tapped button as a ShareTarget.
	 */
	public interface ButtonsClickListener {
		/** @param shareTarget used to identify which button was clicked */
		void onButtonClicked(ContentCreationFragment.ShareTarget shareTarget);
	}
}
