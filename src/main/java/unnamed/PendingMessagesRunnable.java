package unnamed;

import android.app.Activity;

import com.galvidex.mango.activities.ConversationScreen;

/**
 * Checks for a newly received message to announce, while the screen is not finishing.
 */
public class PendingMessagesRunnable extends ActivityAction {
    final ConversationScreen screen;

    public PendingMessagesRunnable(ConversationScreen screen, Activity activity) {
        super(activity);
        this.screen = screen;
    }

    @Override
    protected void execute() {
        ConversationScreen.checkReceivedMessage(screen);
    }
}
