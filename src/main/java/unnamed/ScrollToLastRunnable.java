/*
 * Reads the pending position through the screen's static accessor and moves the address list to
 * it.
 */
package unnamed;

import com.galvidex.coreui.activities.CoreGroupCreateScreen;

/**
 * After filtering, scrolls the address list to the remembered position, once.
 */
public class ScrollToLastRunnable implements Runnable {
    final CoreGroupCreateScreen screen;

    public ScrollToLastRunnable(CoreGroupCreateScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        int position = CoreGroupCreateScreen.getSelectedPosition(screen);
        if (position != -1) {
            screen.addressList.setSelection(position);
            // Resetting to -1 marks the position as used, so a later run leaves the list where the
            // user has scrolled it.
            CoreGroupCreateScreen.setSelectedPosition(screen, -1);
        }
    }
}
