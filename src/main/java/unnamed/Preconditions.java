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

}
