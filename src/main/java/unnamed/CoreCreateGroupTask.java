/*
 * Creates a group from a member list off the UI thread while a progress dialog tagged
 * creating_group is shown. It then dismisses the dialog and reports the created record to the
 * screen.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.galvidex.coreui.activities.AbstractCoreGroupAddressingScreen;
import com.galvidex.coreui.util.UIHelper;

import java.util.List;

public class CoreCreateGroupTask extends AsyncTask<Void, Void, DataRecord> {

	private final AbstractCoreGroupAddressingScreen screen;
	private final List members;
	
	public CoreCreateGroupTask(AbstractCoreGroupAddressingScreen screen, List members) {
		this.screen = screen;
		this.members = members;
	}
	
	@Override
	protected void onPreExecute() {
		UIHelper.Dialog.createProgressDialog(screen).show(screen.getSupportFragmentManager(), "creating_group");
	}
	
	@Override
	protected DataRecord doInBackground(Void... params) {
		return GroupsHelper.createGroup("", members);
	}

	@Override
	protected void onPostExecute(DataRecord result) {
		handleResult(result);
	}
	
	protected void handleResult( DataRecord result ) {
		// A record counts as created only when its timestamp is positive and its primary name is
		// non-empty.
		boolean success = result.getTimestamp() > 0 &&
						  !TextUtils.isEmpty(result.getPrimaryName());
		
		UIHelper.Dialog.dismissDialog(screen.getSupportFragmentManager(),
									  "creating_group");
		
		// On failure, an error is shown only when the network is down; with a connection, a failed
		// creation shows nothing once the dialog closes.
		if( success ) {
			screen.onGroupCreated( result );
		} else if( !IoUtils.AudioFeature.isNetworkConnected() ) {
			AbstractCoreGroupAddressingScreen.showError( screen );
		}
	}

}
