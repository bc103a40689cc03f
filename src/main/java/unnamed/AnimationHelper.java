/*
 * Builds and runs property animations on Android views. An AnimationChain collects animators into
 * one AnimatorSet that plays them together, and can start it after a delay posted to a main-looper
 * handler. It runs registered callbacks on start and end, and any chains added with chainWith
 * start at the same moment as their owner. Height animations rewrite the layout height on each
 * frame and remember the view's first height in a view tag, so later collapse and expand calls
 * reuse it instead of the current, possibly zero, height. The Runnable factories supply show and
 * hide actions for a chain's start or end.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.pop.messenger.R;

import java.util.ArrayList;
import java.util.List;

public class AnimationHelper {

    public static AnimationChain newAnimationChain() {
        return new AnimationChain();
    }

    public static Runnable createHider(View view) {
        return new HideViewRunnable(view);
    }

    public static Runnable createShower(View view) {
        return new ShowViewRunnable(view);
    }

    /**
     * Prefers the height stored in the tag, then the current height, then a measured one; e.g. a
     * GONE view of height 0 is made VISIBLE, measured unconstrained and set back to GONE.
     */
    private static int getOriginalHeight(View v) {
        Integer heightHolder = (Integer) v.getTag(R.id.original_view_height_tag_key);
        if (null == heightHolder) {
            heightHolder = v.getHeight();
        }

        // measure the view when it has not been laid out yet
        if (heightHolder == 0) {
            int visibility = v.getVisibility();
            v.setVisibility(View.VISIBLE);
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            heightHolder = v.getMeasuredHeight();
            v.setVisibility(visibility);
        }

        return heightHolder;
    }

    private static void setAnimatedHeight(View view, int height) {
        // The tag is written only before the first height change, so it keeps the height from
        // before the animation rather than a frame value.
        if (null == view.getTag(R.id.original_view_height_tag_key)) {
            view.setTag(R.id.original_view_height_tag_key, getOriginalHeight(view));
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.requestLayout();
    }

    /**
     * The chain listens to its own set and also serves as the set's interpolator, which lets it
     * run update actions on every frame before delegating to the custom interpolator.
     */
    public static class AnimationChain implements Animator.AnimatorListener, Interpolator {

        AnimatorSet animatorSet = new AnimatorSet();
        private final Handler handler;
        private TimeInterpolator customInterpolator;

        private List<Runnable> startActions = new ArrayList<Runnable>();
        private List<Runnable> updateActions = new ArrayList<Runnable>();
        private List<Runnable> endActions = new ArrayList<Runnable>();
        /**
         * Chains listed here start together with this one; nextChain instead starts from
         * onAnimationEnd when it is set.
         */
        private List<AnimationChain> chained = new ArrayList<AnimationChain>();
        private long delay;
        private Runnable delayedStarter;
        private AnimatorSet.Builder builder;
        private AnimationChain nextChain;

        public AnimationChain() {
            super();
            animatorSet.addListener(this);
            animatorSet.setInterpolator(this);
            // Bound to the main looper, so delayed starts are posted to the UI thread whatever
            // thread calls start.
            handler = new Handler(Looper.getMainLooper());
        }

        public AnimationChain chainWith(AnimationChain other) {
            chained.add(other);
            return this;
        }

        @Override
        public float getInterpolation(float value) {

            // The set passes this interpolator to each child animator, so update actions run once
            // for every child on every frame.
            runUpdateActions();

            return customInterpolator == null ? value : customInterpolator.getInterpolation(value);
        }

        private AnimationChain addToSet(Animator animation) {
            // The first animator anchors play() and each later one is added with with(), so all
            // animators of a chain start together.
            if (builder == null) {
                builder = animatorSet.play(animation);
            } else {
                builder.with(animation);
            }
            return this;
        }

        public AnimationChain slideIn(View v, long duration) {
            // Moves the view from one full height below its resting place up to zero translation;
            // slideOut runs the reverse.
            addToSet(ObjectAnimator.ofFloat(v, "translationY", getOriginalHeight(v), 0).setDuration(duration));
            return this;
        }

        public AnimationChain slideOut(View v, long duration) {
            addToSet(ObjectAnimator.ofFloat(v, "translationY", 0, getOriginalHeight(v)).setDuration(duration));
            return this;
        }

        public AnimationChain collapse(View v, long duration) {
            // Animates the layout height from the remembered height to 0 through
            // HeightUpdateListener; expand runs from 0 to that height.
            ValueAnimator collapseAnimation = ValueAnimator.ofInt(getOriginalHeight(v), 0).setDuration(duration);
            collapseAnimation.addUpdateListener(new HeightUpdateListener(v));
            addToSet(collapseAnimation);
            return this;
        }

        public AnimationChain expand(View v, long duration) {
            ValueAnimator expandAnimation = ValueAnimator.ofInt(0, getOriginalHeight(v)).setDuration(duration);
            expandAnimation.addUpdateListener(new HeightUpdateListener(v));
            addToSet(expandAnimation);
            return this;
        }

        public AnimationChain zoomIn(View v, long duration) {
            // Scales both axes from a tenth of the size to full size, as two animators in the same
            // set.
            addToSet(ObjectAnimator.ofFloat(v, "scaleX", 0.1f, 1).setDuration(duration)).
                    addToSet(ObjectAnimator.ofFloat(v, "scaleY", 0.1f, 1).setDuration(duration));
            return this;
        }

        public AnimationChain zoomOut(View v, long duration) {
            addToSet(ObjectAnimator.ofFloat(v, "scaleX", 1, 0.1f).setDuration(duration)).
                    addToSet(ObjectAnimator.ofFloat(v, "scaleY", 1, 0.1f).setDuration(duration));
            return this;
        }

        public AnimationChain fadeIn(View v, long duration) {
            addToSet(ObjectAnimator.ofFloat(v, "alpha", 0, 1).setDuration(duration));
            return this;
        }

        public AnimationChain fadeOut(View v, long duration) {
            addToSet(ObjectAnimator.ofFloat(v, "alpha", 1, 0).setDuration(duration));
            return this;
        }

        public AnimationChain addOnStart(Runnable runnable) {
            // Adding the same Runnable instance twice is ignored, so a shared hider or shower runs
            // once per event.
            if (!startActions.contains(runnable)) {
                startActions.add(runnable);
            }
            return this;
        }

        public AnimationChain setDelay(long time) {
            this.delay = time;
            return this;
        }

        public AnimationChain addOnEnd(Runnable runnable) {
            if (!endActions.contains(runnable)) {
                endActions.add(runnable);
            }
            return this;
        }

        public AnimationChain setInterpolator(TimeInterpolator i) {
            this.customInterpolator = i;
            return this;
        }

        public void start() {

            // A zero delay starts the set at once; otherwise the single lazily built starter is
            // posted, which cancel can remove. Chained chains start right away in both cases and
            // apply their own delays.
            if (delay == 0) {
                animatorSet.start();
            }else{
                handler.postDelayed(getDelayedStarter(), delay);
            }

            for (AnimationChain animationChain : chained) {
                animationChain.start();
            }
        }

        public void cancel() {
            // Removing the pending starter first keeps a delayed chain from starting after it was
            // canceled.
            handler.removeCallbacks(delayedStarter);
            animatorSet.cancel();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            for (Runnable startAction : startActions) {
                startAction.run();
            }
        }

        public void runUpdateActions() {
            for (Runnable updateAction : updateActions) {
                updateAction.run();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // AnimatorSet also calls onAnimationEnd after a cancel, so the next chain and the end
            // actions run then too; the next chain starts before the end actions.
            if (nextChain != null){
                nextChain.start();
            }
            for (Runnable endAction : endActions) {
                endAction.run();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        public Runnable getDelayedStarter() {
            // Created once and reused, so start and cancel refer to the same Runnable.
            if (delayedStarter == null) {
                delayedStarter = new StartChainRunnable(this);
            }
            return delayedStarter;
        }
    }

    static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private View targetView;

        private HeightUpdateListener(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Each frame's integer value becomes the view's layout height.
            AnimationHelper.setAnimatedHeight(targetView, (Integer) valueAnimator.getAnimatedValue());
        }
    }

    /**
     * Linear up to bouncePoint = 1 - duration, then oscillates around 1 with periodCount periods over the
     * tail. Example: duration 0.4 and periodCount 2 give bouncePoint 0.6 and period 0.2. Input 0.3 gives
     * 0.5; input 0.65 gives delta 0.05, sin(π/2) = 1, result 1 + amplitude.
     */
    public static class ElasticInterpolator implements TimeInterpolator {

        private float damping;
        private float amplitude;
        private float period;
        private float bouncePoint;

        public ElasticInterpolator(float duration, float amplitude, float damping, int periodCount) {
            this.bouncePoint = 1 - duration;
            this.amplitude = amplitude;
            this.damping = damping;
            // A periodCount of 0 makes the period infinite, so the sine term is 0 and every input
            // past bouncePoint returns exactly 1.
            this.period = (duration / (float) periodCount);
        }


        @Override
        public float getInterpolation(float input) {
            if (input < bouncePoint) {
                return input / bouncePoint;
            } else {
                double delta = input - bouncePoint;
                // numOfPeriods counts whole periods past bouncePoint, and each divides the
                // amplitude by numOfPeriods * damping + 1; with damping 1 the peaks are amplitude,
                // amplitude/2, amplitude/3.
                int numOfPeriods = (int) (delta / period);
                double sin = Math.sin(2 * (delta - period * numOfPeriods) * Math.PI / period);
                double alpha = amplitude * sin / ((float) numOfPeriods * damping + 1);
                return (float) (1 + alpha);
            }
        }
    }
}
