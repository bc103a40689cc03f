/*
 * Holds ten values, each final and set once by the constructor, and returns each through its own
 * getter. The one piece of behavior is getMediaType, which returns CHATAGRAM whatever the fields
 * contain.
 */
package unnamed;

/**
 * Payload of a chatagram message: an Instagram post (its image and video URLs and media id) and
 * the account that owns it.
 */
public class ChatagramPayload extends MediaTypeSource {

    private final long ownerUserId;
    private final String imageStdResUrl;
    private final String imageLowResUrl;
    private final String imageThumbUrl;
    private final String videoStdResUrl;
    private final String videoLowResUrl;
    private final String mediaId;
    private final String ownerUsername;
    private final String ownerProfilePictureUrl;
    private final boolean ownerPrivate;

    /**
     * Arguments are stored as given, with no null or format checks, so getters return exactly what
     * was passed. Seven of the parameters are Strings, so swapping two of them still compiles.
     */
    public ChatagramPayload(long ownerUserId, String imageStdResUrl, String imageLowResUrl, String imageThumbUrl,
                            String videoStdResUrl, String videoLowResUrl, String mediaId, String ownerUsername,
                            String ownerProfilePictureUrl, boolean ownerPrivate) {
        this.ownerUserId = ownerUserId;
        this.imageStdResUrl = imageStdResUrl;
        this.imageLowResUrl = imageLowResUrl;
        this.imageThumbUrl = imageThumbUrl;
        this.videoStdResUrl = videoStdResUrl;
        this.videoLowResUrl = videoLowResUrl;
        this.mediaId = mediaId;
        this.ownerUsername = ownerUsername;
        this.ownerProfilePictureUrl = ownerProfilePictureUrl;
        this.ownerPrivate = ownerPrivate;
    }

    /**
     * This is a per-class constant, not derived from the fields, so it returns CHATAGRAM even when
     * every URL is null.
     */
    @Override
    public ContentType getMediaType() {
        return ContentType.CHATAGRAM;
    }

    public long getOwnerUserId() {
        return ownerUserId;
    }

    public String getImageStdResUrl() {
        return imageStdResUrl;
    }

    public String getImageLowResUrl() {
        return imageLowResUrl;
    }

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public String getVideoStdResUrl() {
        return videoStdResUrl;
    }

    public String getVideoLowResUrl() {
        return videoLowResUrl;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getOwnerUsername() {
        return ownerUsername;
    }

    public String getOwnerProfilePictureUrl() {
        return ownerProfilePictureUrl;
    }

    /** A private owner has to accept the relationship first, so it stays pending until then. */
    public boolean isOwnerPrivate() {
        return ownerPrivate;
    }
}
