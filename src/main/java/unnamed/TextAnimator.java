/*
 * Drives one TextView through a fade-in, disappearing-ink or typewriter effect. Callers set the
 * view, color, message id and argument first, then call start. start stops whatever would clash,
 * records the type and applies the color. Both fade types share one TextFadeAnimator, while the
 * typewriter uses a TypewriterAnimation that is built lazily and reused while it runs.
 */
package unnamed;

import android.widget.TextView;

public class TextAnimator {
	
	protected TypewriterAnimation typewriter;
	private TextFadeAnimator fadeAnimation;
	private int textColor,messageArg;
	private long messageId, delay;
	private TextView tv;
	private TextAnimation currentAnimation;
	private boolean notifyOnEnd;
	
	// When true, a message is posted once an animation ends.
	public TextAnimator(boolean notifyListenerOnAnimationEnd) {
		notifyOnEnd = notifyListenerOnAnimationEnd;
		fadeAnimation = new TextFadeAnimator(notifyOnEnd);
		// Total length of a disappearing-ink run; TextFadeAnimator splits these 5000 ms into a
		// 1666 ms fade-in and a 3333 ms fade-out.
		delay = 5000;
	}
	
	public TextAnimation getAnimationType() {
		return currentAnimation;
	}
	
	public void setTextView(TextView textView) {
		tv = textView;
	}
	
	public void setTextColor(int color) {
		textColor = color;
	}
	
	public void setMessageId( long keyid ) {
		messageId = keyid;
	}
	
	public void setMessageArg( int arg ) {
		messageArg = arg;
	}
	
	public void stopAll() {
		if ( typewriter != null && typewriter.isRunning() ) {
			typewriter.end();
		}
		
		fadeAnimation.cancel();
	}
	
	/**
	 * Stops the running animations that would interfere with starting an
	 * animation of the given type.
	 */
	public void stop(TextAnimation type) {
		
		switch (type) {
		case NONE:
			break;
		case FADE_IN:
		case DISAPPEARING_INK:
			fadeAnimation.cancel();
			if ( typewriter != null && typewriter.isRunning() ) {
				typewriter.end();
			}
			break;
		// A running typewriter is left alone so that start can restart it instead of building a
		// new one.
		case TYPEWRITER:
			fadeAnimation.cancel();
			break;			
		default:
			throw new IllegalArgumentException("Invalid text animation type stopper: " + type);
		}
	}
	
	/**
	 * setTextView must have been called first, or the first color call fails; a null type fails
	 * earlier, at stop's switch.
	 */
	public void start(TextAnimation type) {
		stop(type);
		currentAnimation = type;
		tv.setTextColor( textColor );
		tv.setHintTextColor( textColor );
		
		switch (type) {
		case NONE:
			break;
		case FADE_IN:
			fadeAnimation.setMessageId( messageId );
			fadeAnimation.setMessageArg( messageArg );
			fadeAnimation.fadeIn( tv, textColor );
			break;
		case DISAPPEARING_INK:
			fadeAnimation.setDelay( delay );
			fadeAnimation.setMessageId( messageId );
			fadeAnimation.setMessageArg( messageArg );
			fadeAnimation.fadeInAndDisappear( tv, textColor );
			break;
		case TYPEWRITER:
			// A restart keeps the message id the typewriter was built with, so any setMessageId
			// call since then does not reach it.
			if ( typewriter != null && typewriter.isRunning() ) {
				typewriter.restart();
			} else {
				typewriter = new TypewriterAnimation( tv, 70, notifyOnEnd, messageId );
				typewriter.start();
			}
				
			break;
		default:
			throw new IllegalArgumentException("Invalid text animation type: " + type);
		}
	}
	
	/**
	 * NONE and TYPEWRITER both report the typewriter's state, while the two fade types report
	 * whether either fade animator is running.
	 */
	public boolean isAnimating( TextAnimation type ) {
		if ( type == TextAnimation.FADE_IN || type == TextAnimation.DISAPPEARING_INK ) {
			return fadeAnimation.isAnimating();
		}
	
		if ( typewriter != null ) {
			return typewriter.isRunning();
		} else {
			return false;
		}
	}
	
}
