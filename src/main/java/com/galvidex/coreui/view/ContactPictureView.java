/*
 * Circular contact avatar built from a background shape, a text label and a photo image stacked
 * inside one layout. Styled attributes supply the background drawable, the text size in pixels and
 * the text color. Callers show initials with setText and start an asynchronous photo load with
 * setIcon; when the photo view reports that it has loaded, the background and text are hidden.
 * setImage shows a fixed drawable instead, and subclasses can change where photos come from by
 * overriding getImageLoader.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.BitmapSource;
import unnamed.CacheManager;
import unnamed.ContactPhotoLoader;

public class ContactPictureView extends RelativeLayout implements ReactiveImageView.ImageLoadedListener {

    protected ImageView backgroundView;
    protected TextView textView;
    protected ReactiveImageView pictureView;

    public ContactPictureView(Context context) {
        this(context, null, 0);
    }

    public ContactPictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * inflateViews must run before applyAttributes, because the attributes are applied to the
     * inflated children. Recycling in finally releases the TypedArray even if applying throws.
     */
    public ContactPictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateViews(context);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ContactPictureView);
        try {
            applyAttributes(attributes);
        } finally {
            attributes.recycle();
        }
    }

    private void applyAttributes(TypedArray attributes) {
        // Missing attributes fall back to resource 0 for the background, 0 px text size and a red
        // text color.
        backgroundView.setBackgroundResource(attributes.getResourceId(R.styleable.ContactPictureView_cpBackground, 0));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.getDimension(R.styleable.ContactPictureView_cpTextSize, 0));
        textView.setTextColor(attributes.getColor(R.styleable.ContactPictureView_cpTextColor, Color.RED));
    }

    private void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.contact_picture, this);
        backgroundView = (ImageView) findViewById(R.id.iv_background);
        textView = (TextView) findViewById(R.id.tv_text);
        pictureView = (ReactiveImageView) findViewById(R.id.iv_picture);
        pictureView.setImageLoadedListener(this);
    }

    @Override
    public void onImageLoaded() {
        backgroundView.setVisibility(INVISIBLE);
        textView.setVisibility(GONE);
    }

    /**
     * Brings the placeholder back even after onImageLoaded has hidden it; the photo view's current
     * image is not cleared here.
     */
    public void setText(String text) {
        backgroundView.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
        textView.setText(text);
    }

    /**
     * A null or empty address only clears the bitmap and starts no load. Otherwise the old
     * drawable is cleared first, so the previous contact's photo does not show while the new one
     * loads.
     */
    public void setIcon(final String normalizedAddress) {
        if (!TextUtils.isEmpty(normalizedAddress)) {
            pictureView.setImageDrawable(null);
            pictureView.setTag(null);
            CacheManager.getInstance()
                    .getCache(CacheManager.CacheSize.SMALL)
                    .load(getImageLoader(), normalizedAddress, pictureView, android.R.color.transparent);
        } else {
            pictureView.setImageBitmap(null);
        }
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    protected BitmapSource getImageLoader() {
        return ContactPhotoLoader.getInstance();
    }

    /**
     * The drawable becomes the picture view's background rather than its image, so any loaded
     * image is drawn on top of it.
     */
    public void setImage(int drawableId) {
        backgroundView.setVisibility(INVISIBLE);
        textView.setVisibility(GONE);
        pictureView.setBackgroundResource(drawableId);
    }

}
