/*
 * Outbound conversation row for rich text messages; it only supplies its layout through
 * getLayoutResId, leaving inflation and binding to the superclass.
 */
package com.galvidex.coreui.view.rich;


import com.pop.messenger.R;
import android.content.Context;

import com.galvidex.coreui.view.OutboundConversationItemView;


public class RichTextConversationItemView extends OutboundConversationItemView {

    public RichTextConversationItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.conversation_item_rich_text_layout;
    }

}
