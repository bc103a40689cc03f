package unnamed;

/**
 * A helper class with some checks.
 * 
 */
public final class Preconditions {

	/**
	 * Throws an {@link AssertFailure} with the given message when debug checks
	 * are enabled and the condition is false.
	 * 
	 * @param condition
	 *            a boolean expression
	 * @param message
	 *            the failure message
	 */
	public static void require(boolean condition, String message) {
		// Fails only while debug checks are on. Otherwise a false condition passes silently and
		// the caller keeps running.
		if (DebugFlags.enabled && !condition) {
			throw new AssertFailure(message);
		}
	}

	public static void check(boolean condition, String message) {
		require(condition, message);
	}

	/** Returns the object, or throws a NullPointerException when it is null. */
	public static <T> T checkNotNull(T object) {
		if (object == null) {
			throw new NullPointerException();
		}
		return object;
	}

}
