/*
 * Renders one group row: the group name, a circle labeled with a "+N" member count, a photo loaded
 * from a URL that hides the circle when it arrives, an optional underline and a click-capturing
 * overlay. bindGroup resets the circle and label to visible on every bind, so a recycled row shows
 * the placeholder until its own photo loads.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.CacheManager;
import unnamed.ContactPhotoLoader;

public class GroupItemView extends RelativeLayout implements ReactiveImageView.ImageLoadedListener {
    private TextView nameView;
    private ReactiveImageView pictureView;
    private TextView photoTextView;
    private ImageView backgroundView;
    private View clickOverlay;
    private View underline;

    public GroupItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupItemView(Context context) {
        this(context, null);
    }

    public GroupItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(getLayoutResId(), this);
        nameView = (TextView) findViewById(R.id.tv_group_name);
        pictureView = (ReactiveImageView) findViewById(R.id.iv_group_picture);
        underline = findViewById(R.id.item_underline);
        pictureView.setImageLoadedListener(this);
        photoTextView = (TextView) findViewById(R.id.tv_group_photo_text);
        backgroundView = (ImageView) findViewById(R.id.iv_background);
        clickOverlay = findViewById(R.id.click_overlay);
        // In Android, passing null still marks the overlay clickable. While the overlay is visible
        // it therefore consumes taps meant for the row beneath it without running any handler.
        clickOverlay.setOnClickListener(null);
    }

    protected int getLayoutResId() {
        return R.layout.new_message_group_item;
    }

    @Override
    public void onImageLoaded() {
        // The null check lets a subclass layout without a background view skip hiding the
        // placeholder.
        if (backgroundView != null) {
            backgroundView.setVisibility(INVISIBLE);
            photoTextView.setVisibility(GONE);
        }
    }

    public void bindGroup(String groupName, int memberCount, String photoUrl, boolean underLineVisibility) {
        underline.setVisibility(underLineVisibility ? View.VISIBLE : View.GONE);
        backgroundView.setVisibility(VISIBLE);
        photoTextView.setVisibility(VISIBLE);
        nameView.setText(groupName);
        // The label counts members other than one. For example, memberCount 5 gives "+4".
        String number = "+" + (memberCount - 1);
        photoTextView.setText(number);

        // With an empty or null photo URL no load starts, and the circle and count label set above
        // stay visible.
        if (!TextUtils.isEmpty(photoUrl)) {
            pictureView.setTag(null);

            CacheManager.getInstance()
                    .getCache(CacheManager.CacheSize.SMALL)
                    .load(ContactPhotoLoader.getDatabaseInstance(), photoUrl, pictureView, android.R.color.transparent);
        }
    }

    /**
     * Shows or removes the tap-absorbing overlay; GONE also frees its layout space.
     */
    public void setClickCaptureOverlayVisible(boolean visible) {
        clickOverlay.setVisibility(visible ? VISIBLE : GONE);
    }
}
