package unnamed;

import android.os.AsyncTask;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.activities.UnifiedMangoAddressingScreen;

/**
 * Checks in the background whether the message has local content, with a progress dialog shown
 * meanwhile.
 */
public class InviteTask extends AsyncTask<Void, Void, Boolean> {
    final UnifiedMangoAddressingScreen screen;
    final long messageId;

    public InviteTask(UnifiedMangoAddressingScreen screen, long messageId)
    {
        this.screen = screen;
        this.messageId = messageId;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return inviteInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        onInviteDone(result);
    }

    protected Boolean inviteInBackground(Void... params)
    {
        // The long id is narrowed to int, so ids beyond int range wrap.
        Boolean info = MessageHelper.removeConversation((int) messageId);
        return info;
    }

    protected void onInviteDone(Boolean result)
    {
        // The dialog with this tag is dismissed whatever the result.
        UIHelper.Dialog.dismissDialog(screen.getSupportFragmentManager(), "dialog_invite_progress");
    }

    @Override
    protected void onPreExecute()
    {
        screen.showProgressDialog();
    }
}
