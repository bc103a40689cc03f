/*
 * Runnable that, when run, collapses the keyboard through KeyboardStateDecider's single instance.
 */
package unnamed;

import com.galvidex.mango.activities.CanvasCreationScreen;

public class CanvasStopInteractionRunnable implements Runnable {

    final CanvasCreationScreen screen;

    public CanvasStopInteractionRunnable(CanvasCreationScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        KeyboardStateDecider.getInstance().collapseKeyboard();
    }
}
