/*
 * Incoming-message bubble. It lets the inherited bind fill the item, then picks the bubble
 * background from the content type. Content of type 21 gets a distinct bubble and a small left
 * padding on the text view.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;

import unnamed.TextMessage;

public class InboundConversationItemView extends AbstractConversationItemView {

    public InboundConversationItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.conversation_item_inbound_layout;
    }

    @Override
    public void bind(long messageId, String content, long timeReceived, TextMessage securityLevel, int readQuery,
                     String protocolText, boolean bold, boolean dateSeparator, int contentType) {
        super.bind(messageId, content, timeReceived, securityLevel, readQuery, protocolText, bold, dateSeparator, contentType);

        // When content is null, neither branch runs and the background stays as the inherited bind
        // left it.
        if (content != null) {
            content = content.trim();

            // 21 is the HTML content type
            if (contentType == 21) {
                messageLayout.setBackgroundResource(R.drawable.selector_chat_bubble_pinger);

                // Only the left padding changes; the top, right and bottom values are read back
                // and kept.
                textView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.padding_small),
                        textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
            } else {
                messageLayout.setBackgroundResource(R.drawable.selector_chat_bubble_inbound);
            }
        }
    }
}
