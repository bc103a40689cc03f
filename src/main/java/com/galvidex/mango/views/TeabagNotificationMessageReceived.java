/*
 * Shows an incoming-message banner with the sender, a caption and an optional preview image with
 * an overlay, and hides it when its close icon is tapped or 5000 ms after it opens. bindCursor
 * reads fixed column indexes from a cursor the caller has already positioned, picks the preview
 * and overlay paths by content type, and loads them through the medium image cache. It returns
 * false partway through the bind when a link's thumbnail is missing, so the caller can leave the
 * banner unshown.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pop.messenger.R;

import unnamed.CacheManager;
import unnamed.ContentType;
import unnamed.MediaObject;
import unnamed.MiscHelpers;
import unnamed.PreviewImageMedia;
import unnamed.SizedImageLoader;

public class TeabagNotificationMessageReceived extends TeabagNotification {
    private TextView senderText;

    private TextView textView;

    private ImageView previewImage;

    private ImageView overlayImage;

    private View previewContainer;

    public TeabagNotificationMessageReceived(Context context) {
        this(context, null);
    }

    public TeabagNotificationMessageReceived(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeabagNotificationMessageReceived(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initNotification(Context context) {
        super.initNotification(context);

        previewContainer = findViewById(R.id.preview_container);

        senderText = (TextView) findViewById(R.id.tv_notification_sender);
        textView = (TextView) findViewById(R.id.tv_notification_text);
        previewImage = (ImageView) findViewById(R.id.iv_notification_preview);
        overlayImage = (ImageView) findViewById(R.id.iv_notification_preview_overlay);
        // This view is the listener, and onClick below hides the banner only for this icon's id.
        findViewById(R.id.iv_notification_close_icon).setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.teabag_notification_message_received;
    }

    @Override
    protected long getAutoDismissDelay() {
        return 5000;
    }

    /**
     * Only content types 1001 and 1004 produce a caption or preview. Any other type leaves the
     * caption empty, the preview container gone and no overlay loaded.
     */
    public boolean bindCursor(Cursor c) {
        senderText.setText(c.getString(10));

        String previewPath = "";
        String overlayPath = "";
        String caption = "";
        boolean isOffNet = false;

        // Both images are made invisible first, so a rebind with no path does not leave the
        // previous message's picture on screen.
        previewImage.setVisibility(View.INVISIBLE);
        overlayImage.setVisibility(View.INVISIBLE);
        int contentType = c.getInt(15);

        if (contentType == 1001) {
            caption = c.getString(6);

            final String links = c.getString(17);

            if (!TextUtils.isEmpty(links)) {
                // Returning false here comes after the sender text is set and both images are
                // hidden, but before the caption text is updated.
                if (MiscHelpers.MediaCursorHelper.hasMissingThumbnail(links)) {
                    return false;
                }

                final Pair<MediaObject, MediaObject> linkMediaPair = MiscHelpers.MediaCursorHelper.getLinkPair(links);

                final MediaObject mediaObject = linkMediaPair.first;
                final MediaObject offnetIcon = linkMediaPair.second;

                previewPath = mediaObject != null ? mediaObject.getLocalPath() : "";
                overlayPath = offnetIcon != null ? offnetIcon.getLocalPath() : "";

                // Off-net means no second media object was found while the caption is not empty.
                // It only tints the preview background and switches the scale type to
                // CENTER_INSIDE.
                isOffNet = offnetIcon == null && !TextUtils.isEmpty(caption);
            }
        } else if (contentType == 1004) {
            caption = c.getString(23);

            // When column 21 matches the MANGO_LIGHT type name the path is null, which
            // TextUtils.isEmpty treats as empty, so the preview container is hidden.
            if (c.getString(21).equals(ContentType.MANGO_LIGHT.getContentTypeName())) {
                previewPath = null;
            } else {
                final String preview = c.getString(19);
                // An empty preview string skips JSON parsing and gives an empty path, which also
                // hides the preview.
                final PreviewImageMedia imageMedia = TextUtils.isEmpty(preview) ? null : (PreviewImageMedia) PreviewImageMedia.fromJson(preview);
                previewPath = imageMedia != null ? imageMedia.getLocalPath() : "";
            }
        }

        previewImage.setBackgroundColor(isOffNet ? getResources().getColor(R.color.off_net_incoming_bg_color) : getResources().getColor(
                android.R.color.transparent));

        if (TextUtils.isEmpty(previewPath)) {
            previewContainer.setVisibility(View.GONE);
        } else {
            previewContainer.setVisibility(View.VISIBLE);

            // A missing caption is replaced by the picture caption string only when a preview is
            // shown; without a preview the text view gets the empty caption.
            if (TextUtils.isEmpty(caption)) {
                caption = getResources().getString(R.string.caption_text_pic);
            }

            final boolean overlayBackground = contentType == 1001 && isOffNet;

            previewImage.setScaleType(overlayBackground ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
            previewImage.setVisibility(View.VISIBLE);
            previewImage.setTag(null);
            CacheManager.getInstance()
                    .getCache(CacheManager.CacheSize.MEDIUM)
                    .load(SizedImageLoader.getLargeInstance(getContext()), previewPath, previewImage, android.R.color.transparent);
        }

        // Only the 1001 link branch sets overlayPath, so other types never load an overlay.
        if (!TextUtils.isEmpty(overlayPath)) {
            overlayImage.setVisibility(View.VISIBLE);
            overlayImage.setTag(null);
            CacheManager.getInstance()
                    .getCache(CacheManager.CacheSize.MEDIUM)
                    .load(SizedImageLoader.getLargeInstance(getContext()), overlayPath, overlayImage, android.R.color.transparent);
        }

        textView.setText(caption);

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_notification_close_icon:
                hide();
                break;
        }
    }
}
