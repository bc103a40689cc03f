/*
 * Drives a banner that slides down into view and back up, and stays GONE until shown. Subclasses
 * supply the layout and may supply an auto-dismiss delay. The state moves CLOSED, OPENING, OPEN,
 * CLOSING and back to CLOSED, and it is set from the animation listener callbacks, not from show
 * or hide, so it follows what the animations actually started and ended. show and hide cancel the
 * running animation before starting the other one, and a callback given to showWithCallback runs
 * once the closing slide finishes.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.pop.messenger.R;

import unnamed.TeabagNotificationDismissTask;

public abstract class TeabagNotification extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {
    public enum NotificationState {
        OPEN, CLOSED, OPENING, CLOSING
    };

    private Animation openAnimation;

    private Animation closeAnimation;

    /**
     * A new banner starts CLOSED, which is also the only state that isActive reports as inactive.
     */
    private NotificationState state = NotificationState.CLOSED;

    /**
     * Holds the callback from the latest show; every show replaces it, so only the last one runs
     * when the close completes.
     */
    private Runnable endAction;

    public TeabagNotification(Context c) {
        this(c, null, 0);
        initNotification(c);
    }

    public TeabagNotification(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
        initNotification(c);
    }

    public TeabagNotification(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        initNotification(c);
    }
    /**
     * Called from the constructors. It adds the layout, hides the view and attaches this view as
     * the listener of both slide animations, so their start and end drive the state. The shown
     * subclasses override it and call super first, so the inflated children exist before their own
     * lookups.
     */
    protected void initNotification(Context context){
        LayoutInflater.from(context).inflate(getLayoutResId(), this);
        setVisibility(View.GONE);
        openAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_down_fast);
        closeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_up_fast);
        openAnimation.setAnimationListener(this);
        closeAnimation.setAnimationListener(this);
    }

    protected abstract int getLayoutResId();

    /**
     * Get the delay after which the view will hide itself. Return -1 to disable.
     */
    protected long getAutoDismissDelay() {
        return -1;
    }

    public boolean isActive() {
        return state != NotificationState.CLOSED;
    }

    public void show() {
        showWithCallback(null);
    }

    /**
     * From OPEN there is no case, so the open slide simply restarts. From CLOSED the view is made
     * visible first, because an animation on a GONE view is not drawn.
     */
    public void showWithCallback(Runnable endAction) {
        this.endAction = endAction;
        switch (state) {
            case OPENING: {
                openAnimation.cancel();
                openAnimation.reset();
                break;
            }

            case CLOSING: {
                closeAnimation.cancel();
                closeAnimation.reset();
                break;
            }

            case CLOSED: {
                setVisibility(View.VISIBLE);
                break;
            }
        }
        startAnimation(openAnimation);
    }

    /**
     * Only OPEN and OPENING start the close; in CLOSED or CLOSING a hide does nothing.
     */
    public void hide() {
        switch (state) {
            case OPEN: {
                startAnimation(closeAnimation);
                break;
            }
            case OPENING: {
                openAnimation.cancel();
                openAnimation.reset();
                startAnimation(closeAnimation);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // to be overriden
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == openAnimation) {
            state = NotificationState.OPENING;
        }
        if (animation == closeAnimation) {
            state = NotificationState.CLOSING;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == openAnimation) {
            state = NotificationState.OPEN;

            // With -1 nothing is posted. Any other value, such as 5000, posts a task built on this
            // view to run that many milliseconds after the open slide ends.
            long autoDismissDelay = getAutoDismissDelay();
            if (autoDismissDelay != -1) {
                postDelayed(new TeabagNotificationDismissTask(this), autoDismissDelay);
            }
        }
        // A close that a show has cut short ends after the open has started (cancel posts the end
        // when the animation was drawn), and is then left alone.
        if (animation == closeAnimation && getAnimation() != openAnimation) {
            state = NotificationState.CLOSED;
            setVisibility(View.GONE);

            if (endAction != null) {
                endAction.run();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
