package unnamed;

import android.app.Activity;

import com.galvidex.mango.activities.ConversationScreen;

public class ConversationHideAction extends ActivityAction {

    final ConversationScreen screen;

    public ConversationHideAction(ConversationScreen screen, Activity activity) {
        super(activity);
        this.screen = screen;
    }

    @Override
    protected void execute() {
        // Only refreshes the name text; no view visibility changes here.
        ConversationScreen.refreshNotificationText(screen);
    }
}
