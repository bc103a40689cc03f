/*
 * Checked exception base that carries a message, a cause, or both; serialVersionUID is fixed at 1
 * rather than computed.
 */
package unnamed;

/**
 * Base of the app's own checked exceptions.
 */
public class BaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}
