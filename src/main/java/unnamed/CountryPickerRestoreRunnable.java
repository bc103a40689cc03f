/*
 * Runnable that defers the country picker screen's setup. When run, it hands the bundle captured
 * at construction to the screen's static initScreen, so setup happens whenever the runnable is
 * executed.
 */
package unnamed;

import android.os.Bundle;

import com.galvidex.mango.activities.registration.AbstractCountryPickerAuthScreen;

public class CountryPickerRestoreRunnable implements Runnable {
    final AbstractCountryPickerAuthScreen screen;
    final Bundle savedState;

    public CountryPickerRestoreRunnable(AbstractCountryPickerAuthScreen screen, Bundle savedState)
    {
        this.screen = screen;
        this.savedState = savedState;
    }

    @Override
    public void run()
    {
        AbstractCountryPickerAuthScreen.initScreen(screen, savedState);
    }
}
