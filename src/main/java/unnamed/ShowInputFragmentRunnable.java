package unnamed;

import android.os.Bundle;

import com.galvidex.coreui.activities.CoreConversationScreen;

/**
 * Tells the screen that the input fragment with the tag is shown again.
 */
public class ShowInputFragmentRunnable implements Runnable {
    final CoreConversationScreen screen;
    final String tag;
    final Bundle args;

    public ShowInputFragmentRunnable(CoreConversationScreen screen, String tag, Bundle args) {
        this.screen = screen;
        this.tag = tag;
        this.args = args;
    }

    @Override
    public void run() {
        screen.onInputFragmentShown(tag, args);
    }
}
