/*
 * Follows the AsyncTask flow. onPreExecute asks the screen to show its progress dialog on the UI
 * thread, and doInBackground delegates to leaveInBackground off that thread. onPostExecute then
 * passes the result to onLeft, back on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.activities.UnifiedMangoAddressingScreen;

/**
 * Removes the addressing screen's thread in the background (MessageHelper.removeConversation: a
 * group thread is left), with a progress dialog shown meanwhile.
 */
public class InviteTask extends AsyncTask<Void, Void, Boolean> {
    final UnifiedMangoAddressingScreen screen;
    final long threadId;

    public InviteTask(UnifiedMangoAddressingScreen screen, long threadId)
    {
        this.screen = screen;
        this.threadId = threadId;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return leaveInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        onLeft(result);
    }

    protected Boolean leaveInBackground(Void... params)
    {
        return MessageHelper.removeConversation((int) threadId);
    }

    protected void onLeft(Boolean result)
    {
        // The removal result is not inspected: success and failure both end here. Dismissal works
        // by tag, so it only finds the dialog if showProgressDialog shows it under this tag.
        UIHelper.Dialog.dismissDialog(screen.getSupportFragmentManager(), "dialog_invite_progress");
    }

    @Override
    protected void onPreExecute()
    {
        screen.showProgressDialog();
    }
}
