package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Expand animation that does not really move any view objects,
 *  but notifies the listener on size change
 */
public class ExpandAnimation extends Animation {
	
	/** Size were the animation should start
	 */
	private int startSize;
	
	/** Size delta of animation -> [endSize = startSize + sizeDelta]
	 */
	private int sizeDelta;
	
	/** Size were the animation should end
	 */
	private int endSize;	
	
	/** Listener that is being notified of size change
	 */
	private SizeListener listener;
	
	/** Whether the animation is reversed or normal (from the state it got instantiated with)
	 */
	private boolean reverse;
	
	/** Listener that should be notified of animation size changes
	 */
	public interface SizeListener {
	       public void onSizeChanged(int newSize, boolean revers);
	}
	
	/** @param startSize Size were the animation should start
	 * @param sizeDelta Size delta of the animation
	 * @param reverse Whether the animation is reverse or normal
	 * @param listener Listener that is being notified of size changes
	 */
	public ExpandAnimation(int startSize, int sizeDelta, boolean reverse, SizeListener listener) {
		// The reverse flag is only stored and passed on to the listener. It never changes the
		// direction of the sizes reported.
		this.startSize = startSize;
		this.sizeDelta = sizeDelta;
		this.endSize = startSize + sizeDelta;
		this.listener = listener;
		this.reverse = reverse;
	}
	
	@Override 
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// A negative sizeDelta shrinks from startSize. The same frame math handles both
		// directions.
		int newSize = startSize;
		
		// Snap to the exact end size on the last frame
		if (interpolatedTime == 1) {
			newSize = endSize;
		} else {
			// Truncates toward zero. Delta 100 at 0.257 gives 25, and delta -100 gives -25.
			int currentSizeDelta = (int)(sizeDelta * interpolatedTime);
			newSize += currentSizeDelta;
		}
		
		// Check the listener for size change notification
		if (listener != null) listener.onSizeChanged(newSize, reverse);
	}
	
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
