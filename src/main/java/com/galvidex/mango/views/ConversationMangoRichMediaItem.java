/*
 * Renders a rich media message, such as an image or video, inside the shared bubble frame.
 * inflateContent adds an image, an overlay image, a progress bar and a play icon, and routes the
 * bubble's clicks to this view. setValues sizes the container from the parsed item's ratio, and
 * shows the play icon when the create-time flag is set or the cursor has a description. If the
 * preview file named in column 19 exists locally, it loads that file through the image cache and
 * hides the progress bar. Otherwise it shows the progress bar and draws a placeholder bitmap from
 * the title and subtitle. Clicks go to a RichBubbleItemClickListener, and a long click also shows
 * the selection overlay.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.app.MangoApplication;
import com.pop.messenger.R;

import java.util.logging.Level;

import org.json.JSONException;

import unnamed.ArgbBitmapCache;
import unnamed.AppLogger;
import unnamed.AppletInfo;
import unnamed.BitmapSource;
import unnamed.CacheManager;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.MangoImageItem;
import unnamed.MangoVideoContent;
import unnamed.MediaObject;
import unnamed.MediaObjectDownloadManager;
import unnamed.MiscHelpers;
import unnamed.PreviewImageMedia;
import unnamed.UnsentMessageListener;
import unnamed.SizedImageLoader;

/**
 * Conversation bubble showing a rich media preview.
 */
