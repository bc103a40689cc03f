package unnamed;

/**
 * A request's answer could not be read or parsed; the cause is kept when there is one.
 */
public class BatchException extends Exception {
    private static final long serialVersionUID = 1L;

    public BatchException(String message) {
        super(message);
    }

    public BatchException(Throwable cause) {
        super(cause);
    }
}
