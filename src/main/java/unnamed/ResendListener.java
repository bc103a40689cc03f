package unnamed;

/**
 * Told when the not-sent mark of a message is tapped, to offer sending it again.
 */
public interface ResendListener {
    void showRetryDialog(long messageId, String title);
}
