/*
 * Shows an outgoing message row. On top of the base conversation item, it adds a sending spinner,
 * a not-sent icon and a seen marker, each chosen by the message status code. Tapping the not-sent
 * icon asks the resend listener to show a retry dialog, so setResendListener has to be called
 * before that icon can be tapped.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import unnamed.ResendListener;
import unnamed.TextMessage;

public class OutboundConversationItemView extends AbstractConversationItemView implements View.OnClickListener {

    private ProgressBar sendingProgress;
    private ImageView notSentIcon;
    private View seenLayout;
    private ResendListener resendListener;

    public OutboundConversationItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.conversation_item_outbound_layout;
    }

    @Override
    public void initViews() {
        super.initViews();

        sendingProgress = (ProgressBar) findViewById(R.id.pb_sending);
        notSentIcon = (ImageView) findViewById(R.id.iv_message_not_sent);
        seenLayout = findViewById(R.id.message_seen_layout);

        notSentIcon.setOnClickListener(this);
    }

    @Override
    public void bind(final long messageId, final String messageText, final long timestamp,
                     final TextMessage message, final int status, String icon, final boolean isGroup,
                     final boolean isSeen, final int position) {
        // Plain bind is bindRaw with messageColorChange fixed to false.
        bindRaw(messageId, messageText, timestamp, message, status, icon, isGroup, isSeen, position, false);
    }

    @Override
    public void bindRaw(final long messageId, final String messageText, final long timestamp,
                        final TextMessage message, final int status, String icon, final boolean isGroup,
                        final boolean isSeen, final int position, final boolean messageColorChange) {

        super.bindRaw(messageId, messageText, timestamp, message, status, icon, isGroup, isSeen, position, messageColorChange);

        // Each indicator is checked for null, so a layout lacking one of them is tolerated.
        if (sendingProgress != null) {
            // Status 100 shows the spinner, 107 the not-sent icon, and 104 together with isSeen
            // the seen marker. Any other status hides all three. For example, status 104 with
            // isSeen false also hides the marker.
            sendingProgress.setVisibility(status == 100 ? VISIBLE : GONE);
        }

        if (notSentIcon != null) {
            notSentIcon.setVisibility(status == 107 ? VISIBLE : GONE);
        }

        if (seenLayout != null) {
            seenLayout.setVisibility(isSeen && status == 104 ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_message_not_sent) {
            // messageId and contactName are inherited fields. resendListener is used without a
            // null check.
            resendListener.showRetryDialog(messageId, contactName);
        }
    }

    public void setResendListener(ResendListener resendListener) {
        this.resendListener = resendListener;
    }
}
