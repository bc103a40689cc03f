package unnamed;

import com.galvidex.mango.activities.ConversationScreen;
import com.galvidex.mango.store.preferences.MangoSettings;

public class ConversationResumeRunnable implements Runnable {

    final ConversationScreen screen;

    public ConversationResumeRunnable(ConversationScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // Messages are reloaded only when the screen reports a refresh is needed.
        if (ConversationScreen.isResumeRefreshNeeded(screen)) {
            ConversationScreen.getConversationFragment(screen).reloadMessages();
        }

        // The force-show flag is one-shot: it skips one collapse and is then cleared, so later
        // runs collapse.
        if (!MangoSettings.ToolsSettings.getForceShowKeyboardFirstLoad()) {
            KeyboardStateDecider.getInstance().collapseKeyboard();
        } else {
            MangoSettings.ToolsSettings.setForceShowKeyboardFirstLoad(false);
        }
    }
}
