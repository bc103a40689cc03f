/*
 * Paints the whole canvas with one solid color and lets the user change it either by a
 * press-and-hold gesture that hands touches to a circular color picker, or through
 * "BgColorSelected" events from the hub. Every color change goes through applyColorValue, which
 * stores the color in MangoSettings, sets the view background and, when asked, notifies the single
 * listener; applyColor also dispatches "BgColorPressHoldSelected". On ACTION_DOWN a hold runnable
 * is posted with a 100 ms delay, and a later ACTION_MOVE that comes at least 100 ms after the
 * press, with at most 20 px of movement, starts the picker. setColorPickerView must be called
 * before any touch arrives, since every ACTION_DOWN and ACTION_UP forwards the event to the
 * picker. State is saved and restored through the hub's SaveState/RestoreState handlers and
 * through the Bundle given to setSavedState.
 */
package com.galvidex.mango.views.layers;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.galvidex.mango.views.CircularColorPickerView;
import com.galvidex.mango.views.interfaces.LayerView;
import com.pop.messenger.R;
import com.alronex.hub.Handles;
import com.alronex.hub.Provides;

import unnamed.AppLogger;
import unnamed.AnalyticsManager;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.LayerBackgroundColorTask;
import unnamed.SerializableBundle;

public class LayerBackgroundColor extends LayerView {

    /**
     * Read once, when the class is initialized, from a dimension resource, and shared by all
     * instances; the listener is only notified about a drag once the finger has moved farther than
     * this from lastPressPoint.
     */
    private static final float refreshDistance;

    static {
        refreshDistance = MangoApplication.getInstance()
                .getResources().getDimension(R.dimen.distance_refresh_background);
    }

    /**
     * Posted 100 ms after ACTION_DOWN and removed when a hold is recognized, when the finger moves
     * away or goes down, and on ACTION_UP.
     */
    private Runnable holdRunnable;
    /**
     * Reference point for the 20 px movement test; during a selection it moves to the current
     * point after each applied color, so the test measures movement since the last color change.
     */
    private PointF anchorPoint;
    private CircularColorPickerView colorPicker;

    private long pressStartTime;
    /**
     * Point where the listener was last notified during a drag; reset only when a notifying
     * refresh happens.
     */
    private PointF lastPressPoint;
    /**
     * Set when a drag applied at least one picker color; on ACTION_UP it picks between logging the
     * change and dispatching "BackgroundColorChangingCanceled".
     */
    private boolean hasChanged;

    private Integer lastSelectedColor;
    /**
     * Candidate color that ACTION_UP commits; it starts out equal to the stored color, so a tap
     * with no drag commits the same color again.
     */
    private Integer pendingColor;
    private OnBackgroundLayerChangedListener backgroundLayerListener;
    /**
     * Mirrored into MangoSettings by setDefaultColor each time it changes.
     */
    private boolean defaultColor;

