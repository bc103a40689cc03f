/*
 * Sends invites from an add-group-members screen. It shows a loading dialog, then in the
 * background builds one phone invite request for each stored address of each contact id. Back on
 * the main thread it sends them, batching when there are several.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;

import com.galvidex.coreui.activities.CoreAddGroupMembersScreen;
import com.galvidex.coreui.util.UIHelper;

import java.util.LinkedList;
import java.util.List;

public class InviteMembersTask extends AsyncTask {

	final CoreAddGroupMembersScreen screen;

	public InviteMembersTask(CoreAddGroupMembersScreen screen) {
		this.screen = screen;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return buildInviteList((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		sendInvites((List<ApiRequest>) result);
	}

	@Override
	protected void onPreExecute() {
		DialogFragment dialog = UIHelper.Dialog.createProgressDialogWithText(screen.getString(R.string.loading),
				false);
		UIHelper.Dialog.showDialog(screen.getSupportFragmentManager(), dialog, "invite_progress_dialog");
	}

	protected List<ApiRequest> buildInviteList(String... contacts) {
		List<ApiRequest> invites = new LinkedList<ApiRequest>();
		for (int i = 0; i < contacts.length; i++) {
			// Integer.valueOf throws NumberFormatException on a non-numeric id, which fails the
			// whole task.
			int id = Integer.valueOf(contacts[i]);
			List<String> mobileNumbers = DbQueries.getAddressesForId(id);

			for (String mobileNumber : mobileNumbers) {
				PhoneInviteTextRequest request = new PhoneInviteTextRequest(mobileNumber, true);
				invites.add(request);
			}
		}

		return invites;
	}

	protected void sendInvites(List<ApiRequest> invites) {
		// Zero invites send nothing and one is sent alone. Two or more go in a single BatchRequest
		// flagged as containing a login.
		if (invites.size() > 1) {
			BatchRequest batchRequest = new BatchRequest(1091);
			batchRequest.setContainsLogin(true);
			batchRequest.addRequests(invites);
			batchRequest.send();
		} else if (invites.size() == 1) {
			invites.get(0).send();
		}
	}
}
