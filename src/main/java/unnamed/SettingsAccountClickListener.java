/*
 * Handles a tap on the account area of settings. A logged-in user is sent to the account-info
 * activity class named by the applet config, started from the layout's context. Otherwise, the
 * layout's auth listener begins authentication.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.view.SettingsAccountInfoLayout;

public class SettingsAccountClickListener implements View.OnClickListener {
    final SettingsAccountInfoLayout layout;

    public SettingsAccountClickListener(SettingsAccountInfoLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        if (CoreService.getInstance().isUserLoggedIn()) {
            Intent intent = new Intent(layout.getContext(), PingerApplication.getInstance().getAppletConfig().getAccountInfoScreen());
            layout.getContext().startActivity(intent);
        } else {
            SettingsAccountInfoLayout.getAuthListener(layout).startAuthentication();
        }
    }
}
