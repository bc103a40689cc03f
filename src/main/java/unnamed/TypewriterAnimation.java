package unnamed;

import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.internal.nineoldandroids.animation.TypeEvaluator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reveals text step by step by widening a colored span over text that starts transparent. Each
 * AlphaDrawableSpan counts as one step.
 */
public class TypewriterAnimation implements Animator.AnimatorListener {
	
	private ObjectAnimator animator;
	private boolean notifyOnEnd, finished;
	private CharSequence text;
	private int textColor, msPerChar;
	private long messageId;
	
	public TypewriterAnimation(TextView tv, int duration, boolean notifyLstnr, long keyid ) {
		notifyOnEnd = notifyLstnr;
		msPerChar = duration;
		messageId = keyid;
		animator = createAnimator(tv);
	}
	
	public boolean isRunning() {
		return animator.isRunning();
	}
	
	public void start() {
		animator.start();
	}
	
	public void restart() {
		animator.cancel();
		// The new animator reuses the same target view and the text captured the first time.
		animator = createAnimator((TextView)animator.getTarget());
		animator.start();
	}
	
	private void captureText(TextView tv) {
		if ( text == null ) {
			// Falls back to the hint when the text is empty. Once captured, the text and color
			// never change for this object.
			text = TextUtils.isEmpty(tv.getText()) ? tv.getHint() : tv.getText();
			textColor = tv.getCurrentTextColor();
		}
	}
	
	protected ObjectAnimator createAnimator(TextView tv) {
		boolean isEmpty = TextUtils.isEmpty(tv.getText());
		int spanChars = 0;

        /*
         * Capture the original text only once, so that a restart does not pick up
         * the SpannableStringBuilder set by this animation instead.
         */
		captureText(tv);
		
		// Break points where an AlphaDrawableSpan is inserted, mapped to the position where the animation resumes.
		Map<Integer, Pair<Integer,AlphaDrawableSpan> > breakandResume = new HashMap<Integer, Pair<Integer,AlphaDrawableSpan> >();
		SpannableStringBuilder sb = new SpannableStringBuilder( text );
		// For each AlphaDrawableSpan found, we compute the text length that it consumes then put the result into a map.  This way,
		// we can resume the animation following each span.
		AlphaDrawableSpan[] spans = sb.getSpans(0, text.length(), AlphaDrawableSpan.class);		
		for ( AlphaDrawableSpan span : spans ) {
			int start = sb.getSpanStart(span);
			int end = sb.getSpanEnd(span);	
			
			breakandResume.put( Integer.valueOf(start), 
					new Pair<Integer, AlphaDrawableSpan>( Integer.valueOf(end), span ) );
			spanChars += end - start;
		}
		
		// Each span counts as a single step of the animation.
		int totalVisibleChars = text.length() - spanChars + breakandResume.size();
		SpannableStringBuilder initialSpan = new SpannableStringBuilder( text );	
		// Hides the whole text at the start so that only revealed characters show.
		ForegroundColorSpan transparent = new ForegroundColorSpan(Color.argb(0, 0, 0, 0));
		initialSpan.setSpan(transparent, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spans = initialSpan.getSpans( 0, text.length(), AlphaDrawableSpan.class );
		for ( int i = 0; i < spans.length; i++ ) {
			// We want a clean slate, so don't show any up front.
			spans[i].applyAlpha( 0 );
		}

		ObjectAnimator objectAnimator = ObjectAnimator.ofObject(
				tv, (isEmpty ? "hint" : "text"), new TypewriterEvaluator( breakandResume, 1.0f / totalVisibleChars ),
				 initialSpan, sb );
		
		objectAnimator.setInterpolator(new LinearInterpolator());
	    objectAnimator.addListener(this);
	    // Scales with the full length, span characters included. For example, 10 chars at 70 ms
	    // give 700 ms.
	    objectAnimator.setDuration(text.length() * msPerChar);
	    
	    return objectAnimator;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// do nothing
		
	}

	/**
	 * Also runs after end() or cancel(), so stopAll and restart post the message too when
	 * notifyOnEnd is set.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		if ( finished ) {
			return;
		}
		
		if ( notifyOnEnd ) {
			AppLogger.getLogger().info("TypewriterAnimation: Typewriter: Animation End!");
			Message msg = Message.obtain();
			msg.what = 4012;
			msg.obj = new SequencedPayload( messageId, TextAnimation.TYPEWRITER );
			EventBus.getInstance().post( msg );
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		// do nothing
		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		// not used
		
	}
	
    public class TypewriterEvaluator implements TypeEvaluator {

    	private Map<Integer, Pair<Integer,AlphaDrawableSpan> >  charMap;
    	private int index;
    	private float step, accumulated;
    	private ForegroundColorSpan highLight;
    	
    	public TypewriterEvaluator( Map<Integer, Pair<Integer,AlphaDrawableSpan> > breakandResume, float step ) {
    		charMap = breakandResume;
    		this.step = step;
    		accumulated = 0f;
    		index = 0;
    		// textColor must already be captured when the evaluator is built, which createAnimator
    		// ensures.
    		highLight = new ForegroundColorSpan( textColor );
    	}
    	
		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			return interpolate( fraction, (SpannableStringBuilder) startValue, (SpannableStringBuilder) endValue );
		}
		
		public SpannableStringBuilder interpolate(float fraction, SpannableStringBuilder startValue,
				   SpannableStringBuilder endValue) {
			
			// The last frame shows every span and the full text, even if steps were left.
			if ( fraction == 1.0f ) {
		    	// Show all values via the AlphaDrawableSpans
				Iterator<Integer> iter = charMap.keySet().iterator();
				while ( iter.hasNext() ) {
					Integer key = iter.next();
					charMap.get(key).second.applyAlpha( -1 );
				}
				
				return endValue; // We are done at this point
			}
			
	    	// The step size depends on the length of the text
			if ( fraction > accumulated && index < endValue.length() ) {				
				accumulated += step;

	    		if ( charMap.containsKey(index) ) {	    			
	    			charMap.get(index).second.applyAlpha( -1 ); // Show this glyph
	    			// Jumps past all the characters the span covers.
	    			index = charMap.get(index).first; // Skip past the text covered by the span
	    			return startValue;
	    		} else {
	    			++index;	
	    			// Setting the same span again moves it, so it now covers 0..index.
	    			startValue.setSpan(highLight, 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // Move forward one step
	    			return startValue;
	    		}
			}
			
			return startValue;
		}
    }
    
	public void end() {
		animator.end();
	}
}
