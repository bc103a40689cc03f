package unnamed;

public final class Checks {
    public static void require(boolean value, String exceptionMessage) {
        if (DebugFlags.enabled && !value) {
            throw new AssertionFailure(exceptionMessage);
        }
    }
}
