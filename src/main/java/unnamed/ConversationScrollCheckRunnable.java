package unnamed;

import com.galvidex.mango.activities.ConversationScreen;

class ConversationScrollCheckRunnable implements Runnable {

    final ConversationScrollToMessageRunnable outer;

    ConversationScrollCheckRunnable(ConversationScrollToMessageRunnable aThis) {
        outer = aThis;
    }

    @Override
    public void run() {
        // Schedules RSM tracking only if it is still pending and this is a pinger conversation,
        // then sets RSM tracking to false.
        if (ConversationScreen.isAutoScroll(outer.screen) && ConversationScreen.checkPingerConversation(outer.screen)) {
            AppLogger.getInstance().info("ConversationScreen: afterConversationUpdated(): scheduling for RSM tracking");

            outer.screen.runOnUiThread(outer.screen.new RsmReporter());
            ConversationScreen.setAutoScroll(outer.screen, false);
        }
    }
}
