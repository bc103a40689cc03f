package unnamed;

/**
 * Exception class specific to displaying GIPHY search results.
 */
public class GiphyException extends ImageException {

    /**
     * A fixed serial version keeps serialized forms compatible across builds.
     */
    private static final long serialVersionUID = -7551462517235417767l;

    /**
     * @param message exception details
     */
    public GiphyException(String message) {
        super(message);
    }
}
