/*
 * A layout that owns all touch handling for a compose area with four states: collapsed, keyboard
 * mode showing a primary view and a collapsed bar, full pop mode showing a separate view, and a
 * transitional state while dragging between keyboard and full pop. Every touch first drives the
 * state machine through dispatchTouchForState and a fling detector, and is then forwarded by hand
 * to the children that belong to the resulting state. The position is held in transitionValue,
 * from 0 for keyboard mode to 1 for full pop; setTransitionValue derives the state from it and
 * translates, fades and scales the children. setContainers must run before any touch or
 * transition, since those paths dereference the four views.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.hubs.CProviderHub;
import com.pop.messenger.R;
import com.alronex.hub.Provides;

import unnamed.AbstractRequest;
import unnamed.EventBus;
import unnamed.KeyboardManager;
import unnamed.KeyboardStateDecider;
import unnamed.RequestCallback;

public class ComposeTouchInterceptor extends RelativeLayout implements KeyboardManager.StateChangeListener, RequestCallback
{
    private View primaryView;
    private View fullPopView;
    private View expandingView;
    private View collapsedView;

    /**
     * 0 puts the children at rest in keyboard mode and 1 in full pop; any value in between means
     * TRANSITIONING.
     */
    private float transitionValue = 0.0f;
    /**
     * Raw screen Y where the current gesture started, or 0 when a down outside the drag zone
     * should not start a transition.
     */
    private float dragStartY;
    /**
     * Transition value captured when a drag begins; dragTransition moves relative to it.
     */
    private float startTransition;
    /**
     * True when the drag started on the collapsed bar or the puller, in which case the content
     * follows the finger's absolute position.
     */
    private boolean dragging;

    private final GestureDetector gestureDetector;

    public enum State
    {
        COLLAPSED, WITH_KB, TRANSITIONING, FULL_POP
    }

    private State state = State.COLLAPSED;

    /**
     * Applied to 1 - transitionValue to fade the bars, giving 1 - (1 - x)^3: alpha stays near 1
     * early in a drag and drops fast near full pop.
     */
    private static final Interpolator interpolator = new DecelerateInterpolator(1.5f);

    /**
     * Upward travel in pixels that a move must exceed before a keyboard-mode drag becomes a
     * transition.
     */
    private final int switchThreshold;
    /**
     * Downward travel in pixels that separates a short release, which shows the keyboard, from a
     * drag that collapses it.
     */
    private final int dragDownThreshold;
    /**
     * Height of the band at the top of the screen where a down in full pop mode grabs the view.
     */
    private final int pullerHeight;

    private ObjectAnimator animator;
    private BlockListener blockListener;
    private StateChangeListener stateListener;

    private Rect visibleRect = new Rect();

    private ListView listView;

    public ComposeTouchInterceptor(Context context)
    {
        this(context, null);
    }

    public ComposeTouchInterceptor(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public ComposeTouchInterceptor(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        final Resources resources = context.getResources();
        switchThreshold = (int) resources.getDimension(R.dimen.lighter_text_switch_threshold);
        dragDownThreshold = (int) resources.getDimension(R.dimen.lighter_text_drag_down_threshold);
        pullerHeight = (int) resources.getDimension(R.dimen.lighter_text_puller_height);
        gestureDetector = new GestureDetector(context, new FlingListener());
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Listens for message code 11810, which onRequestCompleted handles; onDetachedFromWindow
        // undoes all three registrations.
        EventBus.getInstance().register(11810, this);
        CProviderHub.HUB.register(this);
        KeyboardManager.getInstance().addStateListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister(this, true);
        CProviderHub.HUB.unregister(this);
        KeyboardManager.getInstance().removeStateListener(this);
    }

    @Provides("FullPopMode")
    public boolean isInFullPopMode()
    {
        return state == State.FULL_POP;
    }

    public void showFullPop()
    {
        setState(State.FULL_POP);
        // setState runs first so listeners see the change; setTransitionValue then derives the
        // same state and fires nothing more.
        setTransitionValue(1.0f);
    }

    public void showWithKb()
    {
        setState(State.WITH_KB);
        setTransitionValue(0.0f);
    }

    @Override
    public void onRequestCompleted(AbstractRequest request, Message message)
    {
        switch (message.what)
        {
            case 11810:
            {
                // In full pop mode the message is ignored and the keyboard collapse setting is
                // left alone.
                if (!isInFullPopMode())
                {
                    KeyboardStateDecider.getInstance().setKeyboardCollapsed(false);
                }
                break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // A block listener can veto only the down of a gesture; later events of that gesture still
        // drive the state machine.
        boolean overrideTouch = event.getAction() == MotionEvent.ACTION_DOWN && blockListener != null && blockListener.shouldBlock(event);

        if (!overrideTouch)
        {
            dispatchTouchForState(event, state);
            gestureDetector.onTouchEvent(event);
        }
        // Children are chosen by the state after handling, so a move that just started a
        // transition already sends cancels to them.
        if (state == State.COLLAPSED || state == State.WITH_KB)
        {
            primaryView.dispatchTouchEvent(event);
            MotionEvent collapsedEvent = MotionEvent.obtain(event);
            // The collapsed bar gets a copy shifted by its top, so the coordinates are relative to
            // the bar; the primary view gets the original unchanged.
            collapsedEvent.offsetLocation(0, -collapsedView.getTop());
            collapsedView.dispatchTouchEvent(collapsedEvent);
            collapsedEvent.recycle();
        }
        if (state == State.FULL_POP)
        {
            fullPopView.dispatchTouchEvent(event);
        }
        if (state == State.TRANSITIONING)
        {
            // Children get a cancel while the containers are being dragged
            MotionEvent transitioningEvent = MotionEvent.obtain(event);
            transitioningEvent.setAction(MotionEvent.ACTION_CANCEL);
            primaryView.dispatchTouchEvent(transitioningEvent);
            collapsedView.dispatchTouchEvent(transitioningEvent);
            fullPopView.dispatchTouchEvent(transitioningEvent);
            transitioningEvent.recycle();
        }

        // Returning true claims every gesture for this layout, even a blocked one.
        return true;
    }

    public void setContainers(View primaryView, View fullPopView, View expandingView, View collapsedView)
    {
        this.primaryView = primaryView;
        this.fullPopView = fullPopView;
        this.expandingView = expandingView;
        this.collapsedView = collapsedView;
        // Reapplies the current value so the new views get the matching visibility, alpha and
        // translation.
        setTransitionValue(transitionValue);
    }

    private void handleMoveEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // A down inside a bottom band as tall as the collapsed bar starts a bar drag; raw
                // screen Y is compared against this view's height.
                dragging = event.getRawY() > getHeight() - collapsedView.getHeight();
                if (dragging || isListAtBottom())
                {
                    dragStartY = event.getRawY();
                }
                else
                {
                    // A zero start makes dragStartY - rawY negative on moves, so the switch test
                    // below cannot fire for this gesture.
                    dragStartY = 0;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                // A bar drag released with less than dragDownThreshold of downward travel, while
                // the list is at its end, shows the keyboard again.
                if (dragging && isListAtBottom() && (event.getRawY() - dragStartY) < dragDownThreshold)
                {
                    KeyboardStateDecider.getInstance().setKeyboardCollapsed(false);
                }
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Moving up more than switchThreshold, on a bar drag or with the list at its end,
                // enters TRANSITIONING and starts following the finger at once.
                if (dragStartY - event.getRawY() > switchThreshold && (dragging || isListAtBottom()))
                {
                    startTransition = transitionValue;
                    setState(State.TRANSITIONING);
                    dragTransition(event);
                }
                boolean lighterTextScrollable = CProviderHub.HUB.obtain(Boolean.class, "LighterTextScrollable", false);
                // Dragging the bar down past the threshold collapses the keyboard, unless the
                // provider hub reports LighterTextScrollable, which defaults to false.
                if (dragging && isListAtBottom() && (event.getRawY() - dragStartY) > dragDownThreshold && !lighterTextScrollable)
                {
                    KeyboardStateDecider.getInstance().setKeyboardCollapsed(true);
                }
                break;
            }
        }
    }

    private void handleTransitionEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // A down during a transition, such as one mid-animation, restarts relative
                // dragging from the current value; with no break, the down also falls through to
                // dragTransition.
                dragStartY = event.getRawY();
                dragging = false;
                startTransition = transitionValue;
            }
            case MotionEvent.ACTION_MOVE:
            {
                dragTransition(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                // On release the value settles at the nearer end: 0.4 rounds to 0, and 0.5 or more
                // rounds to 1.
                animateTo(Math.round(transitionValue));
                break;
            }
        }
    }

    private boolean isListAtBottom()
    {
        // Looked up once from the primary view and cached; the primary view must contain a
        // ListView with id android.R.id.list that has an adapter.
        if (listView == null)
        {
            listView = (ListView) primaryView.findViewById(android.R.id.list);
        }
        // noinspection ConstantConditions
        if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1)
        {
            // The list counts as at its end when the adapter's last item is the last visible one
            // and the last child's visible rect reaches its full height, so none of it is clipped
            // at the bottom.
            final View bottomChild = listView.getChildAt(listView.getChildCount() - 1);
            if (bottomChild != null)
            {
                bottomChild.getLocalVisibleRect(visibleRect);
                return (visibleRect.bottom == bottomChild.getHeight());
            }
        }
        return false;
    }

    private void dragTransition(MotionEvent event)
    {
        // A drag takes over from any running settle animation.
        if (animator != null && animator.isRunning())
        {
            animator.cancel();
        }
        float moveAmount;
        if (dragging)
        {
            // Absolute mode uses the finger's raw Y as a fraction of the canvas height: with
            // height 1000, a finger at 300 gives 0.3 and therefore a value of 0.7.
            moveAmount = event.getRawY();
            moveAmount /= MangoApplication.getInstance().getScreenConfig().canvasHeight;
        }
        else
        {
            // Relative mode uses the start value's position plus the finger's travel: with height
            // 1000, start 0, dragStartY 900 and the finger at 700, this is (1000 - 900 + 700) /
            // 1000 = 0.8, giving a value of 0.2.
            moveAmount = MangoApplication.getInstance().getScreenConfig().canvasHeight * (1.0f - startTransition) - dragStartY + event.getRawY();
            moveAmount /= MangoApplication.getInstance().getScreenConfig().canvasHeight;
        }
        if (moveAmount > 1.0f)
        {
            moveAmount = 1.0f;
        }
        if (moveAmount < 0.0f)
        {
            moveAmount = 0.0f;
        }
        // Clamped to 0..1 and then inverted, so moving up raises the value toward full pop.
        moveAmount = 1.0f - moveAmount;
        setTransitionValue(moveAmount);
    }

    private void handleDownInPuller(MotionEvent event)
    {
        if (event.getRawY() < pullerHeight && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // The value jumps straight to the finger, and startTransition captures that new value:
            // with height 1000, a down at raw Y 30 gives 0.97.
            dragging = true;
            dragTransition(event);
            startTransition = transitionValue;
            setState(State.TRANSITIONING);
        }
    }

    private void animateTo(float destination)
    {
        animateTransition(destination, 0.0f);
    }

    private void animateTransition(float destination, float velocity)
    {
        if (animator != null && animator.isRunning())
        {
            animator.cancel();
        }
        // Duration is 400 ms for the full range, so settling from 0.3 to 0 takes 120 ms.
        long animationDuration = (long) (Math.abs(destination - transitionValue) * 400);
        long animationCap = Long.MAX_VALUE;
        if (velocity != 0.0f)
        {
            float distance = Math.abs(destination - transitionValue);
            // A fling caps the duration at the time the finger's speed needs to cover the
            // distance: 0.5 of a 1000 pixel height at 2500 px/s gives 200 ms.
            animationCap = (long) (distance * MangoApplication.getInstance().getScreenConfig().canvasHeight * 1000.0f / Math.abs(velocity));
        }
        // The animator calls setTransitionValue through the property name transitionValue by
        // reflection, so the setter's name must match it.
        animator = ObjectAnimator.ofFloat(this, "transitionValue", transitionValue, destination);
        animator.setDuration(Math.min(animationDuration, animationCap));
        animator.start();
    }

    class FlingListener extends GestureDetector.SimpleOnGestureListener
    {
        private FlingListener()
        {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (state == State.TRANSITIONING)
            {
                // A downward fling (positive Y velocity) settles at 0; any other direction,
                // including zero, settles at full pop.
                float destination = Math.signum(velocityY) == 1.0f ? 0.0f : 1.0f;
                ComposeTouchInterceptor.this.animateTransition(destination, velocityY);
                return true;
            }
            return false;
        }
    }

    public void setTransitionValue(float value)
    {
        // Only exact 0 and 1 leave TRANSITIONING; the clamping in dragTransition and the end
        // values of the settle animation produce them.
        if (value == 1.0f)
        {
            setState(State.FULL_POP);
        }
        if (value == 0.0f)
        {
            setState(State.WITH_KB);
        }
        if (value < 1.0f && value > 0.0f)
        {
            setState(State.TRANSITIONING);
        }

        transitionValue = value;

        // In full pop both bars are hidden. Otherwise they show and fade only mid-transition: at
        // value 0.5 the alpha is 1 - 0.5^3 = 0.875.
        expandingView.setVisibility(state == State.FULL_POP ? View.INVISIBLE : View.VISIBLE);
        collapsedView.setVisibility(state == State.FULL_POP ? View.INVISIBLE : View.VISIBLE);
        expandingView.setAlpha(state == State.TRANSITIONING ? interpolator.getInterpolation(1.0f - transitionValue) : 1.0f);
        collapsedView.setAlpha(state == State.TRANSITIONING ? interpolator.getInterpolation(1.0f - transitionValue) : 1.0f);

        switch (state)
        {
            case FULL_POP:
            case TRANSITIONING:
            {
                // With canvas height 1000, bar height 100 and value 0.5, the primary view moves up
                // 450, both bars move up 225, and the expanding view scales to 550 / 100 = 5.5
                // times its height.
                float totalTranslation = (MangoApplication.getInstance().getScreenConfig().canvasHeight - collapsedView.getHeight()) * transitionValue;
                float expandedHeight = totalTranslation + collapsedView.getHeight();
                primaryView.setTranslationY(-totalTranslation);
                expandingView.setTranslationY(-totalTranslation / 2);
                collapsedView.setTranslationY(-totalTranslation / 2);
                expandingView.setScaleY(expandedHeight / (float) collapsedView.getHeight());
                break;
            }
            case WITH_KB:
            {
                // COLLAPSED has no case, so entering it through keyboard events leaves the
                // translations as they were.
                primaryView.setTranslationY(0);
                expandingView.setTranslationY(0);
                collapsedView.setTranslationY(0);
                expandingView.setScaleY(1.0f);
                break;
            }
        }

    }

    private void dispatchTouchForState(MotionEvent event, State state)
    {
        // COLLAPSED skips the state machine, though dispatchTouchEvent still forwards the touches
        // to the children.
        switch (state)
        {
            case WITH_KB:
                handleMoveEvent(event);
                break;
            case TRANSITIONING:
                handleTransitionEvent(event);
                break;
            case FULL_POP:
                handleDownInPuller(event);
                break;
            case COLLAPSED:
                break;
        }
    }

    private void setState(State state)
    {
        State oldState = this.state;
        this.state = state;
        if (oldState != state)
        {
            // Each real change hides the font color picker through the event hub and then tells
            // the listener; setting the same state again does nothing.
            CEventHub.HUB.dispatch(Boolean.valueOf(false), "ShowFontColorPicker");
            if (stateListener != null)
            {
                stateListener.onStateChanged(oldState, state);
            }
        }
    }

    public void setBlockListener(BlockListener blockListener)
    {
        this.blockListener = blockListener;
    }

    public void setStateChangeListener(StateChangeListener stateChangeListener)
    {
        this.stateListener = stateChangeListener;
    }


    @Override
    public void onStateChanged(KeyboardManager.KeyboardState keyBoardState, boolean customKeyboardActive)
    {
        if (!isInFullPopMode())
        {
            // Full pop mode is kept whatever the keyboard does; from any other state,
            // TRANSITIONING included, this picks WITH_KB or COLLAPSED.
            setState(keyBoardState == KeyboardManager.KeyboardState.SOFT_KEYBOARD_UP ? State.WITH_KB : State.COLLAPSED);
        }
    }

    public interface StateChangeListener
    {
        public void onStateChanged(State oldState, State newState);
    }

    public interface BlockListener
    {

        /**
         * Returning true for a down keeps this layout's own gesture handling out of it, while the
         * children still receive it.
         */
        public boolean shouldBlock(MotionEvent event);
    }
}
