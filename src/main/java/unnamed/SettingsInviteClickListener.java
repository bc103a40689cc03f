/*
 * Passes a click straight on to the SettingsInviteLayout's invite listener by calling its
 * onInviteButtonClicked.
 */
package unnamed;

import android.view.View;

import com.galvidex.coreui.view.SettingsInviteLayout;

public class SettingsInviteClickListener implements View.OnClickListener {
    final SettingsInviteLayout layout;

    public SettingsInviteClickListener(SettingsInviteLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        SettingsInviteLayout.getListener(layout).onInviteButtonClicked();
    }
}
