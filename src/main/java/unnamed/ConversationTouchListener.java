/*
 * Touch listener that passes every event to the given gesture detector without consuming it.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galvidex.mango.activities.ConversationScreen;

public class ConversationTouchListener implements View.OnTouchListener {

    final ConversationScreen screen;
    final GestureDetector detector;

    public ConversationTouchListener(ConversationScreen screen, GestureDetector detector) {
        this.screen = screen;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning false lets the view keep its own touch handling, such as list scrolling,
        // whatever the detector recognised.
        return false;
    }
}
