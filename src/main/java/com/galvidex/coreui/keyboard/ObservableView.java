package com.galvidex.coreui.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;

/**
    A {@link View} that observes the state of the soft keyboard.
 <pre>
    This view will report the following keyboard states:
        UNKNOWN - until first measurement.
        VISIBLE
        NOT_VISIBLE

    The high to low threshold varies between phones and tablets.
 </pre>
 *
 */
public class ObservableView extends View {

    /**
     * The view's top position on screen.
     */
    private static int windowTop;

    /**
     * The screen's keyboard height.
     */
    private static int keyboardHeight;

    /**
     * The previous height of the keyboard.
     */
    private static int previousKeyboardHeight;

    /**
     * The space below the view while the keyboard is hidden; subtracted from the keyboard height.
     */
    private static int hiddenKeyboardSpace = -1;

    /**
     * The contant value of the visible keyboard state, as it applies to this class.
     */
    public static final int STATE_KEYBOARD_VISIBLE = 1;

    /**
     * The contant value of the hidden keyboard state, as it applies to this class.
     */
    public static final int STATE_KEYBOARD_HIDDEN = 2;

    /**
     * Percentages used to identified keyboard states for phones and tablets.
     */
    private static final int TABLET_THRESHOLD = 20;

    /**
     * The default threshold for phones.
     */
    private static final int PHONE_THRESHOLD = 30;

    /**
     * The percent to use for this view.
     */
    private byte thresholdPercent;

    /**
     * Identify current keyboard state.
     */
    private int keyboardState;

    /**
     * The listeners used to signal the keyboard state change.
     */
    private List<KeyboardStateListener> stateListeners;

    /**
     * The listeners used to signal the keyboard height change.
     */
    private List<KeyboardHeightListener> heightListeners;

    /**
     * If true, keyboard updates are skipped while the view is not at the top of the screen.
     */
    private boolean forceFullScreen;

    /**
     * The observable state listener definition.
     *
     */
    public interface KeyboardStateListener {
        /**
         * The {@link ObservableView} delegate method that will be notified of state changes.
         *
         * @param visible
         *          Whether the keyboard is visible or not.
         */
        void onKeyboardStateChanged(boolean visible);
    }

    /**
     * The observable height listener definition.
     *
     */
    public interface KeyboardHeightListener {
        /**
         * The {@link ObservableView} delegate method that will be notified when the keyboard
         * height changes.
         *
         */
        void onHeightChanged();
    }

    /**
     * ObservableView constructor.
     * @param context the application context.
     */
    public ObservableView(Context context) {
        // State 0 matches neither constant, so the first measured pass always differs from it and
        // notifies the state listeners.
        super(context);
        keyboardState = 0;
        stateListeners = new ArrayList<KeyboardStateListener>();
        heightListeners = new ArrayList<KeyboardHeightListener>();

        updateThresholdPercent();
    }

    /**
     * ObservableView constructor.
     * @param context the application context.
     * @param attrs the attributes.
     */
    public ObservableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyboardState = 0;
        stateListeners = new ArrayList<KeyboardStateListener>();
        heightListeners = new ArrayList<KeyboardHeightListener>();

