/*
 * Abstract base for overlays in the conversation input area. The constructor inflates the layout
 * that a subclass names in getLayoutResId and then calls initViews. Both hooks run inside the
 * superclass constructor, so subclass field initializers have not run yet when they are called.
 */
package com.galvidex.coreui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class ConversationInputOverlayView extends RelativeLayout {

    public ConversationInputOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConversationInputOverlayView(Context context) {
        this(context, null);
    }


    public ConversationInputOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(getLayoutResId(), this);
        initViews();
    }

    protected abstract void initViews();
    protected abstract int getLayoutResId();

}
