package unnamed;

import android.view.View;

import com.galvidex.coreui.view.SettingsTextToneLayout;

public class TextToneClickListener implements View.OnClickListener {
    final SettingsTextToneLayout layout;

    public TextToneClickListener(SettingsTextToneLayout layout) {
        this.layout = layout;
    }

    /**
     * The layout's context must implement TextToneClickListener; any other context makes this cast
     * throw ClassCastException.
     */
    @Override
    public void onClick(View v) {
        ((SettingsTextToneLayout.TextToneClickListener) layout.getContext()).onTextToneClickListener(v);
    }
}
