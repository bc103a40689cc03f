package unnamed;

import android.view.View;

import com.galvidex.mango.views.settings.MangoSettingsHelpLayout;

/**
 * Click on the settings row MangoSettingsHelpLayout: tells the screen, which is the row's context and must
 * implement MangoSettingsHelpLayout.NeedHelpClickListener.
 */
public class NeedHelpClickHandler implements View.OnClickListener {
    final MangoSettingsHelpLayout layout;

    public NeedHelpClickHandler(MangoSettingsHelpLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        ((MangoSettingsHelpLayout.NeedHelpClickListener) layout.getContext()).onNeedHelpClick();
    }
}
