/*
 * Handles the inbox's request to address a group. If the extras carry a group id, the existing
 * conversation opens directly. If exactly one contact is supplied, the activity's group-create
 * task runs for it. Any other number of contacts opens the app's configured group-create screen
 * for a result. onNavigated does nothing.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvidex.coreui.activities.CorePrimaryInboxScreen;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.fragment.CoreInboxFragment;
import com.galvidex.coreui.util.UIHelper;

public class InboxGroupCreateListener implements CoreInboxFragment.InboxNavigationListener {

    final CorePrimaryInboxScreen activity;

    public InboxGroupCreateListener(CorePrimaryInboxScreen activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupAddressed(Bundle extras) {

        // Whether a group id is present decides between opening an existing conversation and
        // creating a group.
        String groupId = extras.getString("extra_group_id");

        if (!TextUtils.isEmpty(groupId)) {

            // getLong returns 0 when the thread id extra is absent.
            long threadId = extras.getLong("extra_thread_id");

            // The group id is passed in both of the last two positions, and an empty string in the
            // first.
            Intent intent = UIHelper.ConversationHelper.createConversationIntent(activity, "",
                threadId, groupId, groupId);
            activity.startActivity(intent);

        } else {

            Parcelable[] addressingList = extras.getParcelableArray("extra_group_addressing_contact_list");

            // Exactly one contact creates the group right away; zero or two or more contacts go
            // through the picker screen with the list forwarded as-is.
            if (addressingList.length == 1) {

                Parcelable contact = addressingList[0];

                activity.new GroupCreateTask((NamedParcelable)contact, null).execute();

            } else {

                Intent contactPickerIntent = new Intent(activity,
                    PingerApplication.getInstance().getAppletConfig().getGroupCreateScreen());

                contactPickerIntent.putExtra("extra_group_addressing_contact_list", addressingList);

                // The picker's result returns to the activity under request code 1.
                activity.startActivityForResult(contactPickerIntent, 1);
            }
        }
    }

	@Override
	public void onNavigated() {
		
	}
	

}
