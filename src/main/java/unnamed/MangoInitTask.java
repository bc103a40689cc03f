package unnamed;

import android.content.Context;

/**
 * The task of initializing the MANGO app at startup.  This is a runnable, so invoke it the following way:
 * <blockquote><pre>
 * FutureTask ft = new FutureTask(task, true);
 * ft.run();
 * </pre></blockquote>
 */

class MangoInitTask implements Runnable {

    final MangoAppConfig config;

    MangoInitTask(final MangoAppConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        // Runs before the contact store reset. If the reflective lookup below fails, the
        // authorization instance is already gone.
        MangoAuthorization.destroyInstance();

        try {
            Object application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", (Class<?>[]) null).invoke(null, (Object[]) null);
            MangoContactStore.reset((Context) Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getApplicationContext", (Class<?>[]) null).invoke(application, (Object[]) null));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Rethrows checked reflection exceptions unwrapped and undeclared. The return type exists only
     * so callers can write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

}
