/*
 * Fades a TextView by animating an int between 0 and -1 through ColorEvaluator, on a property
 * chosen by whether the view's text is empty. fadeIn and disappear each build a fresh animator
 * through createAnimator, which also saves the view and color that restoreTextColor puts back.
 * When a run ends, the listeners either post a 4012 message on the EventBus or restore the color.
 * The shared cancelled flag keeps end handlers from acting after cancel.
 */
package unnamed;

import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.internal.nineoldandroids.animation.TypeEvaluator;
import com.galvidex.coreui.view.free.style.BubbleTextView;

public class TextFadeAnimator {

	private TextView tv;
	/**
	 * Despite its name, this only picks what the end listeners do: true posts a message (and, for
	 * disappear, swaps the background and empties the text), while false restores the color.
	 * TextAnimator passes its notify flag here.
	 */
	private boolean fadeIn;
	private int textColor, messageArg;
	private long messageId;
	private long delay;
	
	/**
	 * Set by cancel and cleared by each createAnimator; end callbacks that arrive after a cancel
	 * see it and return without posting.
	 */
	private boolean cancelled;
	private ObjectAnimator fadeInAnimator, disappearAnimator;
	
	public TextFadeAnimator(boolean fadeIn) {
		this.fadeIn = fadeIn;
		delay = 0;
		cancelled = false;
	}
	
	public void setDelay(long ms) {
		delay = ms;
	}

	public void setMessageArg( int arg ) {
		messageArg = arg;
	}
	
	public void setMessageId( long msgId ) {
		messageId = msgId;
	}
	
	public void fadeIn(TextView tview, int color) {
		fadeIn(tview, color, 2500, true);
	}
	
	public void fadeIn(TextView tview, int color, long duration, boolean listener) {
		fadeInAnimator = createAnimator(tview, color, 0, duration);
		fadeInAnimator.removeAllListeners();

		if (listener) {
			fadeInAnimator.addListener(new FadeInListener());
		}
		
		fadeInAnimator.start();
	}
	
	public void disappear(TextView tview, int color, long duration, long delay) {
		disappearAnimator = createAnimator(tview, color, 1, duration);
		disappearAnimator.removeAllListeners();

		disappearAnimator.addListener(new DisappearListener());
		disappearAnimator.setStartDelay(delay);
		disappearAnimator.start();
	}
	
	public void fadeInAndDisappear(TextView tview, int color) {
		// With TextAnimator's 5000 ms delay, the fade-in lasts 5000/3 = 1666 ms and the disappear
		// lasts 10000/3 = 3333 ms, starting after 1666 ms. If the delay is still 0, both durations
		// are 0.
		long fadeInDur = delay / 3, disappearDur = (delay*2) / 3;		
		// No listener on this fade-in, so only the disappear step can post a message.
		fadeIn(tview, color, fadeInDur, false );
		disappear(tview, color, disappearDur, fadeInDur );
	}
	
	public void cancel() {
		// The flag is set before cancelling, so end callbacks from these cancels return early
		// while the cancel callbacks still restore the color.
		cancelled = true;
		if (fadeInAnimator != null) {
			fadeInAnimator.cancel();
		}
		if (disappearAnimator != null) {
			disappearAnimator.cancel();
		}
	}
	
	/**
	 * Puts back the saved color on the text and hint and calls applyAlpha(-1) on every
	 * BitmapSpan in the text.
	 */
	private void restoreTextColor() {
		tv.setTextColor( textColor );
		tv.setHintTextColor( textColor );
		SpannableStringBuilder sb = new SpannableStringBuilder( tv.getText() );
		BitmapSpan[] spans = sb.getSpans(0, tv.getText().length(), BitmapSpan.class );
		for ( int i = 0; i < spans.length; i++ ) {
			spans[i].applyAlpha(-1);
		}
	}
	
