package unnamed;

/**
 * Callbacks for a chat action: its start, status updates with attempt count, and failure.
 */
public interface ChatActionListener {

    /**
     * invoked when any chat action was started
     */
    void onStarted();

    /**
     * status of chat action
     */
    void onStatus(String action, int attempts);

    /**
     * invoked when chat action failed
     */
    void onFailed(final String action);
}
