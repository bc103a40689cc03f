/*
 * Runnable that, like MangoLoginRefreshRunnable, calls the login screen's reload when it is run.
 */
package unnamed;

import com.galvidex.mango.activities.registration.MangoLoginScreen;

public class MangoLoginUpdateRunnable implements Runnable {
    final MangoLoginScreen screen;

    public MangoLoginUpdateRunnable(MangoLoginScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void run()
    {
        screen.reload();
    }
}
