/*
 * Async task that shows a loading dialog, fetches invite text off the main thread, then dismisses
 * the dialog and opens the external-app chooser activity with the recipient and text. The fetch
 * and launch steps are protected methods that subclasses can override.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.activities.HandleChooseExternalAppsPopup;

public class OffnetInviteTask extends AsyncTask<Void, Void, String> {

	FragmentManager fragmentManager;
	Context context;
	String recipient;

	public OffnetInviteTask(FragmentManager fragmentManager, Context context, String recipient) {
		this.fragmentManager = fragmentManager;
		this.context = context;
		this.recipient = recipient;
	}

	@Override
	protected void onPreExecute() {
		DialogFragment dialog = UIHelper.Dialog.createProgressDialogWithText(context.getString(com.pop.messenger.R.string.loading), false);
		UIHelper.Dialog.showDialog(fragmentManager, dialog, "offnet_invite_loading_dialog_tag");
	}

	protected String fetchInviteText(Void... params) {
		String text = MiscHelpers.ShareIntentHelper.getResponseText(InviteTextRequest.InvitePurpose.OTHER_TEXT_ONLY);
		return text;
	}

	protected void onInviteTextLoaded(String inviteText) {
		// Dismisses by the same tag used in onPreExecute, so the two must stay equal.
		UIHelper.Dialog.dismissDialog(fragmentManager, "offnet_invite_loading_dialog_tag");
		// Null, empty or the literal string "null" all become an empty body, so the chooser always
		// receives a string.
		String text = !TextUtils.isEmpty(inviteText) && !inviteText.equals("null") ? inviteText : "";
		openInviteApp(recipient, text);
	}

	protected void openInviteApp(String recipient, String text) {
		Intent intent = new Intent(context, HandleChooseExternalAppsPopup.class);
		intent.putExtra("extra_type_offnet", true);
		intent.putExtra("extra_recipient", recipient);
		intent.putExtra("extra_message_body", text);
		context.startActivity(intent);
	}


	@Override
	protected String doInBackground(Void... params) {
		return fetchInviteText(params);
	}

	@Override
	protected void onPostExecute(String inviteText) {
		onInviteTextLoaded(inviteText);
	}

}
