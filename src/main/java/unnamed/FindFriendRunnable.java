package unnamed;

import com.galvidex.mango.activities.SettingsScreen;

/**
 * Runnable that calls onFindFriendClick on the given SettingsScreen.
 */
public class FindFriendRunnable implements Runnable {

	/*
	 * Screen which is the owner of this runnable
	 */
	final SettingsScreen mParentScreen;

	public FindFriendRunnable(final SettingsScreen screen) {
		mParentScreen = screen;
	}

	@Override
	public void run() {
		try {
			// The method is looked up by name when this runs, so it must stay public and keep this
			// name. Exceptions it throws arrive wrapped in InvocationTargetException.
			Class.forName("com.galvidex.mango.activities.SettingsScreen").getMethod("onFindFriendClick").invoke(mParentScreen);
		} catch (Throwable _t) {
			throw rethrow(_t);
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception leave run() undeclared. The return type only
		// lets callers write throw.
		throw (T) thrown;
	}
}
