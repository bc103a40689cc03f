package unnamed;

import android.view.View;

import com.galvidex.mango.activities.ConversationScreen;

public class ConversationShowRunnable implements Runnable {

    final ConversationScreen screen;

    public ConversationShowRunnable(ConversationScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // Shows the back arrow again once the received notification has closed.
        ConversationScreen.getBackArrow(screen).setVisibility(View.VISIBLE);
    }
}
