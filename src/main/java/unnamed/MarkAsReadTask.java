/*
 * Runs on a background thread started by MarkAsReadHelper and writes one batch of message ids for
 * the helper's thread to the conversation database. After the write it tells InboxManager that
 * this conversation changed. When the write succeeded and the network is connected, it also asks
 * InboxManager to process pending messages. The database handle is closed in finally even if an
 * exception is thrown.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

class MarkAsReadTask implements Runnable {
    final MarkAsReadHelper helper;
    final List ids;

    MarkAsReadTask(MarkAsReadHelper helper, List ids) {
        this.helper = helper;
        this.ids = ids;
    }

    @Override
    public void run() {
        ConversationDatabase database = null;
        try {
            database = ConversationDatabase.getInstance().get();
            // ensure we have at least one id to mark in db
            if (ids.size() > 0) {
                boolean isDatabaseUpdated = database.markMessagesSending(ids, helper.threadId);
                AppLogger.getLogger().log(Level.INFO, "MarkAsReadHelper: bulk mark as read for list of size: " + ids.size() + ", success in db: " + isDatabaseUpdated);
                // The change notice is sent even when the database reports no update, so listeners
                // refresh either way.
                InboxManager.getInstance().notifyConversationsChanged(Collections.singletonList(Long.valueOf(helper.threadId)));

                if (isDatabaseUpdated && IoUtils.AudioFeature.isNetworkConnected()) {
                    InboxManager.getInstance().processPendingMessages();
                }
            }
        } finally {
            IoUtils.DbUtils.close(database);
        }
    }
}
