/*
 * Outbound counterpart of the inbound free-style row. It uses its own layout and looks up the
 * BubbleTextView after the superclass has set up its views. Bubble long presses are routed the
 * same way as in the inbound row and are consumed.
 */
package com.galvidex.coreui.view.free.style;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galvidex.coreui.view.OutboundConversationItemView;

import unnamed.R;

public class FreeStyleOutboundConversationItemView extends OutboundConversationItemView {

    public FreeStyleOutboundConversationItemView(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.free_style_theme_item_outbound;
    }

    @Override
    public void initViews() {
        // The superclass views are set up first, and then textView is replaced with the bubble
        // from the layout given by getLayoutResId.
        super.initViews();
        textView = (BubbleTextView) findViewById(R.id.bubble_text_view);

        textView.setOnLongClickListener(FreeStyleOutboundConversationItemView.this);
    }

    public TextView getBubbleView() {
        return textView;
    }

    @Override
    public boolean onLongClick(View v) {

        if (v.getId() == R.id.bubble_text_view) {

            if (!linkClickEnabled) {
                this.itemLongClickListener.onThemeLongClicked(messageId, messageText);
                return true;
            } else {
                this.itemLongClickListener.onOtherRichLongClicked(messageId);
                return true;
            }
        }
        return super.onLongClick(v);
    }

}
