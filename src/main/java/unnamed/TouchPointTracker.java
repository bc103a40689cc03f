package unnamed;

import android.view.MotionEvent;

/**
 * Helper class for keeping track of the current and previous positions
 * of the first 2 touch pointers.
 */
public class TouchPointTracker {
    /**
     * Only indexes 0 and 1 exist; any other index passed to the getters throws
     * ArrayIndexOutOfBoundsException.
     */
    private final Vector2[] currentTouches = new Vector2[2];
    private final Vector2[] previousTouches = new Vector2[2];

    /**
     * @param index The needed pointer.
     * @return <b>The needed pointer's current position.</b>
     * Note that when there is no such pointer, returns a new default position.
     */
    public Vector2 getCurrentTouch(final int index) {
        return currentTouches[index] != null ? currentTouches[index] : new Vector2();
    }

    /**
     * @param index The needed pointer.
     * @return <b>The needed pointer's previous position.</b>
     * Note that when there is no such pointer, returns a new default position.
     */
    public Vector2 getPreviousTouch(final int index) {
        return previousTouches[index] != null ? previousTouches[index] : new Vector2();
    }

    /**
     * @param event The current event.
     */
    public void updateTouches(final MotionEvent event) {
        // On ACTION_UP both slots are cleared, so the next gesture starts with no previous
        // position.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            previousTouches[0] = currentTouches[0] = null;
            previousTouches[1] = currentTouches[1] = null;
        } else {
            // Copied before overwriting, so previous always holds the prior event's positions.
            previousTouches[0] = currentTouches[0];
            previousTouches[1] = currentTouches[1];
            currentTouches[0] = new Vector2(event.getX(0), event.getY(0));
            // With one pointer, slot 1 keeps its last value; only ACTION_UP clears it.
            if (event.getPointerCount() > 1) {
                currentTouches[1] = new Vector2(event.getX(1), event.getY(1));
            }
        }
    }
}
