/*
 * AsyncTask that creates a group from a contact list while a progress dialog tagged
 * "dialog_create_group" is shown. onPreExecute shows the dialog on the UI thread, and
 * doInBackground creates the group, with an empty name, off that thread. onPostExecute then
 * dismisses the dialog by the same tag before choosing what to show, so the tag must match in both
 * places.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.activities.UnifiedMangoAddressingScreen;

import java.util.List;

public class CreateGroupTask extends AsyncTask<Void, Void, DataRecord> {
    final UnifiedMangoAddressingScreen screen;
    final List contacts;

    public CreateGroupTask(UnifiedMangoAddressingScreen screen, List contacts)
    {
        this.screen = screen;
        this.contacts = contacts;
    }

    @Override
    protected DataRecord doInBackground(Void... params)
    {
        return createGroupInBackground(params);
    }

    @Override
    protected void onPostExecute(DataRecord group)
    {
        onGroupCreated(group);
    }

    protected DataRecord createGroupInBackground(Void... params)
    {
        return GroupsHelper.createGroup("", contacts);
    }

    protected void onGroupCreated(DataRecord group)
    {
        // Success means a positive timestamp and a non-empty primary name. On failure an offline
        // device gets the network alert, while an online one only loses the dialog and sees
        // nothing further.
        boolean groupObjectCreatedFine = group.getTimestamp() > 0 && !TextUtils.isEmpty(group.getPrimaryName());

        UIHelper.Dialog.dismissDialog(screen.getSupportFragmentManager(), "dialog_create_group");
        if (groupObjectCreatedFine) {
            UnifiedMangoAddressingScreen.openResultScreenFor(screen, group);
            return;
        }
        if (!IoUtils.AudioFeature.isNetworkConnected()) {
            screen.showNetworkErrorAlert();
            return;
        }
    }

    @Override
    protected void onPreExecute()
    {
        DialogFragment dialog = UIHelper.Dialog.createProgressDialog(screen);
        dialog.show(screen.getSupportFragmentManager(), "dialog_create_group");
    }
}
