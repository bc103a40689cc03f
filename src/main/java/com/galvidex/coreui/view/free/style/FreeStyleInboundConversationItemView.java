/*
 * Inbound conversation row whose message text sits in a BubbleTextView. The view lookups run after
 * the superclass constructor. Long presses on the bubble go to the item long-click listener, with
 * the callback chosen by whether link clicks are enabled. bind also hides the subscript layout
 * when there is no subscript text.
 */
package com.galvidex.coreui.view.free.style;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galvidex.coreui.view.AbstractConversationItemView;

import unnamed.R;
import unnamed.TextMessage;

public class FreeStyleInboundConversationItemView extends AbstractConversationItemView {

    private TextView subscriptView;

    /**
     * Both constructors look up the bubble and subscript views.
     */
    public FreeStyleInboundConversationItemView(Context context) {
        super(context);
        findViews();
    }

    public FreeStyleInboundConversationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
    }

    protected void findViews() {
        // textView is inherited, and the layout named by getLayoutResId must hold a BubbleTextView
        // with this id.
        textView = (BubbleTextView) findViewById(R.id.bubble_text_view);

        textView.setOnLongClickListener(FreeStyleInboundConversationItemView.this);

        subscriptView = (TextView) findViewById(R.id.subscript_message);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.free_style_theme_item_inbound;
    }

    public TextView getBubbleView() {
        return textView;
    }

    @Override
    public boolean onLongClick(View v) {

        // Both bubble branches return true and consume the press, while any other view falls back
        // to the superclass handling.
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

    public TextView getSubscriptView() {
        return subscriptView;
    }

    @Override
    public void bind(long messageId, String subscriptMessage, long timestamp, TextMessage textMessage, int status, String messageText,
                     boolean option, boolean isExpired, int lang) {
        super.bind(messageId, subscriptMessage, timestamp, textMessage, status, messageText, option, isExpired, lang);
        // A null or zero-length subscript hides the layout and any other text shows it.
        messageLayout.setVisibility(TextUtils.isEmpty(subscriptMessage) ? View.GONE : View.VISIBLE);
    }

}
