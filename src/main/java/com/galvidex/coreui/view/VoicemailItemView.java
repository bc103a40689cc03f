/*
 * Inflates a voicemail row with time and duration texts and a play button whose taps go to an
 * UnsupportedClickListener built around this view.
 */
package com.galvidex.coreui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.R;
import unnamed.UnsupportedClickListener;

public class VoicemailItemView extends LinearLayout {

    public Context context;
    protected TextView timeText;
    protected TextView durationText;
    protected Button playButton;

    public VoicemailItemView(Context context) {
        // Passes null attributes so that both constructors share one init path.
        this(context, null);
    }

    public VoicemailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is stored before initViews because initViews inflates the layout with it.
        this.context = context;

        initViews();
    }

    protected void initViews() {

        LayoutInflater.from(context).inflate(R.layout.voicemail_item_layout, this);

        timeText = (TextView) findViewById(R.id.time);
        durationText = (TextView) findViewById(R.id.duration);

        playButton = (Button) findViewById(R.id.play);

        playButton.setOnClickListener(new UnsupportedClickListener(VoicemailItemView.this));
    }

}
