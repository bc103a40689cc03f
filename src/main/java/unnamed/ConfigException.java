/*
 * A final BaseException subclass whose three constructors pass a message, a cause or both to the
 * superclass.
 */
package unnamed;

public final class ConfigException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigException(Throwable cause) {
		super(cause);
	}

}
