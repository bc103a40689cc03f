package unnamed;

import android.os.AsyncTask;

import com.galvidex.coreui.fragment.CoreInboxFragment;

/**
 * Removes a conversation of the inbox in the background, as MessageHelper.removeConversation does: a
 * group thread is left on the server (which also deletes it), any other thread is deleted. The
 * inbox refreshes from the change events these post.
 */
public class LeaveGroupTask extends AsyncTask<Void, Void, Boolean> {

    private final long threadId;

    public LeaveGroupTask(CoreInboxFragment fragment, long threadId) {
        this.threadId = threadId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return MessageHelper.removeConversation((int) threadId);
    }
}
