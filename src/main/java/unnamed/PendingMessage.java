package unnamed;

import java.util.List;

/**
 * Holds the media still to download for one message and its conversation. The list is stored as
 * passed, not copied, so later changes by the caller show through.
 */
public final class PendingMessage {

    private List<MediaObject> mediaObjectToDownloadList;
    private long internalMessageId;
    private long conversationId;

    /**
     * Creates a pending message with the media objects to download.
     */
    public PendingMessage(List<MediaObject> mediaObjectToDownloadList, long internalMessageId, long conversationId) {
        this.mediaObjectToDownloadList = mediaObjectToDownloadList;
        this.internalMessageId = internalMessageId;
        this.conversationId = conversationId;
    }

    /**
     * Get message internal id
     */
    public long getInternalMessageId() {
        return internalMessageId;
    }

    /**
     * Get conversation id
     */
    public long getConversationId() {
        return conversationId;
    }

    /**
     * Get media object list which should be downloaded
     */
    public List<MediaObject> getMediaObjectToDownloadList() {
        return mediaObjectToDownloadList;
    }

}