public class ConversationMangoRichMediaItem extends ConversationMangoBubbleItem
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Shows either the loaded preview or the generated placeholder.
     */
    private PopImageView image;
    private ImageView overlayImage;
    private ProgressBar downloadProgress;
    /**
     * Recomputed on each bind from whether the cursor row has a description.
     */
    private boolean musicVideo;
    private ImageView playIcon;

    /**
     * Creates a new instance.
     * @param context the context.
     * @param r the resend callback.
     * @param provider the group members provider.
     * @param hasThumbnail when set to true, the bubble shows the play icon
     * @return the new instance.
     */
    public static ConversationMangoRichMediaItem create(Context context,
                                                        UnsentMessageListener r,
                                                        GroupMembersProvider provider,
                                                        boolean hasThumbnail) {
        // The video flag is fixed here for the view's lifetime, because setValues never resets it.
        ConversationMangoRichMediaItem c = new ConversationMangoRichMediaItem(context);
        c.setResendListener(r);
        c.setGroupMembersProvider(provider);
        c.setHasVideo(hasThumbnail);
        return c;
    }

    public ConversationMangoRichMediaItem(Context context) {
        super(context);
    }

    /**
     * onClick and onLongClick call this listener directly, so it must be set before the bubble can
     * be tapped.
     */
    public void setRichBubbleItemClickListener(RichBubbleItemClickListener listener) {

        this.clickListener = listener;
    }

    public void showSelectionOverlay() {
        selectionOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    protected void inflateContent(ViewGroup container) {
        super.inflateContent(container);
        inflate(getContext(), R.layout.rich_light_text_item_layout, container);
        image = (PopImageView) findViewById(R.id.conversation_image);
        overlayImage = (ImageView) findViewById(R.id.overlay_image);

        downloadProgress = (ProgressBar) findViewById(R.id.pb_downloading);
        playIcon = (ImageView) findViewById(R.id.music_video_play_icon);

        // The listeners sit on the whole bubble container, not on the image alone.
        bubbleContainer.setOnClickListener(this);
        bubbleContainer.setOnLongClickListener(this);
    }

    /**
     * Will display the play icon on the bubble.
     * @param hasThumbnail true to show the play icon.
     */
    public void setHasVideo(boolean hasThumbnail) {
        this.hasVideo = hasThumbnail;
    }

    /**
     * Binds the message at the cursor's position.
     * @param cursor the message cursor.
     * @param direction whether the conversation is a group chat.
     */
    @Override
    @SuppressWarnings("unused")
    public void setValues(final Cursor cursor, boolean direction) {
        super.setValues(cursor, direction);

        // read the data from the cursor
        AppletInfo item = (AppletInfo) UIHelper.MessageCursorHelper.parseRichMedia(cursor);

        // Prepare and resize view
        double ratio = 1.61803400516510; // golden ratio by default
        if (item != null) {
            ratio = (double)item.getIndex() / (double)item.getPosition();
        }
        sizeView(bubbleContainer, ratio);

        // sets video overlay and icon
        musicVideo = MiscHelpers.MangoMessageCursorHelper.hasDescription(cursor);
        // Either the create-time flag or the cursor description shows the play icon.
        if (hasVideo || musicVideo) {
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
        }

        // preview data
        String previewJson = cursor.getString(19);
        // An empty column 19 means there is no preview, which leads to the placeholder path.
        PreviewImageMedia thumbnail = TextUtils.isEmpty(previewJson) ? null : (PreviewImageMedia) PreviewImageMedia.fromJson(previewJson);
        Checks.require(DebugFlags.enabled && (thumbnail != null), "Mango should rely on preview url");

        // A preview is used only if its file already exists on disk. Otherwise the progress bar
        // stays visible.
        if (thumbnail != null && MediaObjectDownloadManager.fileExists(thumbnail.getLocalPath())) {
            // if we have a thumbnail, we immediately show it and make the progress bar go away
            bindPreview(thumbnail);
            downloadProgress.setVisibility(View.GONE);
        } else {
            downloadProgress.setVisibility(View.VISIBLE);
            try {
                // A parse failure is logged, and the bubble keeps the progress bar.
                generatePlaceholder(cursor);
            } catch (JSONException e) {
                AppLogger.getLogger().log(Level.SEVERE, e);
            }

        }
    }

    private RichBubbleItemClickListener clickListener;

    @Override
    public void onClick(View v) {
        clickListener.onItemClick();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click is delivered after it. The overlay
        // stays until hideRichMediaOverlays hides it.
        clickListener.onItemLongClick();
        showSelectionOverlay();
        return true;
    }

    public interface RichBubbleItemClickListener {
        public void onItemClick();
        public void onItemLongClick();
    }

    private boolean hasVideo;

    /**
     * Shows the preview image of the given media.
     * @param media the media file
     */
    private void bindPreview(final MediaObject media) {
        bindPreviewImage(media, false);
    }

    /**
     * Loads the preview image into the bubble.
     *
     * @param forced   on true the bitmap is loaded and set synchronously
     */
    @SuppressWarnings("SameParameterValue")
    private void bindPreviewImage(final MediaObject media, final boolean forced) {
        loadImage(image, media, forced);
    }

    /**
     * Does nothing for an empty local path. The overlay image uses the ARGB cache, and other
     * images use a loader sized to the screen's short side and canvas height. A forced load sets
     * the bitmap synchronously. Otherwise the tag is cleared and the large cache loads the image
     * asynchronously, with a transparent placeholder.
     */
    private void loadImage(final ImageView imgView, final MediaObject media, boolean forced) {
        String url = media.getLocalPath();
        if (!TextUtils.isEmpty(url)) {
            BitmapSource src;
            if(imgView.equals(overlayImage)) {
                src = ArgbBitmapCache.getInstance();
            } else {
                int width = UIHelper.ScreenUtil.getShortSide();
                src = SizedImageLoader.getInstance(width, MangoApplication.getInstance().getScreenConfig().canvasHeight);
            }

            if (forced) {
                imgView.setImageBitmap(src.loadByName(url));
            } else {
                imgView.setTag(null);
                CacheManager.getInstance().getCache(CacheManager.CacheSize.LARGE).load(src, url, imgView, android.R.color.transparent);
            }
        }
    }

    /**
     * The width is the screen's short side. The height is the width divided by the ratio for
     * images (for example 1080 / 1.5 = 720), the preview height for videos and 0 for other types.
     * The bitmap is drawn with the title and subtitle in light gray and black.
     */
    private void generatePlaceholder(Cursor c) throws JSONException {
        int width = UIHelper.ScreenUtil.getShortSide();
        int height;

        AppletInfo item = (AppletInfo) UIHelper.MessageCursorHelper.parseRichMedia(c);

        Checks.require(DebugFlags.enabled && (item != null), "message cannot be parsed for generating placeholder image!");

        // A null item leaves the image unchanged.
        if(item != null) {
            String title = item.getTitle();
            String subtitle = item.getSubtitle();

            switch (item.getMediaType()) {
                case MANGO_IMAGE:
                    MangoImageItem imageItem = (MangoImageItem) item;
                    height = (int) Math.round(width / imageItem.getRatio());
                    break;

                case MANGO_VIDEO:
                    MangoVideoContent videoItem = (MangoVideoContent) item;
                    height = videoItem.getPreviewImageHeight();
                    break;

                default:
                    height = 0;
                    Checks.require(DebugFlags.enabled, "unknown messageType: " + item.getMediaType());
            }

            Bitmap placeholderBitmap = MiscHelpers.TextBitmapRenderer.renderTextBitmap(width, height, title, subtitle, Color.HSVToColor(new float[]{0f, 0f, 0.8f }), Color.BLACK);

            image.setImageBitmap(placeholderBitmap);
        }
    }

    @Override
    public void sizeView(View view, double ratio) {
        // The image is redrawn after the container gets its new size.
        super.sizeView(view, ratio);
        image.invalidate();
    }
}