	// type 0 fades in, 1 fades out
	private ObjectAnimator createAnimator(TextView tview, int color, int type, long duration) {
		// Resetting the flag here re-arms the end listeners after an earlier cancel.
		cancelled = false;
		textColor = color;
	
		tv = tview;
		boolean isEmpty = TextUtils.isEmpty(tview.getText());	
		
		// Type 0 runs from 0 to -1 and type 1 from -1 to 0; read as ARGB, 0 has every channel at 0
		// and -1 has every channel at 255.
		Integer start = type == 0 ? 0 : -1;
		Integer end = type == 0 ? -1 : 0;

		ObjectAnimator fadeAnimator = ObjectAnimator.ofObject(
				tview, isEmpty ? "animateObjectWithHint" : "animateObjectWithText",
				new ColorEvaluator(), start, end);

		fadeAnimator.setDuration(duration);

		return fadeAnimator;
	}
	
	private void sendMessage( TextAnimation type ) {
		SequencedPayload p = new SequencedPayload( messageId );
		p.setPayload(type);
		
		Message msg = Message.obtain();
		// arg1 carries the value from setMessageArg, and obj carries a SequencedPayload holding
		// the message id and the animation type.
		msg.what = 4012;
		msg.arg1 = messageArg;
		msg.obj = p;

		EventBus.getInstance().post( msg );
	}
	
	public boolean isAnimating() {
		if ( fadeInAnimator != null && fadeInAnimator.isRunning() ) {
			return true;
		}
		
		if (disappearAnimator != null && disappearAnimator.isRunning() ) {
			return true;
		}
		
		return false;
	}
	
	class FadeInListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (cancelled) {
				return;
			}
			
			if ( fadeIn ) {
				AppLogger.getLogger().info("FadeAnimation: onAnimationEnd(): consume fade in message id: " + messageId );
				sendMessage( TextAnimation.FADE_IN );
			} else {
				restoreTextColor();
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			restoreTextColor();
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}		
	}
	
	class DisappearListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (cancelled) {
				return;
			}
			
			if (fadeIn) {
				AppLogger.getLogger().info("FadeAnimation: onAnimationEnd(): consume disappearing message id: " + messageId );
				sendMessage( TextAnimation.DISAPPEARING_INK );
				((BubbleTextView) tv).setThemeBackground( null );
				// messageArg 400 selects the inbound bubble drawable; any other value selects the
				// default one.
				tv.setBackgroundResource( messageArg == 400 ? R.drawable.fs_poof_bubble_inbound : R.drawable.fs_poof_bubble );
				tv.setText("");
			} else {
				restoreTextColor();
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			restoreTextColor();
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}		
	}
	
	static class ColorEvaluator implements TypeEvaluator {

		private ColorEvaluator() {
		}

		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			return interpolateColor( fraction, (Integer) startValue, (Integer) endValue );
		}
		
		public Integer interpolateColor(float fraction, Integer startColor, Integer endColor) {
	        // The shifts extend the sign, but each 0xff mask keeps its channel between 0 and 255.
	        int startA = (startColor >> 24) & 0xff;
	        int startR = (startColor >> 16) & 0xff;
	        int startG = (startColor >> 8) & 0xff;
	        int startB = startColor & 0xff;

	        int endA = (endColor >> 24) & 0xff;
	        int endR = (endColor >> 16) & 0xff;
	        int endG = (endColor >> 8) & 0xff;
	        int endB = endColor & 0xff;
	        
	        
	        // Each channel moves linearly: halfway from 0 to -1 gives (int)(0.5*255) = 127 per
	        // channel, which is 0x7F7F7F7F.
	        return ((startA + (int)(fraction * (endA - startA))) << 24) |
	                ((startR + (int)(fraction * (endR - startR))) << 16) |
	                ((startG + (int)(fraction * (endG - startG))) << 8) |
	                (startB + (int)(fraction * (endB - startB)));
	    }
	}
}
