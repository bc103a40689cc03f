/*
 * A Runnable that updates one conversation in the InboxManager instance. It reads the screen's
 * threadId only when run, not when built, and markAsRead picks which of two InboxManager calls it
 * makes.
 */
package unnamed;

import com.galvidex.coreui.activities.CoreConversationScreen;

public class ConversationUpdateTask implements Runnable {
    final CoreConversationScreen screen;
    final boolean markAsRead;
    final long conversationId;

    public ConversationUpdateTask(CoreConversationScreen screen,
                                  boolean markAsRead,
                                  long conversationId) {
        this.screen = screen;
        this.markAsRead = markAsRead;
        this.conversationId = conversationId;
    }

    @Override
    public void run() {
        // True calls markConsumedMessage and false calls consumeMessage, each with the same
        // conversation id and thread id.
        if (markAsRead) {
            InboxManager.getInstance().markConsumedMessage(conversationId, screen.threadId);
        } else {
            InboxManager.getInstance().consumeMessage(conversationId, screen.threadId);
        }
    }
}
