package unnamed;

/**
 * The server answered a request with an error; the message carries the result Message's details.
 */
public class ServerException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServerException(String message) {
        super(message);
    }
}