        updateThresholdPercent();
    }

    /**
     * ObservableView constructor.
     * @param context the application context.
     * @param attrs the attributes.
     * @param defStyle the definition style.
     */
    public ObservableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        keyboardState = 0;
        stateListeners = new ArrayList<KeyboardStateListener>();
        heightListeners = new ArrayList<KeyboardHeightListener>();

        updateThresholdPercent();
    }

    /**
     * Gets the current height of the available screen keyboard, in pixels.
     *
     * @return the height of the keyboard.
     */
    public int getKeyboardHeight() {
        // keyboardHeight is static, so this returns the last value computed by any ObservableView
        // instance.
        return keyboardHeight;
    }

    /**
     * Checks if the current keyboard is visible or not.
     *
     * @return {@code true} if the keyboard is visible, {@code false} if otherwise.
     */
    public boolean isKeyboardVisible() {
        return keyboardState == STATE_KEYBOARD_VISIBLE;
    }

    /**
     * Updates the threshold value. A threshold value is computed based on how many percents the available screen height decreased with, in order to
     * determine that the keyboard is visible on the screen.
     */
    public void updateThresholdPercent() {
        // Large and xlarge screens use 20%, all others 30%. For example, a 30% threshold on a 1920
        // px screen needs the content to shrink by at least 576 px.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                thresholdPercent = TABLET_THRESHOLD;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                thresholdPercent = TABLET_THRESHOLD;
                break;
            default:
                thresholdPercent = PHONE_THRESHOLD;
                break;
        }
    }

    /**
     * Adds a new state listener.
     *
     * @param listener
     *          The listener to add.
     */
    public void addStateListener(KeyboardStateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Adds a new height listener.
     *
     * @param listener
     *          The listener to add.
     */
    public void addHeightListener(KeyboardHeightListener listener) {
        heightListeners.add(listener);
    }

    /**
     * Null entries are skipped. The list is iterated directly, so a listener must not add
     * listeners from inside its callback.
     */
    private void notifyStateListeners() {
        for (KeyboardStateListener listener : stateListeners) {
            if (listener != null) {
                boolean visible = keyboardState == STATE_KEYBOARD_VISIBLE ? true : false;
                listener.onKeyboardStateChanged(visible);
            }
        }
    }

    private void notifyHeightListeners() {
        for (KeyboardHeightListener listener : heightListeners) {
            if (listener != null) {
                listener.onHeightChanged();
            }
        }
    }

    /**
     * Recalculates the keyboard height after measuring.
     * @param widthMeasureSpec
     *          The default width measure specifications.
     * @param heightMeasureSpec
     *          The default height measure specifications.
     */
    @Override @SuppressWarnings("unused")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs after super so getMeasuredHeight returns the new measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateKeyboardHeight();
    }

    /**
     * Recalculates the keyboard height when the view's position on screen has changed.
     *
     * @param l the left position.
     * @param t the top position.
     * @param r the right position.
     * @param b the bottom position.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        // Recomputes only when the on-screen top differs from the last recorded windowTop, that
        // is, when the view moved without a new measurement.
        super.layout(l, t, r, b);
        int[] viewCoords = new int[2];
        this.getLocationOnScreen(viewCoords);
        if (viewCoords[1] != windowTop) {
            updateKeyboardHeight();
        }
    }

    /**
     * updates the keyboard height and the keyboard state, calling the keyboard listeners when needed.
     */
    @SuppressLint("NewApi")
    private void updateKeyboardHeight() {

        final Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                                                             .getDefaultDisplay();
        final Point screenRealSize = new Point();

        // getRealSize() is missing on older platforms; fall back to getHeight() there.
        int screenHeight;
        try {
            display.getRealSize(screenRealSize);
            screenHeight = screenRealSize.y;
        } catch (NoSuchMethodError ex) {
            screenHeight = display.getHeight();
        }

        int contentViewHeight = getMeasuredHeight();

        int[] viewCoords = new int[2];
        this.getLocationOnScreen(viewCoords);
        // windowTop is stored before the early return, so layout() compares against the latest
        // position even when this pass is skipped.
        windowTop = viewCoords[1];

        // return back before notifying any listener.
        if (forceFullScreen && windowTop > 0) {
            // Returning here also skips the previousKeyboardHeight update at the end.
            return;
        }

        // When the view is not yet measured (height 0), no decision is made and the current state
        // is kept.
        int newKeyboardState = 0;

        // Presume that onMeasure was called,
        if (contentViewHeight > 0) {
            // else measure by threshold percent.
            int difference = screenHeight - contentViewHeight;
            // Integer percent of the screen taken from the content. On a 1920 px screen, content
            // of 1200 gives 720 * 100 / 1920 = 37 (visible). Content of 1700 gives 220 * 100 /
            // 1920 = 11 (hidden).
            int percentDifference = difference * 100 / screenHeight;
            if (percentDifference >= thresholdPercent) {
                newKeyboardState = STATE_KEYBOARD_VISIBLE;
                // Removes the view's top offset and the space below the view seen while hidden.
                // For example, screen 1920, content 1100, top 75 and hidden space 100 give 645.
                keyboardHeight = screenHeight - contentViewHeight - windowTop - (hiddenKeyboardSpace == -1 ? 0 : hiddenKeyboardSpace);
            } else {
                newKeyboardState = STATE_KEYBOARD_HIDDEN;
                keyboardHeight = 0;
            }

            // Remember the space below the view the first time the keyboard is seen hidden.
            if (newKeyboardState == STATE_KEYBOARD_HIDDEN && hiddenKeyboardSpace == -1) {
                // hiddenKeyboardSpace is static and set only once per process, from the first
                // hidden measurement of any instance.
                hiddenKeyboardSpace = screenHeight - contentViewHeight - windowTop;
            }

            // A state change notifies only the state listeners, even if the height changed as
            // well.
            if (keyboardState != newKeyboardState) {
                keyboardState = newKeyboardState;
                notifyStateListeners();
            } else if (keyboardState == STATE_KEYBOARD_VISIBLE && previousKeyboardHeight != keyboardHeight) {
                // only notify the rest of the listeners when the keyboard is visible, and the height changes.
                // Transition from hidden to visible already triggers onKeyboardStateChanged.
                notifyHeightListeners();
            }
        }

        // Updated on every pass that reaches here, including passes where the view is not yet
        // measured.
        previousKeyboardHeight = keyboardHeight;
    }

    /**
     * This method is called when the view gets attached to the window. It only logs the event.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLogger.getInstance().info("ObservableView: onAttachedToWindow");
    }

    /**
     * This method is called when the view gets detached from the window. It only logs the event.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLogger.getInstance().info("ObservableView: onDetachedFromWindow");
    }

    /**
     * Sets the force full screen observer flag.
     *
     * @param forceFullScreen
     *          The flag to set.
     */
    public void setForceFullScreen(boolean forceFullScreen) {
        this.forceFullScreen = forceFullScreen;
        // Recomputes at once so the new flag takes effect without waiting for the next measure or
        // layout.
        updateKeyboardHeight();
    }
}
