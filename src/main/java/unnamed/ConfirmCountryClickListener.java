/*
 * Passes its interval to DebouncedClickListener. In onSingleClick it sends command 121, with an
 * empty argument array, to the screen's controller.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.activities.registration.ConfirmCountryScreen;

public class ConfirmCountryClickListener extends DebouncedClickListener {
    final ConfirmCountryScreen screen;

    public ConfirmCountryClickListener(ConfirmCountryScreen screen, long milliseconds)
    {
        super(milliseconds);
        this.screen = screen;
    }

    @Override
    public void onSingleClick(View view)
    {
        screen.controller.sendCommand(121, new Object[0]);
    }
}
