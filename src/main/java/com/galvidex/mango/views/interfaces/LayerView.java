package com.galvidex.mango.views.interfaces;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.hubs.CProviderHub;

/**
 * Base view for a layer of content on the canvas.
 */
public abstract class LayerView extends RelativeLayout implements View.OnAttachStateChangeListener {

    /**
     * Subclasses read this in their own setSavedState override to restore their values.
     */
    protected Bundle savedState;
    private boolean attached;

    public LayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registering itself as its own attach listener keeps the attached flag in step with the
        // window attach state through the two callbacks below.
        addOnAttachStateChangeListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Hub registration lasts only while the view is in a window. Each register here must stay
        // paired with the unregister in onDetachedFromWindow.
        CProviderHub.HUB.register(this);
        CEventHub.HUB.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CProviderHub.HUB.unregister(this);
        CEventHub.HUB.unregister(this);
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        attached = true;
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        attached = false;
    }

    /**
     * @return true if this layer is attached to a window, false otherwise;
     */
    public boolean isAttached() {
        return attached;
    }

    /**
     * Set serializable bundle from which we can restore layer state;
     */
    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    /**
     * Handle input from touch events in implementation specific way.<br/>
     *
     * @param event MotionEvent
     * @return true if event was consumed, false otherwise;
     */
    public abstract boolean handleTouch(MotionEvent event);

    /**
     * Indicates is this layer totally covers and paints over entire background canvas
     */
    public abstract boolean isFullCanvas();

    /**
     * Clear layer state.
     */
    public abstract void clear(boolean animate);

    /**
     * Check is Layer empty (doesn't carry data!)
     */
    public abstract boolean isEmpty();
}
