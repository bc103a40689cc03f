package com.galvidex.coreui.view.rich;

import android.content.Context;

import com.galvidex.coreui.view.OutboundConversationItemView;

import unnamed.AppResources2.Layout2;

/**
 * Differs from its parent only in the layout it inflates.
 */
public class RichTextConversationItemView extends OutboundConversationItemView {

    public RichTextConversationItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return Layout2.conversation_item_rich_text_layout;
    }

}
