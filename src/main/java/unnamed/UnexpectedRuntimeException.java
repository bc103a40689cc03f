package unnamed;

/**
 * Thrown when the platform state is unexpected and recovery cannot be handled.
 */
public class UnexpectedRuntimeException extends RuntimeException {

    public UnexpectedRuntimeException() {
    }

    /**
     * Keeps the given exception as the cause of this unchecked one.
     */
    public UnexpectedRuntimeException(Exception e) {
        super(e);
    }
}
