/*
 * Click listener that opens the group details of the conversation screen it was built with,
 * whichever view is clicked.
 */
package unnamed;

import android.view.View;

import com.galvidex.coreui.activities.CoreConversationScreen;

public class ConversationScreenClickListener implements View.OnClickListener {
    final CoreConversationScreen screen;

    public ConversationScreenClickListener(CoreConversationScreen screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        screen.openGroupDetails();
    }
}
