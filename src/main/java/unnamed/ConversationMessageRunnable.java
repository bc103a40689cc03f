/*
 * Runnable that handles a Message for the conversation screen. Only code 11801 is recognised, and
 * it just logs a rescale attempt.
 */
package unnamed;

import android.os.Message;

import com.galvidex.mango.activities.ConversationScreen;

public class ConversationMessageRunnable implements Runnable {

    final Message message;
    final ConversationScreen screen;

    public ConversationMessageRunnable(ConversationScreen screen, Message message) {
        this.screen = screen;
        this.message = message;
    }

    @Override
    public void run() {
        // Any other what value falls through the switch and is ignored.
        switch (message.what) {
            case 11801:
                AppLogger.getInstance().info("ConversationScreen: attempting to rescale the fragment");
                break;
        }
    }
}
