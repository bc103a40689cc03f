/*
 * Deletes one message from the screen's thread on a worker thread. Each AsyncTask callback only
 * forwards to a protected method that carries out the actual step.
 */
package unnamed;

import android.os.AsyncTask;

import com.galvidex.coreui.activities.CoreConversationScreen;

/**
 * Shows the loading dialog, calls deleteMessageInThread off the UI thread, then hides the dialog and
 * refreshes the screen.
 */
public class ClearConversationTask extends AsyncTask<Void, Void, Void> {

    final CoreConversationScreen screen;
    final long messageId;

    public ClearConversationTask(final CoreConversationScreen conversationScreen, final long messageId) {
        super();
        screen = conversationScreen;
        this.messageId = messageId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return deleteInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onDeleted(result);
    }

    @Override
    protected void onPreExecute() {
        screen.showLoadingDialog(true);
    }

    protected Void deleteInBackground(final Void... params) {
        // screen.threadId is read when the background step runs, not when the task is built.
        InboxManager.getInstance().deleteMessageInThread(messageId, screen.threadId);
        return null;
    }

    protected void onDeleted(final Void results) {
        screen.showLoadingDialog(false);
        screen.onGroupUpdated();
    }
}
