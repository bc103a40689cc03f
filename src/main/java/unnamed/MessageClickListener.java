package unnamed;

/**
 * Taps on the rows of a conversation, by kind of message.
 */
public interface MessageClickListener {

    void onImageClicked(long messageId, String path);

    void onGifClicked(long messageId, String localPath, String remoteStreamUrl, String overlayText,
                      double maxDisplayDuration, int direction, boolean isAnimated, int status);

    void onVideoClicked(long messageId, String localPath, String remoteStreamUrl, String overlayText,
                        double maxDisplayDuration, int direction, boolean isAnimated, int status, String audioUrl, int overlayYPosition);

    /** A sticker was tapped: it becomes the animated one. */
    void onAnimationEnded(long messageId);

    /** A row whose message is gone was tapped. */
    void onExpiredMessageClicked();
}
