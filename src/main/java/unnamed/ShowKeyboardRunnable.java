package unnamed;

import com.galvidex.coreui.fragment.ConversationSimpleInputFragment;

/**
 * Shows the keyboard for the input fragment's message field.
 */
public class ShowKeyboardRunnable implements Runnable {
    final ConversationSimpleInputFragment fragment;

    public ShowKeyboardRunnable(ConversationSimpleInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showKeyboard();
    }
}
