package unnamed;

/**
 * Thrown when a logical assertion about the state of the application is not true.
 */
class AssertionFailure extends AssertionError {

    private static final long serialVersionUID = 1L;

    /**
     * An Error, not an Exception: catch (Exception) blocks will not intercept it.
     */
    public AssertionFailure(String message) {
        super(message);
    }
}
