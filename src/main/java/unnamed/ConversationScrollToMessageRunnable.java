package unnamed;

import android.widget.AdapterView;

import com.galvidex.mango.activities.ConversationScreen;

/**
 * Scrolls to a message chosen from a notification, else to the first unread message or the list
 * end, and marks it read.
 */
public class ConversationScrollToMessageRunnable implements Runnable {

    final ConversationScreen screen;

    public ConversationScrollToMessageRunnable(ConversationScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {

        boolean messageSet = false;
        // A negative selected id means no message was chosen from a notification.
        if (ConversationScreen.getMessageId(screen) >= 0) {

            AppLogger.getInstance().info("ConversationScreen: found messageId selected from notification: " + ConversationScreen.getMessageId(screen));

            // Find message with that messageId
            int positionInList = ConversationScreen.getConversationAdapter(screen).findPosition(ConversationScreen.getMessageId(screen));

            // If found one
            if (positionInList >= 0) {
                AppLogger.getInstance().info("ConversationScreen: found the index in list for message. Scroll to it:  " + positionInList);

                // List positions include header views, so the adapter index is offset: 2 headers
                // and index 5 scroll to 7.
                ConversationScreen.accessListView(screen).smoothScrollToPosition(ConversationScreen.listViewOf(screen).getHeaderViewsCount() + positionInList);
                ConversationScreen.getMarkAsReadHelper(screen).markAsRead(ConversationScreen.getConversationAdapter(screen).getCursorAt(positionInList));
                messageSet = true;
            }

        }
        // Fallback when there was no selection or its message was not found in the adapter.
        if (!messageSet) {
            int currentIndex = ConversationScreen.getConversationAdapter(screen).findFirstMatchIndex();

            if (currentIndex == AdapterView.INVALID_POSITION) {
                // With no unread message, scroll to the last list item and mark the newest
                // message read if there is one.
                ConversationScreen.getList(screen).smoothScrollToPosition(ConversationScreen.listOf(screen).getAdapter().getCount() - 1);

                if (ConversationScreen.getConversationAdapter(screen).getCount() > 0) {
                    ConversationScreen.getMarkAsReadHelper(screen).markAsRead(ConversationScreen.getConversationAdapter(screen).getCursorAt(ConversationScreen.getConversationAdapter(screen).getCount() - 1));
                }
            } else {
                ConversationScreen.conversationList(screen).smoothScrollToPosition(ConversationScreen.messageList(screen).getHeaderViewsCount() + currentIndex);
                ConversationScreen.getMarkAsReadHelper(screen).markAsRead(ConversationScreen.getConversationAdapter(screen).getCursorAt(currentIndex));
            }


        }

        // Once this is loaded, if there are messages in the chat in which it couldn't perform an immediate RSM, make sure it still runs
        ConversationScreen.listViewFor(screen).post(new ConversationScrollCheckRunnable(this));
    }
}
