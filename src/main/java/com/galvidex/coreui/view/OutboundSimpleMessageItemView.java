/*
 * Shows an outgoing message row that may carry text, a picture (the message argument), or both,
 * each with its own sending spinner and not-sent icon. bind first lets the base class bind, then
 * shows the text indicators only when there is text and the picture indicators only when there is
 * a message. It finally places the seen marker on one part. Taps on either not-sent icon go to the
 * resend listener, and all other taps go to the base class.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import unnamed.ResendListener;
import unnamed.TextMessage;

public class OutboundSimpleMessageItemView extends AbstractSimpleMessageItemView implements View.OnClickListener {

    private ProgressBar sendingProgress;
    private View pictureProgressLayout;
    private ImageView pictureNotSentIcon;

    private View messageProgressLayout;
    private ProgressBar messageProgress;
    private ImageView messageNotSentIcon;

    private View messageSeenLayout;
    private View pictureSeenLayout;

    private ResendListener resendListener;

    public OutboundSimpleMessageItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.conversation_item_outbound_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();

        pictureProgressLayout = findViewById(R.id.picture_progress_layout);
        // Both progress layouts hold views with the same ids, so each lookup is scoped to its own
        // parent layout. A lookup on this view would find only the first match.
        pictureNotSentIcon = (ImageView) pictureProgressLayout.findViewById(R.id.iv_message_not_sent);
        sendingProgress = (ProgressBar) pictureProgressLayout.findViewById(R.id.pb_sending);
        pictureNotSentIcon.setOnClickListener(this);

        messageProgressLayout = findViewById(R.id.message_progress_layout);
        messageProgress = (ProgressBar) messageProgressLayout.findViewById(R.id.pb_sending);
        messageNotSentIcon = (ImageView) messageProgressLayout.findViewById(R.id.iv_message_not_sent);
        // Both icons share one listener and the same id, so onClick cannot tell them apart, and
        // either one triggers the same retry.
        messageNotSentIcon.setOnClickListener(this);

        messageSeenLayout = findViewById(R.id.message_seen_layout);
        pictureSeenLayout = findViewById(R.id.picture_seen_layout);
    }

    @Override
    public void bind(final long messageId, final String messageText, final long timestamp,
                     final TextMessage message, final int status, String icon, final boolean isGroup,
                     final boolean isSeen, final int position) {
        super.bind(messageId, messageText, timestamp, message, status, icon, isGroup, isSeen, position);

        if (!TextUtils.isEmpty(messageText)) {
            messageProgressLayout.setVisibility(VISIBLE);
            // Text indicators collapse with GONE, while picture indicators below use INVISIBLE, so
            // the picture progress area keeps its space even when neither of its indicators is
            // shown.
            messageProgress.setVisibility(status == 100 ? VISIBLE : GONE);
            messageNotSentIcon.setVisibility(status == 107 ? VISIBLE : GONE);
        } else {
            messageProgressLayout.setVisibility(GONE);
        }

        if (message != null) {
            pictureProgressLayout.setVisibility(VISIBLE);
            sendingProgress.setVisibility(status == 100 ? VISIBLE : INVISIBLE);
            pictureNotSentIcon.setVisibility(status == 107 ? VISIBLE : INVISIBLE);
        } else {
            pictureProgressLayout.setVisibility(GONE);
        }

        // Whenever text is present, the seen marker goes with the text, even if a picture is also
        // present. Example: text "hi" plus a picture with status 104 and seen shows only the
        // message marker. A picture alone shows the picture marker. Neither part shows no marker.
        if (isSeen && status == 104) {

            if (!TextUtils.isEmpty(messageText) && message != null) {
                pictureSeenLayout.setVisibility(GONE);
                messageSeenLayout.setVisibility(VISIBLE);
            } else if (!TextUtils.isEmpty(messageText) && message == null) {
                pictureSeenLayout.setVisibility(GONE);
                messageSeenLayout.setVisibility(VISIBLE);
            } else if (TextUtils.isEmpty(messageText) && message != null) {
                pictureSeenLayout.setVisibility(VISIBLE);
                messageSeenLayout.setVisibility(GONE);
            } else {
                messageSeenLayout.setVisibility(GONE);
                pictureSeenLayout.setVisibility(GONE);
            }

        } else {
            messageSeenLayout.setVisibility(GONE);
            pictureSeenLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_message_not_sent) {
            // Every other click falls through to the base class handler.
            resendListener.showRetryDialog(messageId, contactName);
        } else {
            super.onClick(view);
        }
    }

    public void setResendListener(ResendListener resendListener) {
        this.resendListener = resendListener;
    }
}
