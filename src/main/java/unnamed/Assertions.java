/*
 * Debug-only checks: while DebugFlags.enabled is set, a false condition throws CheckFailure, and
 * require simply delegates to check.
 */
package unnamed;

public final class Assertions
{
	public static void check ( boolean condition, String failureMessage ) 
	{
		if (DebugFlags.enabled && !condition) 
		{
			throw new CheckFailure(failureMessage);
		}
	}

	public static void require(boolean condition, String failureMessage)
	{
		check(condition, failureMessage);
	}
}
