package unnamed;

/**
 * Callbacks for picked media, a chosen GIF, and attachments ready to send.
 */
public interface ImageSendListener {
    /**
     * Called when media was selected
     */
    void onMediaReceived(long duration, int selectMode, String path);

    /**
     * Called when user selects GIF
     */
    void onGifSelected(final String gifUrl);

    /**
     * Called when user requests to send attached content
     *
     * @param contentUri content URI
     * @param attachment attachment payload
     * @param thumbnailUrl thumbnail URL
     */
    void onAttachmentReady(String contentUri, String thumbnailUrl, Payload attachment);
}
