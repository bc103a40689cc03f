/*
 * Binds one conversation row that can hold text, an image, an overlay image, or a mix of these,
 * into a bubble. setValues reads the message text from cursor column 6 and a media descriptor from
 * column 17. The descriptor is split into an image link and an overlay media object, and their
 * local paths are loaded through the large image cache. Which of the three child views is shown
 * depends on which of the two paths and the text are present. When only the text view is visible,
 * the bubble container is resized to the text's measured size, and tapping the text toggles
 * expansion.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.app.MangoApplication;
import com.pop.messenger.R;

import unnamed.AppLogger;
import unnamed.BitmapSource;
import unnamed.CacheManager;
import unnamed.FontManager2;
import android.text.method.LinkMovementMethod;
import unnamed.MediaObject;
import unnamed.MiscHelpers;
import unnamed.ReactiveImageListener;
import unnamed.UnsentMessageListener;
import unnamed.ScreenConfig;
import unnamed.SizedImageLoader;

public class ConversationSmtpLightTextItem extends ConversationMangoBubbleItem
        implements View.OnClickListener
{
    private LightPTextView lightTextView;
    private PopImageView image;
    private PopImageView overlayImage;
    /**
     * Handler bound to the main looper; it is only exposed through the static accessor below.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static accessors give other code access to the item's private handler and image view.
     */
    public static Handler getItemHandler(final ConversationSmtpLightTextItem item)
    {
        return item.handler;
    }

    public static PopImageView getItemImage(final ConversationSmtpLightTextItem item)
    {
        return item.image;
    }

    /**
     * Factory that builds an item and wires its resend listener and group member provider before
     * it is returned.
     */
    public static ConversationSmtpLightTextItem create(final Context context, final UnsentMessageListener reSender,
                                                       final AbstractConversationItem.GroupMembersProvider groupMems)
    {
        ConversationSmtpLightTextItem item = new ConversationSmtpLightTextItem(context);
        item.setResendListener(reSender);
        item.setGroupMembersProvider(groupMems);
        return item;
    }

    public ConversationSmtpLightTextItem(final Context context)
    {
        super(context);
    }

    @Override
    protected void inflateContent(final ViewGroup contentView)
    {
        super.inflateContent(contentView);
        inflate(getContext(), R.layout.smtp_light_text_item_layout, contentView);
        lightTextView = (LightPTextView) findViewById(R.id.light_text_message);
        lightTextView.setOnClickListener(ConversationSmtpLightTextItem.this);
        // LinkMovementMethod makes links inside the text tappable.
        lightTextView.setMovementMethod(LinkMovementMethod.getInstance());
        FontManager2.FontType fontType = FontManager2.FontType.SOURCE_SANS_PRO;
        lightTextView.setTypeface(FontManager2.getInstance().getTypeface(fontType));
        // The text size comes from the chosen font type and is given in scaled pixels, so it
        // follows the user's font scale.
        lightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontType.getFontSize());

        // Caps the text view width so the measurement in setValues cannot grow past the helper's
        // limit.
        MiscHelpers.TextViewSizer.setMaxWidthForViews(getContext(), lightTextView);

        overlayImage = (PopImageView) findViewById(R.id.conversation_image_overlay);
        image = (PopImageView) findViewById(R.id.conversation_image);
        // Load results for the main image are reported to this item through a
        // ReactiveImageListener.
        image.setImageLoadedListener(new ReactiveImageListener(ConversationSmtpLightTextItem.this));
    }

    @Override
    public void setValues(Cursor c, boolean isOutgoing)
    {
        super.setValues(c, isOutgoing);

        String text = c.getString(6);
        boolean textEmpty = TextUtils.isEmpty(text);
        String localImagePath = "";
        String localImageOverlayPath = "";
        // Set only when there is media, no overlay object and non-empty text; this tints the text
        // background and suppresses the main image.
        boolean offNetInboundWithText = false;

        String dbString = c.getString(17);
        if (!TextUtils.isEmpty(dbString))
        {
            // While a thumbnail is still downloading, both images and the text view are hidden
            // and binding stops here.
            if (MiscHelpers.MediaCursorHelper.hasMissingThumbnail(dbString))
            {
                AppLogger.getLogger().warning("ConversationSmtpLightTextItem: need to wait for media objects to get downloaded");
                image.setVisibility(View.GONE);
                overlayImage.setVisibility(View.GONE);
                lightTextView.setVisibility(View.GONE);
                // This early return also leaves the background color and the bubble size exactly
                // as they were before this bind.
                return;
            }

            Pair<MediaObject, MediaObject> pair = MiscHelpers.MediaCursorHelper.getLinkPair(dbString);
            MediaObject imageLinkMO = pair.first;
            MediaObject overlayMO = pair.second;

            localImagePath = imageLinkMO != null ? imageLinkMO.getLocalPath() : "";
            localImageOverlayPath = overlayMO != null ? overlayMO.getLocalPath() : "";

            // Example: text "hi" with a descriptor that has an image link but no overlay gives
            // true. In that case the text is shown on the off-net color and the image stays
            // hidden.
            offNetInboundWithText = (overlayMO == null && !textEmpty);
        }

        // With no descriptor at all both paths stay "" and this flag stays false, so the
        // background is transparent and only the text, if any, shows.
        int bgColor = offNetInboundWithText ?
                getResources().getColor(R.color.off_net_incoming_bg_color) :
                getResources().getColor(android.R.color.transparent);

        lightTextView.setViewBackgroundColor(bgColor);

        boolean imagePathEmpty = TextUtils.isEmpty(localImagePath);
        boolean imageOverlayPathEmpty = TextUtils.isEmpty(localImageOverlayPath);

        AppLogger.getLogger().info("ConversationSmtpLightTextItem: localImagePath = " + localImagePath
                + ", localImageOverlayPath = " + localImageOverlayPath
                + ", text = " + text
                + ", offNetInboundWithText = " + offNetInboundWithText);

        int shortSide = UIHelper.ScreenUtil.getShortSide();
        ScreenConfig config = MangoApplication.getInstance().getScreenConfig();
        // Images are decoded at most at screen short side by canvas height, the same bounds for
        // both the image and the overlay.
        BitmapSource imageLinkBitmapSource = SizedImageLoader.getInstance(shortSide, config.canvasHeight);

        // The main image shows only when it has a local path and the message is not off-net
        // inbound text.
        if (!imagePathEmpty && !offNetInboundWithText)
        {
            AppLogger.getLogger().info("ConversationSmtpLightTextItem: setting image");

            image.setVisibility(View.VISIBLE);
            image.setTag(null);
            CacheManager
                    .getInstance()
                    .getCache(CacheManager.CacheSize.LARGE)
                    .load(imageLinkBitmapSource, localImagePath, image, android.R.color.transparent);
        }
        else
        {
            AppLogger.getLogger().info("ConversationSmtpLightTextItem: localImagePath empty or offNet inbound with text");
            image.setVisibility(View.GONE);
        }

        // The overlay is independent of the text flag; any non-empty overlay path shows it.
        if (!imageOverlayPathEmpty)
        {
            AppLogger.getLogger().info("ConversationSmtpLightTextItem: setting overlay image");

            overlayImage.setVisibility(View.VISIBLE);
            overlayImage.setTag(null);
            CacheManager
                    .getInstance()
                    .getCache(CacheManager.CacheSize.LARGE)
                    .load(imageLinkBitmapSource, localImageOverlayPath, overlayImage, android.R.color.transparent);
        }
        else
        {
            overlayImage.setVisibility(View.GONE);
        }

        // Text shows only when there is no overlay, so an overlay always hides the text view.
        if (!textEmpty && imageOverlayPathEmpty)
        {
            AppLogger.getLogger().info("ConversationSmtpLightTextItem: setting text ");

            lightTextView.setText(text);
            lightTextView.setVisibility(View.VISIBLE);
            // MeasureSpec.UNSPECIFIED as a spec means unspecified mode with size 0, so the text
            // reports its natural size, bounded by the max width set earlier.
            lightTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            ViewGroup.LayoutParams layoutParams = bubbleContainer.getLayoutParams();

            // The bubble container is resized to exactly the text's measured size.
            layoutParams.width = lightTextView.getMeasuredWidth();
            layoutParams.height = lightTextView.getMeasuredHeight();
            bubbleContainer.setLayoutParams(layoutParams);
        }
        else
        {
            lightTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v)
    {
        toggleExpansion();
    }

}
