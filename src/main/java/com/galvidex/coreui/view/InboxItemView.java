/*
 * One inbox row. The avatar is a photo, initials, a group member count or a fixed logo for special
 * conversations, alongside the contact name, a timestamp, a message preview rendered as HTML or
 * with emoji spans, an unread count and an optional attachment thumbnail. bindConversation first
 * stores the row's identifiers in public fields and then fills every view. When a thumbnail is
 * shown, the right padding of the text container grows by the attachment size so the text does not
 * run under it. Photo and thumbnail loads go through the small shared cache.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

import unnamed.CacheManager;
import unnamed.ContactPhotoLoader;
import unnamed.ContentType;
import unnamed.EmojiManager;
import unnamed.CoreInboxCursorAdapter;
import unnamed.InboxImageLoadCallback;
import unnamed.InboxItemClickListener;
import unnamed.ScaledBitmapLoader;
import unnamed.SpecialConversation;

public class InboxItemView extends RelativeLayout {

    /**
     * The Context passed to the constructor, used for inflation, resource lookups and thumbnail
     * loaders.
     */
    protected Context context;
    protected TextView timestampView;
    protected TextView contactNameView;
    protected TextView messageView;
    protected ImageView attachmentThumb;
    public ReactiveImageView contactPictureView;
    public TextView contactTextView;
    public ImageView backgroundView;
    protected TextView unreadCountView;
    protected RelativeLayout attachmentLayout;
    protected LinearLayout textsContainer;
    protected View attachmentClip;
    /**
     * These identifiers are overwritten on every bind and exposed as public fields, so code
     * holding this view can read which conversation it currently shows.
     */
    public String address;
    public String conversationKey;
    public long conversationId;
    public String displayName;
    public long messageId;
    private CoreInboxCursorAdapter.OnPreviewImageClickListener previewImageClickListener;

    /**
     * Static accessor that lets code outside the class read the private preview listener of a
     * given row.
     */
    public static CoreInboxCursorAdapter.OnPreviewImageClickListener getPreviewImageClickListener(InboxItemView inboxItemView) {
        return inboxItemView.previewImageClickListener;
    }

    public InboxItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InboxItemView(Context context) {
        this(context, null);
    }

    public InboxItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.inbox_list_item, this);
        textsContainer = (LinearLayout) findViewById(R.id.texts_container_layout);
        contactPictureView = (ReactiveImageView) findViewById(R.id.iv_contact_picture);
        timestampView = (TextView) findViewById(R.id.tv_timestamp);
        contactNameView = (TextView) findViewById(R.id.tv_contact_name);
        messageView = (TextView) findViewById(R.id.tv_message);
        attachmentThumb = (ImageView) findViewById(R.id.iv_attachment_thumbs);
        unreadCountView = (TextView) findViewById(R.id.tv_unread_count);
        contactTextView = (TextView) findViewById(R.id.iv_contact_text);
        attachmentLayout = (RelativeLayout) findViewById(R.id.attachment_layout);
        attachmentClip = findViewById(R.id.attachment_layout_clip);
        backgroundView = (ImageView) findViewById(R.id.iv_background);

        // The listener is created once and given this view rather than per-row data, so anything
        // it reads from the view reflects the most recent bind.
        attachmentLayout.setOnClickListener(new InboxItemClickListener(this));
    }

    public void setOnPreviewImageClickListener(CoreInboxCursorAdapter.OnPreviewImageClickListener previewImageClickListener) {
        this.previewImageClickListener = previewImageClickListener;
    }

    /**
     * The fields must be assigned before loadContactPicture runs, because that method reads the
     * displayName field to build initials.
     */
    public void bindConversation(long conversationId, String conversationKey, long messageId, String displayName, String messageBody,
                                 long timestamp, int unreadCount, String address, String attachmentUrl, int messageType,
                                 String contentType, boolean isCollageAvailable, boolean isGroup, int participantCount) {
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.conversationKey = conversationKey;
        this.displayName = displayName;
        this.address = address;

        loadContactPicture(address, isGroup, participantCount);

        timestampView.setText(UIHelper.DateFormatter.formatMessageDate(timestamp));

        // Rows with unread messages use the normal text color and show the count badge; rows with
        // none use the hint color and hide the badge.
        if (unreadCount > 0) {
            setTextEmphasis(true);
            unreadCountView.setText(String.valueOf(unreadCount));
            unreadCountView.setVisibility(VISIBLE);
        } else {
            setTextEmphasis(false);
            contactNameView.setText(displayName);
            unreadCountView.setVisibility(GONE);
        }

        // displayName must be non-null, because it is trimmed here unconditionally.
        contactNameView.setText(displayName.trim());

        // When messageBody is null, messageView keeps whatever text it already held.
        if (messageBody != null) {
            messageBody = messageBody.trim();
            // 21 is the HTML content type
            if (messageType == 21) {
                Spanned html = Html.fromHtml(messageBody);
                messageView.setText(html);
            } else {
                messageView.setText(EmojiManager.getInstance().buildSpannable(messageBody, messageView));
            }
        }

        // Adding and removing this size keeps the padding stable across binds. For example, with
        // 60 px and a base right padding of 16, an attachment makes it 76; a further attachment
        // bind sees 76 ≥ 60 and leaves it; a bind without one sees 76 > 60 and subtracts back to
        // 16.
        int attachmentSize = context.getResources().getDimensionPixelSize(R.dimen.attachment_collage_size);

        // GIF and video chats with an available collage use the cropped loader, whose default
        // drawable depends on which of the two types it is.
        if ((ContentType.GIF_CHAT.getContentTypeName().equals(contentType) || ContentType.VIDEO_CHAT.getContentTypeName().equals(contentType)) &&
                isCollageAvailable) {
            if (textsContainer.getPaddingRight() < attachmentSize)
                textsContainer.setPadding(textsContainer.getPaddingLeft(), textsContainer.getPaddingTop(),
                        textsContainer.getPaddingRight() + attachmentSize, textsContainer.getPaddingBottom());
            attachmentLayout.setVisibility(VISIBLE);
            attachmentThumb.setTag(null);
            int defaultDrawableId = ContentType.GIF_CHAT.getContentTypeName().equals(contentType) ? R.drawable.gifchat_attachment_preview :
                    R.drawable.viddit_icon_inbox_attachment;

            CacheManager.getInstance()
                    .getCache(CacheManager.CacheSize.SMALL)
                    .load(ScaledBitmapLoader.getPictureLargeCropped(context, defaultDrawableId), attachmentUrl, attachmentThumb, android.R.color.transparent);
        } else if (!TextUtils.isEmpty(attachmentUrl)) {
            if (textsContainer.getPaddingRight() < attachmentSize)
                textsContainer.setPadding(textsContainer.getPaddingLeft(), textsContainer.getPaddingTop(),
                        textsContainer.getPaddingRight() + attachmentSize, textsContainer.getPaddingBottom());
            attachmentLayout.setVisibility(VISIBLE);
            attachmentThumb.setTag(null);

            CacheManager.getInstance()
                    .getCache(CacheManager.CacheSize.SMALL)
                    .load(ScaledBitmapLoader.getPictureLarge(context), attachmentUrl, attachmentThumb, android.R.color.transparent);
        } else {
            // With no attachment, the extra padding is removed only if it is still present, and
            // the thumbnail area is hidden.
            if (textsContainer.getPaddingRight() > attachmentSize)
                textsContainer.setPadding(textsContainer.getPaddingLeft(), textsContainer.getPaddingTop(),
                        textsContainer.getPaddingRight() - attachmentSize, textsContainer.getPaddingBottom());
            attachmentLayout.setVisibility(GONE);
        }

        // The clip view always takes the same visibility as the attachment area.
        attachmentClip.setVisibility(attachmentLayout.getVisibility());

    }

    /**
     * Emphasis means the normal text color; without it, both name and message use the hint color.
     */
    protected void setTextEmphasis(boolean emphasized) {
        if (emphasized) {
            contactNameView.setTextColor(getResources().getColorStateList(R.color.selector_text_color_normal));
            messageView.setTextColor(getResources().getColorStateList(R.color.selector_text_color_normal));
        } else {
            contactNameView.setTextColor(getResources().getColorStateList(R.color.selector_hint_color));
            messageView.setTextColor(getResources().getColorStateList(R.color.selector_hint_color));
        }
    }

    protected void loadContactPicture(String address, boolean isGroup, int memberCount) {

        // Special conversations lose the image listener so that no load callback changes the row.
        // Photo and text are hidden and only the background logo shows; the four listed cases
        // share one logo, and any value not listed leaves the existing image in place.
        SpecialConversation conversation = SpecialConversation.getSpecialConversationByAddress(address);

        if (conversation != null) {
            contactPictureView.setImageLoadedListener(null);
            contactPictureView.setVisibility(INVISIBLE);
            contactTextView.setVisibility(INVISIBLE);
            backgroundView.setVisibility(VISIBLE);
            switch (conversation) {
                case FACEBOOK_CONVERSATION:
                case TWITTER_CONVERSATION:
                case INSTAGRAM_CONVERSATION:
                case PINGER_CONVERSATION:
                    backgroundView.setImageResource(R.drawable.pinger_logo_welcome);
                    break;
            }
        } else {

            contactPictureView.setVisibility(VISIBLE);
            contactTextView.setVisibility(VISIBLE);
            backgroundView.setVisibility(VISIBLE);

            if (isGroup) {
                backgroundView.setImageResource(R.drawable.circle_white);
                // For a group, memberCount 4 gives "+3", and any count of 1 or less gives "+1".
                String contents = memberCount > 1 ? ("+" + (memberCount - 1)) : "+1";
                contactTextView.setText(contents);
                contactTextView.setTextColor(getContext().getResources().getColor(R.color.green_group));
            } else {
                backgroundView.setImageResource(R.drawable.circle_black);
                contactTextView.setText(UIHelper.NameUtil.getInitials(displayName));
                contactTextView.setTextColor(getContext().getResources().getColor(android.R.color.white));
            }

            // The tag is compared before it is cleared below. If it still matches this address,
            // the old bitmap is kept but hidden; otherwise the bitmap is cleared so another
            // contact's photo is not shown.
            if (contactPictureView.getTag() != null && TextUtils.equals((String) contactPictureView.getTag(), address)) {
                contactPictureView.setVisibility(INVISIBLE);
            } else {
                contactPictureView.setImageBitmap(null);
            }

            // A new callback is made for each bind and given this view; it replaces the listener
            // removed for special conversations.
            contactPictureView.setImageLoadedListener(new InboxImageLoadCallback(this));
            contactPictureView.setTag(null);

            CacheManager.getInstance()
                    .getCache(CacheManager.CacheSize.SMALL)
                    .load(ContactPhotoLoader.getDatabaseInstance(), address, contactPictureView, android.R.color.transparent);
        }
    }
}
