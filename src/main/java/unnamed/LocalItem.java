package unnamed;

/**
 * An image search result that is a file on the device, not a web result.
 */
public class LocalItem extends ImageSearchResult {

    public LocalItem(String path, String thumbPath) {
        super(path, thumbPath);
    }
}
