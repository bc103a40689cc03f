package unnamed;

import com.galvidex.mango.activities.ConversationScreen;

class ConversationScrollCheckRunnable implements Runnable {

    final ConversationScrollToMessageRunnable outer;

    ConversationScrollCheckRunnable(ConversationScrollToMessageRunnable aThis) {
        outer = aThis;
    }

    @Override
    public void run() {
        // Schedules RSM tracking only if a scroll is still pending and the screen is attached,
        // then sets RSM tracking to false.
        if (ConversationScreen.isScrollPending(outer.screen) && ConversationScreen.isAttached(outer.screen)) {
            AppLogger.getInstance().info("ConversationScreen: afterConversationUpdated(): scheduling for RSM tracking");

            outer.screen.runOnUiThread(outer.screen.new RsmReporter());
            ConversationScreen.setRsmTracking(outer.screen, false);
        }
    }
}