    public LayerBackgroundColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultColor = true;
        lastPressPoint = new PointF();
        holdRunnable = new LayerBackgroundColorTask(this);
        lastSelectedColor = MangoSettings.CanvasSettings.getLastSelectedBackgroundColor();
        pendingColor = MangoSettings.CanvasSettings.getLastSelectedBackgroundColor();
        init(context);
    }

    public LayerBackgroundColor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayerBackgroundColor(Context context) {
        this(context, null, 0);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layer_background_color, this);
        //set last selected or default background color
        setDefaultColor(MangoSettings.CanvasSettings.getBackgroundDefaultColor());
        // byUser is true, but no listener can be set yet inside the constructor, so only the
        // setting, the background and the "BgColorPressHoldSelected" dispatch take effect.
        applyColor(MangoSettings.CanvasSettings.getLastSelectedBackgroundColor(), true);
    }

    @Override
    public void setSavedState(Bundle savedState) {
        super.setSavedState(savedState);
        // Nothing is restored unless the color key is present; the default flag then falls back to
        // true when its own key is missing.
        if (savedState != null && savedState.containsKey("extra_color_before_sending")) {
            setDefaultColor(savedState.getBoolean("extra_color_default_before_sending", true));
            pendingColor = savedState.getInt("extra_color_before_sending");
            applyColorValue(pendingColor, true);
        }
    }

    /**
     * Lets hub consumers ask, under "FullCanvasBgColorIsDefault", whether the color is still the
     * default rather than one the user chose.
     */
    @Provides("FullCanvasBgColorIsDefault")
    public Boolean isDefaultColor() {
        return defaultColor;
    }

    /**
     * Sets if the color selected is default or chosen by user
     */
    private void setDefaultColor(boolean isDefault) {
        defaultColor = isDefault;
        // Writing the flag through to settings keeps the next layer instance, which reads it in
        // init, in step with this one.
        MangoSettings.CanvasSettings.setBackgroundDefaultColor(isDefault);
    }

    @Handles("BgColorSelected")
    public void onUserSelectedBgColor(Integer color) {
        // Uses applyColorValue rather than applyColor, so a hub selection notifies the listener
        // but does not echo a "BgColorPressHoldSelected" event.
        setDefaultColor(false);
        pendingColor = color;
        applyColorValue(pendingColor, true);
    }

    /**
     * Method for pressHold events to apply color onto View
     */
    public void applyColor(Integer color, boolean byUser) {
        // Unlike applyColorValue, this also broadcasts the color to hub handlers, whatever the
        // value of byUser.
        applyColorValue(color, byUser);
        CEventHub.HUB.dispatch(color, "BgColorPressHoldSelected");
    }

    /**
     * Apply color into view and save it as a last selected background.
     *
     * @param color the color value.
     * @param byUser true to notify the listener about the change, false otherwise.
     */
    private void applyColorValue(int color, boolean byUser) {
        lastSelectedColor = color;
        MangoSettings.CanvasSettings.setLastSelectedBackgroundColor(lastSelectedColor);
        setBackgroundColor(color);
        //notify listener only when requested
        if (byUser && backgroundLayerListener != null) {
            backgroundLayerListener.onColorChanged(color);
        }
    }

    @Handles("SaveState")
    public void saveLayerState(SerializableBundle state) {
        state.put("layer.background", true);
        state.put("layer.background.color", lastSelectedColor);
        state.put("layer.background.color.default", isDefaultColor());
    }

    @Handles("RestoreState")
    public void restoreLayerState(SerializableBundle state) {
        if (state.containsKey("layer.background")) {
            // A missing default flag counts as user-chosen (false), and a missing color keeps the
            // current one; the listener is always notified.
            setDefaultColor(state.get("layer.background.color.default", false));
            applyColorValue(state.get("layer.background.color", lastSelectedColor), true);
        }
    }

    // accessor used by LayerBackgroundColorTask
    public static CircularColorPickerView getColorPicker(LayerBackgroundColor layer) {
        return layer.colorPicker;
    }

    public void setColorPickerView(CircularColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        boolean result = false;
        final float x = event.getX();
        final float y = event.getY();

        // Masking strips the pointer-index bits, so secondary-pointer actions fall outside the
        // three cases and return false.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                //dispatch event to notify about potential background color change.
                CEventHub.HUB.dispatch("BackgroundColorPossiblyChanging");
                anchorPoint = new PointF(x, y);
                lastPressPoint.set(x, y);
                pressStartTime = System.currentTimeMillis();
                //schedule delayed event for recognizing "pressHold"
                getHandler().postDelayed(holdRunnable, 100L);
                result = true;
                colorPicker.handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                PointF currentPoint = new PointF(x, y);
                double displacement = distance(anchorPoint, currentPoint);
                if (colorPicker.isSelectionActive()) {
                    colorPicker.handleTouch(event);
                    // Example: anchor (0,0) and current point (15,15) give a displacement of about
                    // 21.2, which exceeds 20, so the picker's current color is applied and (15,15)
                    // becomes the new anchor.
                    if (displacement > 20) {
                        hasChanged = true;
                        pendingColor = colorPicker.getCurrentColor();
                        anchorPoint = currentPoint;
                        double refreshDisplacement = distance(lastPressPoint, currentPoint);
                        // Small steps still repaint the background and update hub handlers, but
                        // the listener is told only about steps that carry the finger farther than
                        // refreshDistance from where it was last notified.
                        boolean refreshColor = refreshDisplacement > refreshDistance;
                        setDefaultColor(false);
                        applyColor(pendingColor, refreshColor);
                        if (refreshColor) {
                            lastPressPoint.set(x, y);
                        }
                    }
                    result = true;
                } else {
                    long currentTime = System.currentTimeMillis();
                    boolean hasDisplaced = displacement > 20;
                    boolean pressHold = (currentTime - pressStartTime) >= 100L;
                    // Example: a move 150 ms after the press with 10 px of movement starts the
                    // picker, while one at 60 ms keeps waiting and is still consumed.
                    boolean shouldShowColorPicker = pressHold && !hasDisplaced;
                    if (shouldShowColorPicker) {
                        Checks.require(DebugFlags.enabled && lastSelectedColor != null, "last selected color is null here!");
                        getHandler().removeCallbacks(holdRunnable);
                        colorPicker.startSelection();
                        anchorPoint = currentPoint;
                        result = true;
                        // Leaves the switch at once, so the hold-versus-drag test below is skipped
                        // for this event.
                        break;
                    }
                    // Once the hold window has passed with movement, or the finger moved more than
                    // 20 px early, the hold can no longer start; a downward move (growing y)
                    // returns false so the event is left unconsumed, any other direction is
                    // consumed.
                    if (pressHold || hasDisplaced) {
                        //is down?
                        boolean down = anchorPoint.y < currentPoint.y;
                        getHandler().removeCallbacks(holdRunnable);
                        //if down, then result is false (not consumed);
                        result = !down;
                    } else {
                        result = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                colorPicker.handleTouch(event);
                Checks.require(DebugFlags.enabled && pendingColor != null, "pending color cannot be null here!");
                AppLogger.getInstance()
                        .info("LayerBackgroundColor: pendingColor = "
                              + pendingColor + ", lastSelectedColor = " + lastSelectedColor);
                // The flag is cleared here so the next gesture starts fresh; success also turns
                // off the coachmarks setting.
                if (hasChanged) {
                    hasChanged = false;
                    MangoSettings.CoachmarksSettings.setShouldDisplay(false);
                    AnalyticsManager.getInstance().logEvent(
                            "Changed Background Color",
                            "Changed Background Color");
                } else {
                    CEventHub.HUB.dispatch("BackgroundColorChangingCanceled");
                }
                // The pending color is committed as user-chosen and the listener notified even
                // when no drag happened, for example after a plain tap.
                setDefaultColor(false);
                applyColorValue(pendingColor, true);
                // Removes the hold runnable in case the finger lifted before its 100 ms delay ran
                // out.
                getHandler().removeCallbacks(holdRunnable);
                result = true;
                break;
        }
        return result;
    }

    /**
     * Indicates this layer totally covers and paints over entire background canvas
     */
    @Override
    public boolean isFullCanvas() {
        // The solid color paints the whole canvas, unlike the picture layer.
        return true;
    }

    @Override
    public void clear(boolean animate) {
    }

    /**
     * Check is Layer empty (don't carry data)
     */
    @Override
    public boolean isEmpty() {
        // The layer always holds a color, so it never counts as empty.
        return false;
    }

    /**
     * Get background color
     */
    @Provides("BackgroundColor")
    public Integer getBackgroundColor() {
        return lastSelectedColor;
    }

    /**
     * Gets distance between two points.
     *
     * @return distance or 0 if one of the arguments is null.
     */
    private double distance(PointF a, PointF b) {
        // A null point counts as no movement, so an ACTION_MOVE without a prior ACTION_DOWN yields
        // 0.
        if (a == null || b == null) {
            return 0;
        }
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        // Euclidean distance; for example (0,0) and (3,4) give 5.
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Set listener for background
     */
    public void setOnBackgroundLayerChangedListener(OnBackgroundLayerChangedListener listener) {
        // Holds only one listener; a later call replaces the earlier one, and null turns
        // notifications off.
        backgroundLayerListener = listener;
    }

    //region ====================== OnBackgroundLayerChangedListener interface definition====================

    /**
     * Interface definition for callbacks for when background is changed
     */
    public interface OnBackgroundLayerChangedListener {

        /**
         * Notify the new color was applied
         *
         * @param color the background color
         */
        void onColorChanged(Integer color);

    }
    //endregion====================================================
}
