/*
 * Marks the animated message for a fixed conversation id in InboxManager. The screen's threadId is
 * read when run() executes, not when the runnable is constructed.
 */
package unnamed;

import com.galvidex.coreui.activities.CoreConversationScreen;

public class ConversationLoadRunnable implements Runnable {

        final CoreConversationScreen screen;
        final long conversationId;

        public ConversationLoadRunnable(CoreConversationScreen screen, long conversationId) {
            super();
            this.screen = screen;
            this.conversationId = conversationId;
        }

        @Override
        public void run() {
        	InboxManager.getInstance().markAnimatedMessage(conversationId, screen.threadId);
        }
    }
