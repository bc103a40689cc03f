package unnamed;

import android.app.Activity;
import android.view.View;

import com.galvidex.mango.activities.ConversationScreen;

public class ConversationSoftKeyboardAction extends ActivityAction {

    final ConversationScreen screen;

    public ConversationSoftKeyboardAction(ConversationScreen screen, Activity activity) {
        super(activity);
        this.screen = screen;
    }

    @Override
    public void execute() {
        // Shows the puller and removes the loading view from layout, then refreshes the
        // conversation.
        ConversationScreen.getPullerView(screen).setVisibility(View.VISIBLE);
        ConversationScreen.getLoadingView(screen).setVisibility(View.GONE);
        ConversationScreen.refreshConversation(screen);
    }
}
