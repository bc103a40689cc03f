package unnamed;

import android.app.Activity;

import com.galvidex.mango.activities.ConversationScreen;

public class ConversationBindAction extends ActivityAction {

    final ConversationScreen screen;

    public ConversationBindAction(ConversationScreen screen, Activity activity) {
        super(activity);
        this.screen = screen;
    }

    @Override
    protected void execute() {
        // Shows the message list: closes full pop if it is shown.
        screen.handleBackPress();
    }
}
