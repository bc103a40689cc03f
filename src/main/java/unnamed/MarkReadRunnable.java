package unnamed;

import com.galvidex.coreui.activities.CoreConversationScreen;

import java.util.Collections;

/**
 * Marks every unread incoming message of the thread as read, then refreshes the inbox and, when
 * online, reports the change to the server.
 */
public class MarkReadRunnable implements Runnable {
    final CoreConversationScreen screen;
    final long threadId;

    public MarkReadRunnable(CoreConversationScreen screen, long threadId) {
        this.screen = screen;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        ConversationDatabase database = null;
        try {
            database = ConversationDatabase.getInstance().acquire();
            if (database.markThreadMessagesQueued(threadId) > 0) {
                InboxManager.getInstance().notifyConversationsChanged(Collections.singletonList(Long.valueOf(threadId)));
                if (IoUtils.AudioFeature.isNetworkConnected()) {
                    InboxManager.getInstance().processPendingMessages();
                }
            }
        } finally {
            IoUtils.DbUtils.close(database);
        }
    }
}
