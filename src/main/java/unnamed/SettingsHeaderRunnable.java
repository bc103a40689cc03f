/*
 * Runnable that sets the given SettingsHeaderLayout's tap count back to zero each time it runs.
 */
package unnamed;

import com.galvidex.coreui.view.SettingsHeaderLayout;

public class SettingsHeaderRunnable implements Runnable {
    final SettingsHeaderLayout layout;

    public SettingsHeaderRunnable(SettingsHeaderLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        SettingsHeaderLayout.setTapCount(layout, 0);
    }
}
