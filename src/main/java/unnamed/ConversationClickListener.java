/*
 * Click listener that, for whatever view it is attached to, runs the conversation screen's back
 * handling through ConversationScreen.pressBack.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.activities.ConversationScreen;

public class ConversationClickListener implements View.OnClickListener {

    final ConversationScreen screen;

    public ConversationClickListener(ConversationScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        ConversationScreen.pressBack(screen);
    }
}
