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
        // Full pop opened: shows the three dots menu, hides the back arrow, then refreshes the
        // name text.
        ConversationScreen.getThreeDotsView(screen).setVisibility(View.VISIBLE);
        ConversationScreen.getBackArrow(screen).setVisibility(View.GONE);
        ConversationScreen.refreshNotificationText(screen);
    }
}
