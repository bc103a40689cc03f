/*
 * Assertion helpers that throw AssertionFailure only while DebugFlags.enabled is on; with it off,
 * every method returns without checking, though the callers' argument expressions are still
 * evaluated. All public methods route through require.
 */
package unnamed;

public final class Checks {
    public static void require(boolean value, String exceptionMessage) {
        if (DebugFlags.enabled && !value) {
            throw new AssertionFailure(exceptionMessage);
        }
    }

    public static void verify(boolean value, String exceptionMessage) {
        require(value, exceptionMessage);
    }

    public static void check(boolean value, String exceptionMessage) {
        require(value, exceptionMessage);
    }

    public static void checkState(boolean value, String exceptionMessage) {
        require(value, exceptionMessage);
    }
}
