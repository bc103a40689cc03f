/*
 * Builds a tappable settings row with a fixed text-tone label on the left and the chosen ringtone
 * name on the right. The SettingsViewLayout constructor calls initViews, which inflates and wires
 * the row, and setTone later fills the right-hand text.
 */
package com.galvidex.coreui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import unnamed.R;
import unnamed.RingtoneItem;

public class SettingsTextToneLayout extends SettingsViewLayout {

    protected PTextView leftText;
    protected PTextView rightText;

    public SettingsTextToneLayout(Context context) {
        super(context);
    }

    public SettingsTextToneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Callback for clicks on the text tone row
    public interface TextToneClickListener {

        void onTextToneClickListener(View view);
    }

    @Override
    public void initViews() {
        // Both row texts must exist in settings_row_layout before applyTextColors runs, since it
        // colors them with one shared selector.
        LayoutInflater.from(getContext()).inflate(R.layout.settings_row_layout, this);

        leftText = (PTextView) findViewById(R.id.settings_row_text_left);
        rightText = (PTextView) findViewById(R.id.settings_row_text_right);

        leftText.setText(getContext().getString(R.string.settings_text_tone));

        applyTextColors();

        setBackgroundResource(R.drawable.settings_item_selector_transparent);

        // Clicks go to a listener object built around this row rather than to the
        // TextToneClickListener interface declared above.
        setOnClickListener(new unnamed.TextToneClickListener(SettingsTextToneLayout.this));
    }

    protected void applyTextColors() {
        ColorStateList selector = getContext().getResources().getColorStateList(R.color.selector_settings_text);
        leftText.setTextColor(selector);
        rightText.setTextColor(selector);
    }

    public void setTone(RingtoneItem tone) {
        rightText.setText(tone.getName());
    }

}
