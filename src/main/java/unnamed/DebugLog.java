/*
 * Forwards debug and error messages to Android's Log only while the static enabled flag is true.
 * The flag starts false.
 */
package unnamed;

import android.util.Log;

public class DebugLog
{
	public static boolean enabled = false;

	public static void debug(String tag, String message)
	{
		if (enabled)
		{
			Log.d(tag, message);
		}
	}

	public static void error(String tag, String message)
	{
		if (enabled)
		{
			Log.e(tag, message);
		}
	}

}
