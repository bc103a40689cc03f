package unnamed;

import android.widget.AdapterView;

import com.galvidex.mango.activities.ConversationScreen;

/**
 * Scrolls to a message chosen from a notification, else to the last read message or the list end,
 * and selects it.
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
        if (ConversationScreen.getSelectedMessageId(screen) >= 0) {

            AppLogger.getInstance().info("ConversationScreen: found messageId selected from notification: " + ConversationScreen.getSelectedMessageId(screen));

            // Find message with that messageId
            int positionInList = ConversationScreen.getMessageAdapter(screen).findPosition(ConversationScreen.getSelectedMessageId(screen));

            // If found one
            if (positionInList >= 0) {
                AppLogger.getInstance().info("ConversationScreen: found the index in list for message. Scroll to it:  " + positionInList);

                // List positions include header views, so the adapter index is offset: 2 headers
                // and index 5 scroll to 7.
                ConversationScreen.getListView(screen).smoothScrollToPosition(ConversationScreen.getMessageListView(screen).getHeaderViewsCount() + positionInList);
                ConversationScreen.getMessageDisplay(screen).setSelectedMessage(ConversationScreen.getMessageAdapter(screen).getItem(positionInList));
                messageSet = true;
            }

        }
        // Fallback when there was no selection or its message was not found in the adapter.
        if (!messageSet) {
            int currentIndex = ConversationScreen.getMessageAdapter(screen).getLastReadPosition();

            if (currentIndex == AdapterView.INVALID_POSITION) {
                // With no last read position, scroll to the last list item and select the newest
                // message if there is one.
                ConversationScreen.getEndListView(screen).smoothScrollToPosition(ConversationScreen.getAdapterListView(screen).getAdapter().getCount() - 1);

                if (ConversationScreen.getMessageAdapter(screen).getCount() > 0) {
                    ConversationScreen.getMessageDisplay(screen).setSelectedMessage(ConversationScreen.getMessageAdapter(screen).getItem(ConversationScreen.getMessageAdapter(screen).getCount() - 1));
                }
            } else {
                ConversationScreen.getBottomListView(screen).smoothScrollToPosition(ConversationScreen.getHeaderListView(screen).getHeaderViewsCount() + currentIndex);
                ConversationScreen.getMessageDisplay(screen).setSelectedMessage(ConversationScreen.getMessageAdapter(screen).getItem(currentIndex));
            }


        }

        // Once this is loaded, if there are messages in the chat in which it couldn't perform an immediate RSM, make sure it still runs
        ConversationScreen.getRootView(screen).post(new ConversationScrollCheckRunnable(this));
    }
}
