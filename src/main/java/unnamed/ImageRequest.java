package unnamed;

/**
 * The image part of a search request: the size of the images wanted.
 */
public class ImageRequest extends LoggingSerializable {
    private static final long serialVersionUID = 1L;

    protected String size;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "ImageRequest{size=" + size + "}";
    }
}
