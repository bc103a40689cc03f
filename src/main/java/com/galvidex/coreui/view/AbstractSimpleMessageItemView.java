package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import unnamed.AppLogger;
import unnamed.CacheManager;
import unnamed.MessageClickListener;
import unnamed.ScaledBitmapLoader;
import unnamed.TextMessage;

/**
 * A conversation item view that can also show an attached picture.
 */
public abstract class AbstractSimpleMessageItemView extends
        AbstractConversationItemView implements View.OnClickListener, View.OnLongClickListener {

    /** The progress bar shown when the attached images are downloading. */
    private ProgressBar pictureProgress;

    /** The layout of the attached image. */
    protected RelativeLayout pictureLayout;

    /** The attached image. */
    protected ImageView pictureView;

    /** The item click listener used to process item clicks. */
    private MessageClickListener itemClickListener;

    /** The url of the picture attachment. */
    private String pictureUrl;

    /**
     * Default constructor for
     * {@link AbstractSimpleMessageItemView}.
     */
    public AbstractSimpleMessageItemView(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new abstract conversation item view.
     *
     * @param context
     *            the context
     * @param attrs
     *            the xml initialization attributes
     */
    public AbstractSimpleMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Every subclass layout must contain picture_layout, because listeners are set on it
        // without a null check.
        pictureLayout = (RelativeLayout) findViewById(R.id.picture_layout);
        pictureView = (ImageView) findViewById(R.id.picture_attachement);
        pictureProgress = (ProgressBar) findViewById(R.id.picture_progress);

        pictureLayout.setOnClickListener(this);
        pictureLayout.setOnLongClickListener(this);
    }

    /**
     * We never show pressed state, so overriding this to prevent changes on
     * item pressing.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
    }

    @Override
    public void bind(long messageId, String text, long date, TextMessage message,
            int unreadTextMessageCount, String contactName, boolean showTimeStamp,
            boolean isNewMessage, int messageType) {
        super.bind(messageId, text, date, message, unreadTextMessageCount, contactName,
                showTimeStamp, isNewMessage, messageType);

        if (message == null) {
            pictureLayout.setVisibility(View.GONE);
        } else {
            // The click listeners receive the local path, which may be empty while the picture is
            // still downloading.
            pictureUrl = message.getLocalPath();

            pictureLayout.setVisibility(View.VISIBLE);
            // Without a local path, a progress bar is shown in place of the image.
            if (TextUtils.isEmpty(message.getLocalPath())) {
                pictureProgress.setVisibility(View.VISIBLE);
                pictureView.setVisibility(View.GONE);

                AppLogger.getInstance().info(
                        "The message has remote url but not a local url. The remote url is: "
                                + message.getUrl());
            } else {
                pictureView.setVisibility(View.VISIBLE);
                pictureProgress.setVisibility(View.GONE);

                AppLogger.getInstance().info("The message has a local url. Displaying the image now");
                pictureView.setTag(null);

                CacheManager.getInstance().getCache(CacheManager.CacheSize.MEDIUM)
                        .load(ScaledBitmapLoader.getConversationGif(context), message.getLocalPath(),
                                pictureView, R.drawable.background_bubble_image);
            }
        }
    }

    /**
     * Sets the message item click listener.
     *
     * @param itemClickListener
     *            the message item click listener.
     */
    public void setItemClickListener(MessageClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.picture_layout) {
            // itemClickListener must be set before the picture can be clicked.
            itemClickListener.onImageClicked(messageId, pictureUrl);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Picture long clicks are handled here. Any other view goes to the superclass, which
        // handles the text.
        if (view.getId() == R.id.picture_layout) {
            itemLongClickListener.onPictureLongClicked(messageId, pictureUrl);
            return true;
        }
        return super.onLongClick(view);
    }
}
