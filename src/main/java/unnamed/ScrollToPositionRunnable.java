/*
 * Deferred task that, when run, sets the conversation screen's list selection to the stored
 * position; the screen's listView must exist by then.
 */
package unnamed;

import com.galvidex.coreui.activities.CoreConversationScreen;

public class ScrollToPositionRunnable implements Runnable {

    final CoreConversationScreen screen;
    final int position;

    public ScrollToPositionRunnable(CoreConversationScreen screen, int position) {
        this.screen = screen;
        this.position = position;

    }

    @Override
    public void run() {
        screen.listView.setSelection(position);
    }

}
