package unnamed;

import android.app.Activity;

import com.galvidex.mango.activities.ConversationScreen;

public class ConversationRefreshAction extends ActivityAction {

    final ConversationScreen screen;


    public ConversationRefreshAction(ConversationScreen screen, Activity activity) {
        super(activity);
        this.screen = screen;
    }

    @Override
    public void execute() {
        // Refreshes the conversation fragment when the action executes.
        ConversationScreen.getConversationFragment(screen).refresh();
    }
}
