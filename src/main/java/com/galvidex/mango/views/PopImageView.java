package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.galvidex.coreui.view.ReactiveImageView;
import com.pop.messenger.R;

import unnamed.RoundedDrawable;

/**
 * A custom {@link ReactiveImageView} which draws its bitmap through a {@link RoundedDrawable} using the pop corner radius.
 */
public class PopImageView extends ReactiveImageView {

    /**
     * Constructs a {@link PopImageView} with the specified parameters.
     *
     * @param context      Context
     * @param attrs        Set of Attributes
     * @param defStyleAttr Default Style
     */
    public PopImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructs a {@link PopImageView} with the specified parameters.
     *
     * @param context Context
     * @param attrs   Set of Attributes
     */
    public PopImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructs a {@link PopImageView} with the specified parameters.
     *
     * @param context Context
     */
    public PopImageView(final Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        // The parent's bitmap field gets the raw bitmap, because setImageDrawable only receives
        // the rounded wrapper. The radius is read from resources in pixels on every call.
        super.bitmap = bm;
        setImageDrawable(new RoundedDrawable(bm, getContext().getResources().getDimension(R.dimen.pop_corner_radius)));
        // The listener is optional and is told only after the rounded drawable is set.
        if(null != imageLoadedListener) {
            imageLoadedListener.onImageLoaded();
        }
    }
}
