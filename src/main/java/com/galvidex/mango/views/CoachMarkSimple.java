package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.alronex.hub.Handles;

import unnamed.CoachMarkAttachListener;
import unnamed.CoachMarkHideTask;
import unnamed.CoachMarkShowTask;

/**
 * The hint shown over an empty canvas. It fades out once media is put on the canvas and comes back
 * when the canvas is reset; it listens to the event hub while attached.
 */
public class CoachMarkSimple extends TextView {

    private static final long FADE_DURATION = 300L;

    public CoachMarkSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnAttachStateChangeListener(new CoachMarkAttachListener(this));
    }

    @Handles("MediaChangedOnCanvas")
    public void onMediaChangedOnCanvas() {
        post(new CoachMarkHideTask(this));
    }

    @Handles("ResetTextString")
    public void onCanvasReset() {
        post(new CoachMarkShowTask(this));
    }

    public static void show(CoachMarkSimple coachMark) {
        if (coachMark.getVisibility() != VISIBLE) {
            coachMark.setVisibility(VISIBLE);
            coachMark.startAnimation(fade(0f, 1f, null));
        }
    }

    /** Fades the mark out; {@code listener} (may be null) hears the end of the fade. */
    public static void hide(CoachMarkSimple coachMark, Animation.AnimationListener listener) {
        if (coachMark.getVisibility() == VISIBLE) {
            coachMark.setVisibility(INVISIBLE);
            coachMark.startAnimation(fade(1f, 0f, listener));
        }
    }

    private static Animation fade(float from, float to, Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(FADE_DURATION);
        animation.setAnimationListener(listener);
        return animation;
    }
}
