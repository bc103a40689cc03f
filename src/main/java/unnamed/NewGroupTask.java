package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.activities.UnifiedMangoAddressingScreen;
import com.pop.messenger.R;

import java.util.List;

/**
 * Creates a group of the chosen members in the background; the addressing screen then finishes
 * with the new group's id and thread id, or stays open with an error when creation failed.
 */
public class NewGroupTask extends AsyncTask<Void, Void, DataRecord> {

    private final UnifiedMangoAddressingScreen screen;
    private final List<ContactAddress> members;

    public NewGroupTask(UnifiedMangoAddressingScreen screen, List<ContactAddress> members) {
        this.screen = screen;
        this.members = members;
    }

    @Override
    protected void onPreExecute() {
        screen.showProgressDialog();
    }

    @Override
    protected DataRecord doInBackground(Void... params) {
        return GroupsHelper.createGroup("", members);
    }

    @Override
    protected void onPostExecute(DataRecord group) {
        UIHelper.Dialog.dismissDialog(screen.getSupportFragmentManager(), "dialog_invite_progress");
        if (group.getTimestamp() > 0 && !TextUtils.isEmpty(group.getPrimaryName())) {
            screen.setResult(Activity.RESULT_OK, screen.buildGroupResultIntent(group.getPrimaryName(), group.getTimestamp()));
            screen.finish();
        } else {
            Toast.makeText(screen, R.string.error_server_unreachable, Toast.LENGTH_LONG).show();
        }
    }
}
