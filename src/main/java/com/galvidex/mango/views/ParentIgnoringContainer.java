package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.ParentIgnoringLayoutTask;

/**
 * A custom {@link android.widget.RelativeLayout} which posts its layout requests instead of passing them on directly
 * once it has been measured and matches its parent in both dimensions.
 */
public class ParentIgnoringContainer extends RelativeLayout {

    /**
     * Constructs a {@link ParentIgnoringContainer} with the specified parameters
     *
     * @param context  Context
     * @param attrs    Set of Attributes
     * @param defStyle Default Style
     */
    public ParentIgnoringContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructs a {@link ParentIgnoringContainer} with the specified parameters
     *
     * @param context Context
     * @param attrs   Set of Attributes
     */
    public ParentIgnoringContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs a {@link ParentIgnoringContainer} with the specified parameters
     *
     * @param context Context
     */
    public ParentIgnoringContainer(final Context context) {
        this(context, null, 0);
    }

    @Override
    public void requestLayout() {
        // Once measured and MATCH_PARENT in both dimensions, the request is posted as a
        // ParentIgnoringLayoutTask instead of going up the hierarchy now.
        if (isMatchParent()) {
            post(new ParentIgnoringLayoutTask(this));
        } else {
            super.requestLayout();
        }
    }

    private boolean isMatchParent() {
        // The measured-size checks come first, so layout params are not read before the first
        // measure. Until then, requests pass straight to super.
        return getMeasuredHeight() > 0 && getMeasuredWidth() > 0
                && getLayoutParams().width == RelativeLayout.LayoutParams.MATCH_PARENT
                && getLayoutParams().height == RelativeLayout.LayoutParams.MATCH_PARENT;
    }
}
