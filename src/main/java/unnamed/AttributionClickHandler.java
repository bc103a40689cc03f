package unnamed;

import android.view.View;

import com.galvidex.mango.views.settings.MangoSettingsAttribution;

/**
 * Click on the settings row MangoSettingsAttribution: tells the screen, which is the row's context and must
 * implement MangoSettingsAttribution.AttributionClickListener.
 */
public class AttributionClickHandler implements View.OnClickListener {
    final MangoSettingsAttribution layout;

    public AttributionClickHandler(MangoSettingsAttribution layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        ((MangoSettingsAttribution.AttributionClickListener) layout.getContext()).onAttributionClick();
    }
}
