package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galvidex.coreui.fragment.CoreInboxFragment;
import com.pop.messenger.R;

/**
 * Removes a conversation from the inbox in the background: a group thread is left on the server
 * (which also deletes it), any other thread has its messages deleted.
 */
public class LeaveGroupTask extends AsyncTask<Void, Void, Boolean> {

    private final CoreInboxFragment fragment;
    private final long threadId;

    public LeaveGroupTask(CoreInboxFragment fragment, long threadId) {
        this.fragment = fragment;
        this.threadId = threadId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String groupId;
        ConversationDatabase db = null;
        try {
            db = (ConversationDatabase) ConversationDatabase.getInstance().open();
            groupId = db.getThreadAddress(threadId);
        } finally {
            IoUtils.DbUtils.close(db);
        }
        if (groupId != null) {
            return GroupsHelper.leaveGroup(groupId);
        }
        InboxManager.getInstance().deleteThreadMessages(threadId);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean left) {
        Activity activity = fragment.getActivity();
        if (!left && activity != null) {
            Toast.makeText(activity, R.string.error_gms_could_not_leave_group, Toast.LENGTH_LONG).show();
        }
    }
}
