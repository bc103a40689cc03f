/*
 * Conversation row for a sticker: an animated sticker view with a sending-progress or not-sent
 * indicator, a seen marker, a subscript text and an optional timestamp. updateStatus sets
 * indicator visibility from the message type and sub-status and records the message and sticker
 * ids, and updateTimestamp records the time. Both should run before any click, because onClick and
 * onLongClick pass those stored values to the resend, click and long-click listeners set through
 * the setters.
 */
package com.galvidex.coreui.view.free.style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

import unnamed.MessageClickListener;
import unnamed.MessageLongClickListener;
import unnamed.R;
import unnamed.ResendListener;
import unnamed.TextViewSource;

//The free style sticker conversation item view
public class FreeStyleStickerConversationItemView extends RelativeLayout
        implements View.OnClickListener, View.OnLongClickListener, TextViewSource {

    private long messageId;
    private ResendListener resendListener;
    private MessageLongClickListener itemLongClickListener;
    private MessageClickListener messageClickListener;
    private Context context;
    private long timestamp;

    private StickerAnimationView animationView;

    // the sending progress / not sent indicator next to the sticker
    private View progressView;
    private ProgressBar sendingProgress;
    private ImageView notSentIcon;
    // shown when the message was seen
    private LinearLayout seenLayout;
    private TextView subscriptView;

    private String stickerId;
    private View timestampLayout;
    private TextView timeText;

    public FreeStyleStickerConversationItemView(Context context, int layoutResId) {
        this(context, null, layoutResId);
    }

    public FreeStyleStickerConversationItemView(Context context, AttributeSet attrs,
                                                int layoutResId) {
        this(context, attrs, 0, layoutResId);
    }

    /**
     * Every constructor ends here. Views are looked up right after the fixed sticker layout is
     * inflated, so that layout must contain every id used below, including the pb_sending and
     * iv_message_not_sent children of progress_view.
     */
    public FreeStyleStickerConversationItemView(Context context, AttributeSet attrs,
                                                int defStyle, int layoutResId) {
        super(context, attrs, defStyle);
        this.context = context;

        inflateLayout();

        animationView = (StickerAnimationView) findViewById(R.id.sticker_animation_view);

        subscriptView = (TextView) findViewById(R.id.subscript_message);

        progressView = findViewById(R.id.progress_view);
        sendingProgress = (ProgressBar) progressView.findViewById(R.id.pb_sending);
        notSentIcon = (ImageView) progressView.findViewById(R.id.iv_message_not_sent);

        seenLayout = (LinearLayout) findViewById(R.id.message_seen_layout);

        // This row handles all three events itself, and onClick and onLongClick tell the views
        // apart by id.
        notSentIcon.setOnClickListener(this);
        animationView.setOnClickListener(this);
        animationView.setOnLongClickListener(this);

        timestampLayout = findViewById(R.id.timestamp_layout);
        timeText = (TextView) timestampLayout.findViewById(R.id.time);
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.free_style_sticker_item, this);
    }

    public StickerAnimationView getAnimationView() {
        return animationView;
    }

    public void updateStatus(long messageId, int messageType, int subStatus, String stickerId, boolean seenVisible) {
        // Only messageType 401 shows the progress, not-sent and seen indicators and hides the
        // subscript. Any other type hides the seen layout and the progress view. Example: type 401
        // with subStatus 107 shows the not-sent icon and hides the spinner and the seen layout.
        if (messageType == 401) {

            subscriptView.setVisibility(View.GONE);
            boolean isSending = subStatus == 100;
            sendingProgress.setVisibility(isSending ? View.VISIBLE : View.GONE);
            notSentIcon.setVisibility(subStatus == 107 ? View.VISIBLE : View.GONE);
            progressView.setVisibility(View.VISIBLE);

            LayoutParams lp = (RelativeLayout.LayoutParams) progressView.getLayoutParams();

            // Rules are added to the existing params, placing the indicator to the left of the
            // sticker and centering it vertically.
            lp.addRule(LEFT_OF, animationView.getId());
            lp.addRule(CENTER_VERTICAL);
            progressView.setLayoutParams(lp);

            boolean showSeen = seenVisible && subStatus == 104;
            seenLayout.setVisibility(showSeen ? View.VISIBLE : View.GONE);

        } else {
            seenLayout.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        }

        // Stored on both branches, so taps refer to the message last passed here.
        this.stickerId = stickerId;
        this.messageId = messageId;

    }

    @Override
    public void onClick(View v) {
        // The resend listener must be set before the not-sent icon can be tapped. A tap on the
        // sticker goes to the click listener instead.
        if (v.getId() == R.id.iv_message_not_sent) {
            resendListener.showRetryDialog(messageId, stickerId);
        } else if (v.getId() == R.id.sticker_animation_view) {
            messageClickListener.onAnimationEnded(messageId);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.sticker_animation_view) {
            itemLongClickListener.onStickerLongClicked(messageId, timestamp);
            return true;
        }
        // Long presses on other views are not consumed.
        return false;
    }

    public void setResendListener(ResendListener listener) {
        resendListener = listener;
    }

    public void setItemClickListener(MessageClickListener listener) {
        messageClickListener = listener;
    }

    public void setItemLongClickListener(MessageLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public TextView getTextView() {
        return subscriptView;
    }

    public void updateTimestamp(boolean timestampVisible, long timestamp) {
        // Stored even when the timestamp is hidden, because onLongClick reports it.
        this.timestamp = timestamp;

        if (timestampVisible) {
            timestampLayout.setVisibility(View.VISIBLE);
            timeText.setText(UIHelper.DateFormatter.formatDateTime(timestamp, context.getString(R.string.on)));
        } else {
            timestampLayout.setVisibility(View.GONE);
        }
    }
}
