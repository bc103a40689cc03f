/*
 * Copies the image shown by the full-screen media activity to public storage off the UI thread,
 * behind a cancelable progress dialog tagged "loading_dialog". When the copy finishes, the UI
 * thread dismisses that dialog by the same tag and shows a short saved toast. Subclasses can
 * override onSaveFinished.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.galvidex.coreui.activities.CoreMediaFullScreen;
import com.galvidex.coreui.util.UIHelper;

public class SavePictureTask extends AsyncTask<Void, Void, Void> {

	final CoreMediaFullScreen activity;

	public SavePictureTask(CoreMediaFullScreen activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		UIHelper.Dialog.showDialog(activity.getSupportFragmentManager(),
			UIHelper.Dialog.createProgressDialogCancelable(activity, true), "loading_dialog");
	}

	@Override
	protected Void doInBackground(Void... params) {
		UIHelper.ConversationHelper.copyToPublicStorage(CoreMediaFullScreen.getImagePath(activity));
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		onSaveFinished(aVoid);
	}

	protected void onSaveFinished(Void aVoid) {
		UIHelper.Dialog.dismissDialog(activity.getSupportFragmentManager(), "loading_dialog");
		Toast.makeText(activity.getApplicationContext(), R.string.picture_saved, Toast.LENGTH_SHORT).show();
	}
}
