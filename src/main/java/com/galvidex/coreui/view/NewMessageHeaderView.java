/*
 * Inflates a new-message header whose two parts, the header container and a click-capture overlay,
 * are shown or hidden independently. All three constructors funnel into the three-argument one, so
 * initView runs exactly once per instance.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;


public class NewMessageHeaderView extends RelativeLayout {

    private View headerContainer;
    private View clickOverlay;

    public NewMessageHeaderView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    public NewMessageHeaderView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NewMessageHeaderView(final Context context) {
        this(context, null, 0);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.new_message_header_layout, this);
        headerContainer = findViewById(R.id.header_container);
        clickOverlay = findViewById(R.id.click_overlay);
        // Setting a listener, even a null one, makes the overlay clickable on Android. While
        // visible, it therefore absorbs taps without acting on them.
        clickOverlay.setOnClickListener(null);
    }

    public void setVisible(final boolean visible) {
        headerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setClickCaptureOverlayVisible(final boolean visible) {
        clickOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
