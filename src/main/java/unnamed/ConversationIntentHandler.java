package unnamed;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base of the conversation input fragments. The screen hands over the conversation it was opened
 * for ({@link #handleIntent}); the fragment then builds the message to {@link #recipient},
 * sends it through the sender of {@link #createSender} and starts a new one.
 */
public abstract class ConversationIntentHandler extends SherlockFragment {

    protected long threadId;

    protected ContactIdentifier recipient;

    /** The message being written. */
    protected BaseMessage currentMessage;

    /** A message with no recipient yet, or null. */
    protected abstract BaseMessage createEmptyMessage();

    protected abstract BaseMessage createMessage(ContactIdentifier recipient);

    protected abstract MessageSender createSender(BaseMessage message);

    public void handleIntent(Intent intent, long threadId, ContactIdentifier recipient, boolean specialConversation) {
        this.threadId = threadId;
        this.recipient = recipient;
        BaseMessage message = recipient != null ? createMessage(recipient) : createEmptyMessage();
        if (message != null) {
            bindMessage(message);
        }
        // Special conversations (the app's own) take no input.
        onStateChanged(message != null && !specialConversation);
    }

    protected BaseMessage getBaseMessage() {
        return currentMessage;
    }

    protected void bindMessage(BaseMessage message) {
        currentMessage = message;
    }

    /** A picture or text kept for the message being written; the default input keeps none. */
    public void saveDraft(String draft) {
        AppLogger.getLogger().info(getClass().getSimpleName() + ": no draft kept for " + draft);
    }

    public void sendMessage() {
        dispatchMessage();
    }

    protected void dispatchMessage() {
        BaseMessage message = getBaseMessage();
        validateMessage(message);
        createSender(message).sendMessage(message);
        onMessageSent(message);
    }

    protected void validateMessage(BaseMessage message) {
        message.validate();
    }

    /** After a send the input starts a new message to the same recipient. */
    protected void onMessageSent(BaseMessage message) {
        currentMessage = createMessage(recipient);
        onCleared();
    }

    /** The input was emptied after a send: shows the new message. */
    public void onCleared() {
        bindMessage(currentMessage);
    }

    protected void onStateChanged(boolean isInitialized) {
        setSendEnabled(isInitialized);
    }

    /** Enables the send control of the input, where it has one. */
    protected void setSendEnabled(boolean enabled) {
    }

    /** The input goes away (back pressed): nothing more can be sent from it. */
    protected void onSuspend() {
        setSendEnabled(false);
    }

    public void onBackPressed() {
        onSuspend();
    }
}
