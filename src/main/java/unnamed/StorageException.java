package unnamed;

/**
 * Thrown when the user data cannot be read from the device's storage.
 */
public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }
}
