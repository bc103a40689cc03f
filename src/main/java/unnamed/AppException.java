/*
 * A checked exception whose four constructors pass an optional message and an optional cause
 * straight to Exception.
 */
package unnamed;

public class AppException extends Exception {

    private static final long serialVersionUID = -2392119987027760999L;

    public AppException () {
		super();
	}

    public AppException(final String msg) {
		super(msg);
	}

    public AppException(final Throwable cause) {
		super(cause);
	}

    public AppException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
