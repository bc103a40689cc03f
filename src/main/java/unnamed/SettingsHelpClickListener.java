/*
 * Opens the help page through an ACTION_VIEW intent, taking the URL from the applet config and
 * falling back to a fixed support address when none is set.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.view.SettingsHelpLayout;

public class SettingsHelpClickListener implements View.OnClickListener {
    final SettingsHelpLayout layout;

    public SettingsHelpClickListener(SettingsHelpLayout layout) {
        this.layout = layout;
    }

    @Override
	public void onClick(View v) {
        String helpUrl = PingerApplication.getInstance().getAppletConfig().getHelpUrl();

        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(helpUrl), "applet must return valid url!" );

        // TextUtils.isEmpty is true for both null and "", so either one falls back here.
        if (TextUtils.isEmpty(helpUrl)) {
            helpUrl = "http://support.example";
        }

        final Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
        layout.getContext().startActivity(browser);
	}
}
