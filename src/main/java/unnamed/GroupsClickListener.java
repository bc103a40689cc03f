/*
 * Click handler for the support screen that shows a toast and asks the inbox manager to request
 * communications once it is free.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.galvidex.coreui.activities.support.OtherSupportScreen;

public class GroupsClickListener implements View.OnClickListener {

    final OtherSupportScreen screen;

    public GroupsClickListener(OtherSupportScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(screen, "Get groups", Toast.LENGTH_LONG).show();
        InboxManager.getInstance().requestCommunicationsWhenFree();
    }

}
