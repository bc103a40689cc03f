/*
 * Renders one GIF message row in a conversation list, using an inbound layout for type 400 and an
 * outbound layout for type 401. The constructor and setValues build the layout through
 * getLayoutResource and initViews, and setValues rebuilds it when it is handed a different type.
 * setValues then picks a loading placeholder, a played or unplayed placeholder, or a loaded
 * preview from the preview media, duration and played flag, and stores the message data. onClick
 * and onLongClick pass taps on the picture or the not-sent icon to the listeners set through the
 * setters, using the values kept from the latest setValues call.
 */
package com.galvidex.coreui.view.rich;


import com.pop.messenger.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

import unnamed.CacheManager;
import unnamed.ChatGifMediaType;
import unnamed.MessageClickListener;
import unnamed.MessageLongClickListener;
import unnamed.PreviewImageMedia;
import unnamed.ResendListener;
import unnamed.RichMediaMessage;
import unnamed.ScaledBitmapLoader;
import unnamed.TextViewSource;

public class GifChatConversationItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
        TextViewSource {

    /**
     * Holds 400 for inbound or 401 for outbound; it chooses the inflated layout and whether the
     * sending spinner and not-sent icon exist.
     */
    private int viewType;
    private Context context;
    private String messageKey;
    private TextView subscriptText;
    private TextView timeText;
    private View timeLayout;
    private LinearLayout messageSeenLayout;
    private MessageClickListener itemClickListener;
    private MessageLongClickListener itemLongClickListener;
    private ResendListener resendListener;
    private int status;
    private long messageId;
    private ImageView previewImage;
    private ProgressBar pictureProgress;
    private View pictureLayout;
    private ImageView playIcon;
    private String senderName;
    private String mediaUrl;
    private String thumbnailUrl;
    private ProgressBar sendingProgress;
    private ImageView notSentIcon;
    private boolean played;
    private boolean hasProgress;
    private double duration;

    public GifChatConversationItemView(Context context, int type) {
        super(context);
        this.viewType = type;
        this.context = context;
        initViews();
    }

    /**
     * Maps 400 to the inbound layout and 401 to the outbound one; any other type leaves the result
     * at -1.
     */
    protected int getLayoutResource() {
        int result = -1;
        switch (viewType) {
            case 400: // inbound
                result = R.layout.gf_message_layout_inbound;
                break;
            case 401: // outbound
                result = R.layout.gf_message_layout_outbound;
                break;
        }
        return result;
    }

    private void initViews() {
        // Inflates into this view itself, so the rebuild in setValues must call removeAllViews
        // first, or a second copy of the layout would be appended.
        View.inflate(getContext(), getLayoutResource(), this);
        subscriptText = (TextView) findViewById(R.id.tv_subscript);
        messageSeenLayout = (LinearLayout) findViewById(R.id.message_seen_layout);
        timeText = (TextView) findViewById(R.id.time);
        timeLayout = findViewById(R.id.time_layout);
        playIcon =(ImageView) findViewById(R.id.gif_chat_play_icon);

        // Only the outbound layout is searched for the sending spinner and not-sent icon, and
        // setValues touches them only when viewType is 401.
        if(viewType == 401) {
            sendingProgress = (ProgressBar) findViewById(R.id.pb_sending);
            notSentIcon = (ImageView) findViewById(R.id.iv_message_not_sent);
            notSentIcon.setOnClickListener(this);
        }

        pictureProgress = (ProgressBar) findViewById(R.id.picture_progress);
        previewImage = (ImageView) findViewById(R.id.preview_image);
        pictureLayout = findViewById(R.id.picture_layout);
        // The picture area takes both taps and long presses; onClick and onLongClick tell it apart
        // from the not-sent icon by view id.
        pictureLayout.setOnLongClickListener(this);
        pictureLayout.setOnClickListener(this);
    }

    /**
     * Because the superclass is not called, the pressed state is never passed on to child views.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // prevent entire layout to be drawn dark when pressed
    }

    @Override
    public void onClick(View v) {
        // Every argument comes from fields stored by the latest setValues, and the matching
        // listener must already be set before a tap reaches here.
        int id = v.getId();
        if (id == R.id.iv_message_not_sent) {
            resendListener.showRetryDialog(messageId,messageKey);
        } else if (id == R.id.picture_layout) {
            itemClickListener.onGifClicked(messageId, senderName, thumbnailUrl, mediaUrl, duration, viewType, played, status);
        }
    }

    public void setValues(long messageId, ChatGifMediaType chatGifMediaType, RichMediaMessage rich, PreviewImageMedia previewImageMedia, double duration,
                          boolean seen, boolean showTime, long time, int type, int newStatus,boolean played, String msgKey) {

        // A recycled view bound to a message of the other direction is rebuilt with the new
        // layout, which also refreshes every child view reference.
        if (type != viewType) {
            viewType = type;
            removeAllViews();
            initViews();
        }

        // Any positive duration counts; onLongClick reads this flag to pick the long-press
        // callback.
        hasProgress = duration > 0;

        String imageUrl = null;
        String previewLocalPath = null;

        // An empty local path is treated like no path, so previewLocalPath stays null unless a
        // non-empty path exists.
        if (previewImageMedia != null) {
            if (!TextUtils.isEmpty(previewImageMedia.getLocalPath())) {
                previewLocalPath=previewImageMedia.getLocalPath();
            }
            imageUrl=previewImageMedia.getServerUrl();
        }

        // For outbound rows, status 100 shows the sending spinner and 107 shows the not-sent icon;
        // any other status hides both.
        if (viewType == 401) {
            sendingProgress.setVisibility(newStatus == 100 ? VISIBLE : GONE);
            notSentIcon.setVisibility(newStatus == 107 ? VISIBLE : GONE);
        }

        // A preview known only by its server URL shows the spinner through a placeholder that
        // hides the preview; for example, an empty local path with a set URL takes this branch in
        // either direction.
        if (TextUtils.isEmpty(previewLocalPath) && !TextUtils.isEmpty(imageUrl)) {
            pictureProgress.setVisibility(View.VISIBLE);
            if (viewType == 400) {
                showInboundPlaceholder();
            } else if (viewType == 401) {
                showOutboundPlaceholder();
            }
        } else {
            // Reaching here means a local path exists or there is no URL either; padding is reset
            // because only the outbound played case adds padding, and the row may be reused.
            pictureProgress.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            previewImage.setPadding(0, 0, 0, 0);

            // Order matters: an inbound played message gets the played placeholder whatever its
            // duration, before any duration check runs.
            if (viewType == 400 && played) { //inbound played
                playIcon.setVisibility(View.GONE);
                previewImage.setImageResource(R.drawable.gif_placeholder_played);
                pictureLayout.setBackgroundResource(R.drawable.selector_gif_placeholder_played_inbound);
            } else if (viewType == 401 && duration > 0) { //outbound played
                playIcon.setVisibility(View.GONE);
                previewImage.setImageResource(R.drawable.gif_placeholder_played);
                previewImage.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.padding_small), 0);
                pictureLayout.setBackgroundResource(R.drawable.selector_gif_placeholder_played_outbound);
            } else if (viewType == 400 && !played && duration > 0) { //inbound not played
                playIcon.setVisibility(View.GONE);
                previewImage.setImageResource(R.drawable.gif_placeholder);
                pictureLayout.setBackgroundResource(R.drawable.selector_gif_placeholder_normal_inbound);
            } else if (viewType == 400 && duration == 0) {
                if(TextUtils.isEmpty(previewLocalPath) && TextUtils.isEmpty(imageUrl)) {
                    showInboundPlaceholder();
                } else {
                    playIcon.setVisibility(View.VISIBLE);
                    previewImage.setTag(null);
                    pictureLayout.setBackgroundResource(R.drawable.selector_chat_bubble_inbound);
                    pictureLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_small),
                            getResources().getDimensionPixelSize(R.dimen.conversation_inbound_picture_padding_top),
                            getResources().getDimensionPixelSize(R.dimen.padding_xsmall),
                            getResources().getDimensionPixelSize(R.dimen.conversation_inbound_picture_padding_bottom_right));

                    // Loads the local preview file into previewImage through the medium-size cache
                    // with the conversation GIF loader, passing background_bubble_gif as the last
                    // argument.
                    CacheManager.getInstance().getCache(CacheManager.CacheSize.MEDIUM).load(ScaledBitmapLoader.getConversationGif(context), previewLocalPath, previewImage, R.drawable.background_bubble_gif);
                }
            } else if (viewType == 401 && duration == 0) {
                // Mirrors the inbound case with the outbound bubble, and the outbound left and
                // bottom padding share one dimension.
                if(TextUtils.isEmpty(previewLocalPath)  && TextUtils.isEmpty(imageUrl)) {
                    showOutboundPlaceholder();
                } else {
                    playIcon.setVisibility(View.VISIBLE);
                    previewImage.setTag(null);
                    pictureLayout.setBackgroundResource(R.drawable.selector_chat_bubble_outbound);
                    pictureLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.conversation_outbound_picture_padding_bottom_left),
                            getResources().getDimensionPixelSize(R.dimen.conversation_outbound_picture_padding_top),
                            getResources().getDimensionPixelSize(R.dimen.padding_small),
                            getResources().getDimensionPixelSize(R.dimen.conversation_outbound_picture_padding_bottom_left));

                    CacheManager.getInstance().getCache(CacheManager.CacheSize.MEDIUM).load(ScaledBitmapLoader.getConversationGif(context), previewLocalPath, previewImage, R.drawable.background_bubble_gif);
                }
            }

        }

        // A layout may lack the seen indicator; when present it shows only for a seen message with
        // status 104.
        if (messageSeenLayout != null) {
            if (seen && newStatus == 104) {
                messageSeenLayout.setVisibility(VISIBLE);
            } else {
                messageSeenLayout.setVisibility(GONE);
            }
        }

        if (showTime) {
            timeText.setText(UIHelper.DateFormatter.formatDateTime(time, getContext().getString(R.string.on)));
            timeLayout.setVisibility(VISIBLE);
        } else {
            timeLayout.setVisibility(GONE);
        }

        // These are stored last, so later taps use the latest bind. chatGifMediaType must be
        // non-null because its text is read directly, and a null rich gives empty strings for
        // senderName and thumbnailUrl.
        messageKey = msgKey;
        this.messageId = messageId;
        status = newStatus;
        senderName = rich != null ? rich.getLocalPath() : "";
        thumbnailUrl = (rich != null ? rich.getUrl() : "");
        mediaUrl = chatGifMediaType.getText();
        this.played = played;
        this.duration = duration;
    }

    /**
     * Shows the loading spinner in an inbound bubble with the same padding as a loaded inbound
     * preview, and hides the preview and play icon.
     */
    private void showInboundPlaceholder() {
        playIcon.setVisibility(View.GONE);
        pictureProgress.setVisibility(View.VISIBLE);
        pictureLayout.setBackgroundResource(R.drawable.selector_chat_bubble_inbound);
        pictureLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_small),
                getResources().getDimensionPixelSize(R.dimen.conversation_inbound_picture_padding_top),
                getResources().getDimensionPixelSize(R.dimen.padding_xsmall),
                getResources().getDimensionPixelSize(R.dimen.conversation_inbound_picture_padding_bottom_right));
        previewImage.setVisibility(View.GONE);
    }

    /**
     * Same as the inbound placeholder, but with the outbound bubble and padding.
     */
    private void showOutboundPlaceholder() {
        playIcon.setVisibility(View.GONE);
        pictureProgress.setVisibility(View.VISIBLE);
        pictureLayout.setBackgroundResource(R.drawable.selector_chat_bubble_outbound);
        pictureLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.conversation_outbound_picture_padding_bottom_left),
                getResources().getDimensionPixelSize(R.dimen.conversation_outbound_picture_padding_top),
                getResources().getDimensionPixelSize(R.dimen.padding_small),
                getResources().getDimensionPixelSize(R.dimen.conversation_outbound_picture_padding_bottom_left));
        previewImage.setVisibility(View.GONE);
    }

    /**
     * Listeners are only stored here; onClick and onLongClick call them directly, so each must be
     * set before its tap.
     */
    public void setResendListener(ResendListener listener) {
        resendListener = listener;
    }

    public void setItemClickListener(MessageClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(MessageLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Returning true consumes the long press so no click follows it; views other than the picture
     * area return false.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        if (v.getId() == R.id.picture_layout) {
            if(hasProgress) {
                itemLongClickListener.onDisappearingLongClicked(messageId);
            } else {
                itemLongClickListener.onOtherRichLongClicked(messageId);
            }

            result = true;
        }
        return result;
    }

    /**
     * Exposes the subscript text view, found in both layouts, to TextViewSource callers.
     */
    @Override
    public TextView getTextView() {
        return subscriptText;
    }
}
