/*
 * Runnable that, when run, invokes SettingsScreen's public static access$000 by reflection, with
 * the screen as its only argument. Lookup failures are rethrown as they are, and an exception
 * thrown inside the method arrives wrapped in InvocationTargetException.
 */
package unnamed;

import com.galvidex.mango.activities.SettingsScreen;

public class SettingsScreenCallRunnable implements Runnable {
    final SettingsScreen screen;

    public SettingsScreenCallRunnable(SettingsScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void run()
    {
        try {
            // calls the screen's synthetic accessor by reflection
            Object[] args = {screen};
            Class.forName("com.galvidex.mango.activities.SettingsScreen")
                    .getMethod("access$000", Class.forName("com.galvidex.mango.activities.SettingsScreen"))
                    .invoke(null, args);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast lets checked exceptions leave run without a throws clause.
        throw (T) thrown;
    }
}
