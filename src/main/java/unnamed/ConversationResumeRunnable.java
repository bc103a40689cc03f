/*
 * Runnable that hides the keyboard and composer for a screen opened as full pop. It then either
 * collapses the keyboard or consumes the one-shot force-show setting.
 */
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
        // A screen opened as full pop shows the full pop composer again.
        if (ConversationScreen.wasOpenedAsFullPop(screen)) {
            ConversationScreen.getContentFragment(screen).hideKeyboardAndComposer();
        }

        // The force-show flag is cleared after one use, so only one load keeps the keyboard; later
        // runs collapse it.
        if (!MangoSettings.ToolsSettings.getForceShowKeyboardFirstLoad()) {
            KeyboardStateDecider.getInstance().collapseKeyboard();
        } else {
            MangoSettings.ToolsSettings.setForceShowKeyboardFirstLoad(false);
        }
    }
}
