package unnamed;

import android.view.View;

import com.galvidex.mango.views.settings.SettingsShareUsernameLayout;

/**
 * Click on the share button of SettingsShareUsernameLayout: tells the row's listener.
 */
public class ShareUsernameClickHandler implements View.OnClickListener {
    final SettingsShareUsernameLayout layout;

    public ShareUsernameClickHandler(SettingsShareUsernameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        SettingsShareUsernameLayout.shareUsernameListenerOf(layout).onShareUsernameClick();
    }
}
