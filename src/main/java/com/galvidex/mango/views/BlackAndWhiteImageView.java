package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.MiscHelpers;

/**
 * An icon drawn in one of two versions, chosen by what lies behind it: the light icon over a dark
 * background, the dark icon over a light one. The background is sampled once the view is attached
 * and laid out, and again on each call to {@link #updateIcon()}.
 */
public abstract class BlackAndWhiteImageView extends ImageView {

    private final Runnable iconUpdater = new Runnable() {
        @Override
        public void run() {
            updateIcon();
        }
    };

    public BlackAndWhiteImageView(Context context) {
        super(context);
        setImageResource(getDarkIconRes());
    }

    public BlackAndWhiteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(getDarkIconRes());
    }

    public BlackAndWhiteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setImageResource(getDarkIconRes());
    }

    protected abstract int getLightIconRes();

    protected abstract int getDarkIconRes();

    public void updateIcon() {
        // A view that is not laid out yet has no area to sample.
        if (getWidth() > 0 && getHeight() > 0) {
            setImageResource(MiscHelpers.BitmapColorAnalyzer.isViewDark(this) ? getLightIconRes() : getDarkIconRes());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(iconUpdater);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(iconUpdater);
        super.onDetachedFromWindow();
    }
}
