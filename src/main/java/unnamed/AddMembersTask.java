/*
 * Runs on an AsyncTask: the background step turns each picked contact into a ContactAddress and
 * adds the whole list in one call, and the screen is finished afterwards on the main thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Pair;

import com.galvidex.coreui.activities.CoreAddGroupMembersScreen;
import com.galvidex.coreui.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the selected contacts to the screen's group in the background, then lets the screen invite
 * them and finish.
 */
public class AddMembersTask extends AsyncTask<NamedParcelable, Void, Void> {

    private final CoreAddGroupMembersScreen screen;

    public AddMembersTask(CoreAddGroupMembersScreen screen) {
        this.screen = screen;
    }

    @Override
    protected Void doInBackground(NamedParcelable... contacts) {
        List<ContactAddress> members = new ArrayList<ContactAddress>();
        for (NamedParcelable contact : contacts) {
            Pair<String, String> names = UIHelper.NameUtil.splitNameParts(contact.getName());
            // An enabled contact is added with the PHONE type and any other with USERNAME;
            // splitNameParts supplies the first and second name parts.
            members.add(new ContactAddress(contact.getKey(), names.first, names.second,
                    contact.isEnabled() ? ContactAddress.AddressType.PHONE : ContactAddress.AddressType.USERNAME));
        }
        // The call runs once after the loop, so an empty selection still reaches GroupsHelper,
        // with an empty list.
        GroupsHelper.addGroupMembers(screen.groupId, screen.threadId, members);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        screen.finishWithSelectedMembers();
    }
}
