/*
 * Overlay that shows a puller icon in a black or white variant, picked from how dark the content
 * behind it is, and passes every touch through. A layout change posts a refresh task unless
 * forceNoUpdate is set, and bitmap callbacks from content creation go to updateIcon. Visibility
 * has two layers: requestedVisibility records what callers ask for, while forceDisabled, set while
 * the font picker is displayed, forces GONE and restores the request once it is cleared. Each time
 * the view becomes visible, the icon container plays a slide-down animation.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.mango.fragments.creation.ContentCreationFragment;
import com.pop.messenger.R;
import com.alronex.hub.Handles;

import unnamed.MiscHelpers;
import unnamed.PullerAnimationListener;
import unnamed.PullerRefreshTask;

public class PullerView extends LinearLayout implements ContentCreationFragment.BitmapCallback {

    private View iconContainer;
    private TextView iconBlack;
    private TextView iconWhite;

    /**
     * One runnable is reused, so every layout change posts the same task.
     */
    private Runnable updateRunnable = new PullerRefreshTask(this);
    private boolean forceDisabled;
    private boolean wasShown;
    private boolean forceNoUpdate;
    private int requestedVisibility = View.VISIBLE;

    public PullerView(Context context) {
        super(context);
        initView(context);
    }

    public PullerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.puller_content_layout, this);

        iconContainer = findViewById(R.id.puller_icon_container);
        iconBlack = (TextView) findViewById(R.id.puller_icon_black);
        iconWhite = (TextView) findViewById(R.id.puller_icon_white);

        // The visibility from the inflated attributes is recorded so that clearing forceDisabled
        // can restore it.
        requestedVisibility = getVisibility();
    }

    public void setForceNoUpdate(boolean forceNoUpdate) {
        this.forceNoUpdate = forceNoUpdate;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // changed is true only when the bounds moved or resized, so plain re-layouts do not
        // refresh the icon.
        if (changed && !forceNoUpdate) {
            // post it to make sure the new measurement has been applied to the view before we act on it
            getHandler().post(updateRunnable);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The request is recorded even while the view is forced off. For example,
        // setVisibility(INVISIBLE) while disabled stays GONE, then becomes INVISIBLE after
        // setForceDisabled(false).
        requestedVisibility = visibility;
        if (forceDisabled) {
            super.setVisibility(View.GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, int width, boolean forceDefault) {
        updateIcon(bitmap, width, forceDefault);
    }

    @Handles("FontPickerDisplayed")
    public void onFontPickerVisibility(boolean displayed) {
        setForceDisabled(displayed);
    }

    public void setBlackIconActive(boolean black) {
        iconBlack.setVisibility(black ? VISIBLE : GONE);
        iconWhite.setVisibility(black ? GONE : VISIBLE);
    }

    public void updateIcon(Bitmap bmp, int rgb, boolean forceDefault) {
        // With forceDefault, only the rgb color is judged; without a bitmap, the view itself is
        // judged; otherwise, the area of bmp under the icon container is. A dark result shows the
        // black icon and hides the white one.
        final boolean isBlackActive = forceDefault ? MiscHelpers.BitmapColorAnalyzer.isColorDark(rgb)
                : (bmp == null ? MiscHelpers.BitmapColorAnalyzer.isViewDark(iconContainer)
                        : MiscHelpers.BitmapColorAnalyzer.isViewAreaDark(bmp, iconContainer));
        setBlackIconActive(isBlackActive);
    }

    /** This method is used in combination with the FontList to disable the puller in a temporary way */
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;

        if (forceDisabled) {
            // clearAnimation stops a slide-down that is still running before the view is hidden.
            clearAnimation(); // we stop the slide down effect in case it isn't over yet
            super.setVisibility(View.GONE);
        } else {
            // super.setVisibility is called directly so requestedVisibility is not overwritten.
            super.setVisibility(requestedVisibility);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // play the slide down animation on the icon whenever the view becomes visible
        if (View.VISIBLE == visibility) {
            Animation slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_up);
            slideDownAnimation.setAnimationListener(new PullerAnimationListener(this));
            iconContainer.startAnimation(slideDownAnimation);
        }
    }

    public void forceShow() {
        // requestedVisibility is left unchanged, so a later setForceDisabled(false) returns to the
        // last request instead of VISIBLE.
        forceDisabled = false;
        wasShown = true;
        super.setVisibility(View.VISIBLE);
    }

    /** We need to override onTouchEvent as we want to pass all touch events to the parent */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false consumes nothing, so the touch goes back to the parent and this view
        // gets no further events of that gesture.
        return false;
    }
}
