/*
 * Pager that can also be dragged vertically off screen. dispatchTouchEvent watches each gesture: a
 * move that is mostly vertical and longer than the distance threshold locks the gesture into a
 * vertical flick that drives flickProgress, while other moves go to normal paging. On release, a
 * fast vertical fling animates the pager out in its direction; otherwise snapFlick sends it out if
 * it is past half its height, or back to rest. flickProgress sets translation and fade, and
 * reaching ±1 tells the listener the flick ended.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.pop.messenger.R;

import unnamed.AnimationHelper;
import unnamed.FlickOutPagerHideTask;
import unnamed.FlickOutPagerShowTask;

public class FlickOutPager extends ViewPager {

  /**
   * Target values of flickProgress for leaving the screen upward (-1) and downward (1).
   */
  private static final int FLICK_DIRECTION_UP = -1;
  private static final int FLICK_DIRECTION_DONW = 1;
  /**
   * Duration in ms of a full 0-to-1 flick, and of each show and hide animation step.
   */
  private static final int FLICK_ANIMATION_MAX_DURATION = 300;
  /**
   * Static, so all instances share these, and each init overwrites them from resources.
   */
  private static int distanceThreshold;
  private static int velocityThreshold;
  private float startX;
  private float startY;
  private GestureDetector gestureDetector;
  private FlickUpListener listener;
  private float flickProgress;
  private ObjectAnimator animator;
  private boolean verticalFlick;
  private boolean horizontalMotion;
  private boolean multiTouch;

  public FlickOutPager(Context context) {
    super(context);
    init(context);
  }

  public FlickOutPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    distanceThreshold = (int) getResources().getDimension(R.dimen.flick_up_motion_distance_threshold);
    velocityThreshold = (int) getResources().getDimension(R.dimen.flick_up_motion_velocity_threshold);
    gestureDetector = new GestureDetector(context, new FlingListener());
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The gesture detector sees every event first so FlingListener can start a fling animation.
    // Its return value is the starting result, which later branches may replace.
    boolean consumed = gestureDetector.onTouchEvent(ev);

    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // A new touch stops any running flick animation and leaves the pager at its current
        // progress.
        cancelAnimation();

        startX = ev.getRawX();
        startY = ev.getRawY();
        consumed = super.dispatchTouchEvent(ev);
        break;

      case MotionEvent.ACTION_MOVE:
        int dx = (int) (ev.getRawX() - startX);
        int dy = (int) (ev.getRawY() - startY);

        // Once horizontalMotion is set, the gesture cannot become vertical, and once verticalFlick
        // is set it stays vertical until release. For example, dx 10 and dy 80 with a threshold of
        // 40 starts a vertical flick.
        if (!horizontalMotion && (verticalFlick || Math.abs(dx) < Math.abs(dy) && Math.abs(dy) > distanceThreshold)) {
          // Progress is dy as a fraction of the pager height, so dragging 300px down on a 600px
          // pager gives 0.5.
          setFlickProgress((float) dy / (float) getHeight());
          verticalFlick = true;
          consumed = true;
        } else {
          // Recomputed on every non-vertical move, so the horizontal lock holds only while the
          // horizontal offset stays beyond the threshold.
          horizontalMotion = Math.abs(dx) > distanceThreshold;
          // After a finger has lifted, an event whose pointer ids are not all below the pointer
          // count is kept from the pager and reported as not handled.
          if (multiTouch && !allPointersValid(ev)) {
            return false;
          }
          multiTouch = false;
          consumed = super.dispatchTouchEvent(ev);
        }
        break;

      case MotionEvent.ACTION_POINTER_UP:
        // Records that one finger of a multi-finger gesture left, so the following move and up
        // events are checked with allPointersValid.
        multiTouch = true;
        break;

      case MotionEvent.ACTION_UP:
        if (multiTouch && !allPointersValid(ev)) {
          return false;
        }
        multiTouch = false;

        // The pager always receives the up event so it can finish its own drag, even when the
        // flick result is the one returned.
        boolean superTouch = super.dispatchTouchEvent(ev);
        // consumed here is the gesture detector's result, so if onFling already started an
        // animation this is skipped. Otherwise, for example, a progress of 0.6 snaps down and out,
        // and -0.3 snaps back to 0.
        if (!consumed && (verticalFlick || flickProgress != 0)) {
          snapFlick(Math.abs(flickProgress) > 0.5f, flickProgress > 0);
        } else {
          consumed = superTouch;
        }

        verticalFlick = false;
        horizontalMotion = false;
        break;
    }
    return consumed;
  }

  private boolean allPointersValid(MotionEvent ev) {
    // Valid only when every pointer id is less than the number of pointers. Ids 0 and 1 with two
    // pointers pass; id 2 with two pointers fails.
    for (int i = 0; i <= ev.getPointerCount() - 1; i++) {
      if (ev.getPointerId(i) >= ev.getPointerCount()) {
        return false;
      }
    }
    return true;
  }

  public void setVisibleAnimated(boolean visible, boolean animated) {
    // Clears any flick offset and fade before showing or hiding.
    setFlickProgress(0);

    if (animated) {
      if (visible) {
        // The show task is attached to the start of the chain, and the hide task below to its end,
        // after the fade-out finishes.
        AnimationHelper.newAnimationChain()
          // start up slide
         .slideIn(this, FLICK_ANIMATION_MAX_DURATION)
          // fade in
         .fadeIn(this, FLICK_ANIMATION_MAX_DURATION)
          // attach show task to animation chain
         .addOnStart(new FlickOutPagerShowTask(this))
          // start anim chain
         .start();
      } else {
        AnimationHelper.newAnimationChain()
          // start down slide out
         .slideOut(this, FLICK_ANIMATION_MAX_DURATION)
          // animate fade out
         .fadeOut(this, FLICK_ANIMATION_MAX_DURATION)
          // attach hide view task to animation chain
         .addOnEnd(new FlickOutPagerHideTask(this))
          // start animation chain
         .start();
      }
    } else {
      setVisibility(visible ? VISIBLE : GONE);
    }
  }

  /**
   * Also the setter that the ObjectAnimator calls through the "flickProgress" property name, so it
   * must stay a public method taking one float.
   */
  public void setFlickProgress(float progress) {
    flickProgress = progress;
    // For example, progress 0.5 on a 600px pager moves it 300px down at half opacity.
    setTranslationY(getHeight() * progress);
    setAlpha(1 - Math.abs(progress));

    // Exactly ±1 is reached at the end of an out animation; settling back at 0 sends no end
    // notification.
    if (Math.abs(progress) == 1) {
      notifyFlickEnd();
    }
  }

  private void cancelAnimation() {
    if (animator != null && animator.isRunning()) {
      animator.cancel();
    }
  }

  private void snapFlick(boolean flickOut, boolean down) {
    animateFlick(flickOut, down, 0);
  }

  private void animateFlick(boolean flickOut, boolean down, float velocity) {
    notifyFlickStart();
    cancelAnimation();

    float to = flickOut ? down ? FLICK_DIRECTION_DONW : FLICK_DIRECTION_UP : 0;
    // Duration scales with the remaining distance: going from 0.6 to 1 gives 0.4 × 300 = 120 ms.
    // The velocity-based time is the distance in px over px/s, for example 0.4 × 600 × 1000 / 2000
    // = 120 ms, and the shorter of the two is used.
    long pxBased = (long) (Math.abs(flickProgress - to) * FLICK_ANIMATION_MAX_DURATION);
    long velocityBased = velocity != 0 ? (long) (Math.abs(to - flickProgress) * getHeight() * 1000 / Math.abs(velocity)) : Long.MAX_VALUE;
    animator = ObjectAnimator.ofFloat(this, "flickProgress", flickProgress, to);
    animator.setDuration(Math.min(pxBased, velocityBased));
    animator.start();
  }

  public void setOnFlickUpListener(FlickUpListener listener) {
    this.listener = listener;
  }

  private void notifyFlickStart() {
    if (listener != null) {
      listener.onFlickStart();
    }
  }

  private void notifyFlickEnd() {
    if (listener != null) {
      listener.onFlickEnd();
    }
  }

  class FlingListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // Only flings made during a vertical flick and faster than velocityThreshold count. The
      // direction comes from the finger's total vertical movement, not from the sign of the
      // velocity.
      if (verticalFlick && Math.abs(velocityY) > velocityThreshold) {
        animateFlick(true, (e2.getRawY() - e1.getRawY()) > 0, velocityY);
        return true;
      }

      return false;
    }
  }

  /**
   * onFlickStart fires before each snap or fling animation, and onFlickEnd fires when progress
   * reaches ±1.
   */
  public interface FlickUpListener {
    public void onFlickStart();

    public void onFlickEnd();
  }
}
