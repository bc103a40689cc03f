package unnamed;

/**
 * A free-style sticker: its id (the name the sticker registries are keyed by), the frame shown
 * while it is still, the raw resource its animation is decoded from, and its image URL.
 */
public class StickerImage {

    private final String id;
    private final int frame;
    private final int resourceId;
    private final String url;

    public StickerImage(String id, int frame, int resourceId, String url) {
        this.id = id;
        this.frame = frame;
        this.resourceId = resourceId;
        this.url = url;
    }

    /** A sticker read from a message, identified by its image URL. */
    public StickerImage(String url) {
        this(url, 0, 0, url);
    }

    public String getId() {
        return id;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "StickerImage{id=" + id + ", frame=" + frame + ", resourceId=" + resourceId + "}";
    }
}
