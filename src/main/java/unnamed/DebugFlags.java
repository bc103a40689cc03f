package unnamed;

/**
 * Flags that are used for debugging purposes.
 */
public final class DebugFlags
{
    /** Convenience flag that must be enabled for most debug code to be executed. */
    public static boolean enabled = true;
}
