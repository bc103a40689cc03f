/*
 * Action that, when executed, broadcasts its list position on the event hub under
 * "FullPopFullScreenDisplayed".
 */
package unnamed;

import android.app.Activity;

import com.galvidex.mango.activities.ConversationScreen;
import com.galvidex.mango.hubs.CEventHub;

public class ConversationFullPopDispatchAction extends ActivityAction {

    final ConversationScreen screen;
    final int position;

    public ConversationFullPopDispatchAction(ConversationScreen screen, Activity activity, int position) {
        super(activity);
        this.screen = screen;
        this.position = position;
    }

    @Override
    protected void execute() {
        // This is the same event and payload that ConversationPageChangeListener sends when a page
        // is selected.
        CEventHub.HUB.dispatch(Integer.valueOf(position), "FullPopFullScreenDisplayed");
    }
}
