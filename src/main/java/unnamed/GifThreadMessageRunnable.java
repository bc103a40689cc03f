/*
 * Reads the thread id and message id from the activity's intent extras, each defaulting to -1, and
 * asks InboxManager to consume that message in that thread.
 */
package unnamed;

import com.galvidex.coreui.activities.GifChatFullScreenPlayingMode;

public class GifThreadMessageRunnable implements Runnable {
    final GifChatFullScreenPlayingMode activity;

    public GifThreadMessageRunnable(GifChatFullScreenPlayingMode activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long mThreadId = activity.getIntent().getLongExtra("gif_thread_id", -1);
        Checks.require(DebugFlags.enabled && mThreadId != -1, "The id of the thread should not be -1");
        long messageId = activity.getIntent().getLongExtra("gif_message_id", -1);

        Checks.require(DebugFlags.enabled && messageId != -1, "The id of the message should not be -1");
        InboxManager.getInstance().consumeMessage(messageId, mThreadId);
    }
}
