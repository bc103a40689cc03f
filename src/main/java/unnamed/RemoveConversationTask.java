/*
 * Deletes the screen's conversation data on a worker thread. finishAfter chooses between clearing
 * only the thread's messages behind a loading dialog and deleting the whole conversation, after
 * which the screen is finished.
 */
package unnamed;

import android.os.AsyncTask;

import com.galvidex.coreui.activities.CoreConversationScreen;

public class RemoveConversationTask extends AsyncTask<Void, Void, Boolean> {

    final CoreConversationScreen screen;

    final boolean finishAfter;

    public RemoveConversationTask(final CoreConversationScreen conversationScreen,
                                  final boolean callerFinishAfter) {
        super();
        screen = conversationScreen;
        finishAfter = callerFinishAfter;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return removeInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onRemoved(result);
    }

    @Override
    protected void onPreExecute() {
        // No dialog is shown when the screen will be finished afterwards.
        if (!finishAfter) {
            screen.showLoadingDialog(true);
        }
    }

    protected Boolean removeInBackground(final Void... params) {
        Boolean clearMessages = false;
        if (!finishAfter) {
            clearMessages = InboxManager.getInstance().deleteThreadMessages(screen.threadId);
        } else {
            clearMessages = InboxManager.getInstance().deleteConversation(screen.threadId);
        }
        return clearMessages;
    }

    protected void onRemoved(final Boolean results) {
        // The dialog is hidden on both paths, including when it was never shown.
        screen.showLoadingDialog(false);
        if (finishAfter) {
            screen.finish();
        }
    }
}
