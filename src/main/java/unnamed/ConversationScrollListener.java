/*
 * Gesture listener that marks the keyboard collapsed whenever a scroll is detected.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galvidex.mango.activities.ConversationScreen;

public class ConversationScrollListener extends GestureDetector.SimpleOnGestureListener {

    final ConversationScreen screen;

    public ConversationScrollListener(ConversationScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        KeyboardStateDecider.getInstance().setKeyboardCollapsed(true);
        // Returning false reports the scroll as not consumed.
        return false;
    }
}
