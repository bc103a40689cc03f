/*
 * Runnable that calls the login screen's reload when run, so that the reload can be posted for
 * later.
 */
package unnamed;

import com.galvidex.mango.activities.registration.MangoLoginScreen;

public class MangoLoginRefreshRunnable implements Runnable {
    final MangoLoginScreen screen;

    public MangoLoginRefreshRunnable(MangoLoginScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void run()
    {
        screen.reload();
    }
}
