/*
 * Runnable that, when run, has the canvas creation screen's content fragment refresh itself.
 */
package unnamed;

import com.galvidex.mango.activities.CanvasCreationScreen;

public class CanvasRefreshRunnable implements Runnable {

    final CanvasCreationScreen screen;

    public CanvasRefreshRunnable(CanvasCreationScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        CanvasCreationScreen.getContentFragment(screen).onRefresh();
    }
}
