package unnamed;

/**
 * Name and photo of a group thread, keyed by the thread's address (the group id).
 */
public class ThreadInfo {

    private final String id;
    private String caption;
    private final PhotoMedia photo;

    public ThreadInfo(String id, String caption, PhotoMedia photo) {
        this.id = id;
        this.caption = caption;
        this.photo = photo;
    }

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public PhotoMedia getPhoto() {
        return photo;
    }

    /** The group photo as the media object the download manager and the icon loader use. */
    public MediaObject getMediaObject() {
        return photo;
    }
}
