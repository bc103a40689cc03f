/*
 * Holds one theme entry's title, description, timestamp, page URL and image URL. The constructor
 * sets these fields and getters read them back. The entry reports MANGO_LIGHT as its media type.
 */
package unnamed;

public class ThemeItem extends MediaTypeSource {

    private String title;
    private String description;
    private long timestamp;
    private String url;
    private String imageUrl;

    /**
     * Leaves every string null and the timestamp at zero.
     */
    public ThemeItem(){}
    public ThemeItem(String title,String description,long timeStamp,String url,String imageUrl){
        this.title = title;
        this.description = description;
        this.timestamp = timeStamp;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public ContentType getMediaType() {
        // Fixed for every instance, whatever its fields hold.
        return ContentType.MANGO_LIGHT;
    }

}
