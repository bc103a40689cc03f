/*
 * Runnable that calls SettingsScreen's public no-argument onNeedHelpClick by reflection when run.
 * Any failure is rethrown unchecked, and an exception thrown by the method itself arrives wrapped
 * in InvocationTargetException.
 */
package unnamed;

import com.galvidex.mango.activities.SettingsScreen;

public class SettingsNeedHelpRunnable implements Runnable {
    final SettingsScreen screen;

    public SettingsNeedHelpRunnable(SettingsScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void run()
    {
        try {
            Class.forName("com.galvidex.mango.activities.SettingsScreen").getMethod("onNeedHelpClick", (Class<?>[]) null)
                    .invoke(screen, (Object[]) null);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Generic erasure makes this cast unchecked at runtime, so the original throwable passes
        // through unchanged.
        throw (T) thrown;
    }
}
