package unnamed;

import android.app.Activity;
import android.widget.ListView;

import com.galvidex.mango.activities.ConversationScreen;

public class ConversationRefreshAction extends ActivityAction {

    final ConversationScreen screen;


    public ConversationRefreshAction(ConversationScreen screen, Activity activity) {
        super(activity);
        this.screen = screen;
    }

    @Override
    public void execute() {
        // Moves the list to its last row, where the newly loaded message is.
        ListView list = ConversationScreen.listViewFor(screen);
        list.setSelection(list.getCount() - 1);
    }
}
