/*
 * Holds a photo with an id and an editable caption; the id and media are fixed at construction,
 * and only the caption can change.
 */
package unnamed;

public class ContentCaption {
    private String id;
    private String caption;
    private PhotoMedia media;

    public ContentCaption(String id, String caption, PhotoMedia media) {
        this.id = id;
        this.caption = caption;
        this.media = media;
    }

    public String getId() {
        return this.id;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public PhotoMedia getMedia() {
        return this.media;
    }
}
