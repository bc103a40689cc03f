/*
 * Deletes one message from a thread on a background thread while a cancelable progress dialog is
 * shown, then dismisses the dialog and closes the full-screen media activity. The dialog is shown
 * and dismissed under the same "loading_dialog" tag, so both calls must keep that tag identical.
 */
package unnamed;

import android.os.AsyncTask;

import com.galvidex.coreui.activities.CoreMediaFullScreen;
import com.galvidex.coreui.util.UIHelper;

public class MediaLoadTask extends AsyncTask<Void, Void, Void> {

	final CoreMediaFullScreen activity;
	final long messageId;
	final long threadId;

	public MediaLoadTask(CoreMediaFullScreen activity, long messageId, long threadId) {
		this.activity = activity;
		this.messageId = messageId;
		this.threadId = threadId;
	}

	@Override
	protected void onPreExecute() {
		UIHelper.Dialog.showDialog(activity.getSupportFragmentManager(),
			UIHelper.Dialog.createProgressDialogCancelable(activity, true), "loading_dialog");
	}

	@Override
	protected Void doInBackground(Void... params) {
		InboxManager.getInstance().deleteMessageInThread(messageId, threadId);
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		onDeleted(v);
	}

	protected void onDeleted(Void aVoid) {
		UIHelper.Dialog.dismissDialog(activity.getSupportFragmentManager(), "loading_dialog");
		activity.finish();
	}
}
