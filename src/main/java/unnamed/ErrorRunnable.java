/*
 * Shows the no-network alert on the conversation screen after a block request fails.
 */
package unnamed;

import com.galvidex.coreui.activities.CoreConversationScreen;
import com.galvidex.coreui.util.UIHelper;
import com.pop.messenger.R;

/**
 * Tells the user that the block request failed.
 */
public class ErrorRunnable implements Runnable {
    final CoreConversationScreen screen;

    public ErrorRunnable(CoreConversationScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // The alert is built from string resources and shown through the screen's fragment manager
        // under the tag block_error.
        UIHelper.Dialog.showDialog(screen.getSupportFragmentManager(),
                UIHelper.Dialog.createAlertDialogFromResources(screen, R.string.error_no_network, -1), "block_error");
    }
}
