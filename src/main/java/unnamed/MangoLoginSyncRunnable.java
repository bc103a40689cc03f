/*
 * Runnable that calls the login screen's sync when run, so that the sync can be scheduled for
 * later.
 */
package unnamed;

import com.galvidex.mango.activities.registration.MangoLoginScreen;

public class MangoLoginSyncRunnable implements Runnable {
    final MangoLoginScreen screen;

    public MangoLoginSyncRunnable(MangoLoginScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void run()
    {
        screen.sync();
    }
}
