/*
 * Shows canvas text in two modes: an editable text field, or a movable image of that text that can
 * be dragged, pinched and rotated with a matrix. handleTouch routes touches by mode. In the
 * editable mode, a touch outside the field switches to movable. In the movable mode, a touch on
 * the image starts a transform whose per-event deltas are appended to currentMatrix after the
 * image centre is clamped to the canvas. renderTextImage snapshots the field into coloured, white
 * and sometimes black bitmaps at triple scale, records their corners and can re-centre the matrix,
 * which hit tests and animations then rely on. A hidden second field holds focus and the text
 * while movable, swapTextSources copies text between the two fields, and hub-annotated handlers
 * save and restore state, font and colour.
 */
package com.galvidex.mango.views.layers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.hubs.CProviderHub;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.galvidex.mango.views.BackStealerEditText;
import com.galvidex.mango.views.ColorOverrideImageView;
import com.galvidex.mango.views.DebugView;
import com.galvidex.mango.views.MonitoringEditText;
import com.galvidex.mango.views.interfaces.LayerView;
import com.pop.messenger.R;
import com.alronex.hub.Handles;
import com.alronex.hub.Provides;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Comparator;

import unnamed.Assertions;
import unnamed.AnalyticsManager;
import unnamed.AppLogger;
import unnamed.ContentChangedRunnable;
import unnamed.DebugFlags;
import unnamed.FontChangeRunnable;
import unnamed.FontManager2;
import unnamed.FontManager2.FontType;
import unnamed.LayerTransform;
import unnamed.LongPressRunnable;
import unnamed.MiscHelpers;
import unnamed.OnToggleListener;
import unnamed.PostAnimationRunnable;
import unnamed.ScreenConfig;
import unnamed.SerializableBundle;
import unnamed.TextAnimationListener;
import unnamed.TouchPointTracker;
import unnamed.Vector2;

/**
 * Clipboard callbacks arrive through CutCopyPasteListener and keyboard show/hide requests through
 * OnToggleListener; both pick their target from the current layer mode.
 */
public class LayerText extends LayerView implements MonitoringEditText.CutCopyPasteListener, OnToggleListener {

    /**
     * NONE between gestures; ZOOM_AND_DRAG from a down on the image, or an accepted second finger,
     * until the gesture ends, and only then do move events change currentMatrix.
     */
    enum MoveMode {
        NONE, ZOOM_AND_DRAG
    }

    /**
     * EDITABLE shows the live text field; MOVABLE hides it and shows the rendered bitmap in
     * textImageView under currentMatrix.
     */
    public enum LayerMode {
        EDITABLE, MOVABLE
    }

    /**
     * Hidden field that takes focus and keystrokes while movable; a text change there sends the
     * layer back to EDITABLE through ModuleTextWatcher.
     */
    private BackStealerEditText dummyTextInput;
    /**
     * Listens on both fields; it is suppressed around programmatic edits that must not dispatch
     * hub events.
     */
    private InputTextWatcher inputWatcher;
    private MonitoringEditText textInput;
    private ColorOverrideImageView textImageView;
    private DebugView debugView;

    private GestureDetector gestureDetector;
    /**
     * Set while a mode-switch animation runs and cleared through setAnimating; while it is set,
     * mode changes return early and gestures and colour refreshes leave the matrix and text colour
     * alone.
     */
    private boolean animating;
    /**
     * Set when state is restored, so that the next unsuppressed text change skips
     * canvasTextListener; that change clears it again.
     */
    private boolean restoringState;
    /**
     * Set by a long click or a double tap and cleared on finger down and up; while it is set,
     * dragging the field does not switch the layer to movable.
     */
    private boolean longPressed;

    /**
     * colorTextBitmap is drawn in the override colour or black; a null here or in whiteTextBitmap
     * means the image must be rendered again before hit tests can succeed.
     */
    private Bitmap colorTextBitmap;
    private Bitmap whiteTextBitmap;
    /**
     * Rendered only when the coloured snapshot is not black, and reused as colorTextBitmap when an
     * override colour is cleared in movable mode.
     */
    private Bitmap blackTextBitmap;

    /**
     * Set on every text change in a watched field, even a suppressed one, and cleared at the end
     * of each ACTION_DOWN, so it covers only edits since the previous touch.
     */
    private boolean textChangedFlag;
    /**
     * Raw action value given to the last setMoveMode call; ACTION_UP reads it to decide whether
     * the event is consumed.
     */
    private int pointerActionCode;
    /**
     * Horizontal margin in whole pixels, read from a dimension resource; it bounds the text width
     * here and in applyTextSize.
     */
    private int defaultPaddingHorizontal;

    private LayerMode layerMode = LayerMode.EDITABLE;
    private MoveMode moveMode = MoveMode.NONE;

    /**
     * Receives the synthetic ACTION_DOWN sent when a drag on the field switches the layer to
     * movable.
     */
    private TouchDelegate touchDelegate;
    /**
     * Interpolates between two matrices during a mode-switch animation; it is rebuilt for each
     * animated switch.
     */
    private LayerTransform layerTransform;

    /**
     * Cleared on ACTION_DOWN and set by every mode switch, so a tap only returns the layer to
     * editable if no switch happened during the same gesture.
     */
    private boolean layerChanged;
    /**
     * Keeps previous and current positions for pointer slots 0 and 1; it is updated first in every
     * handleTouch call, so move deltas always compare against the last event.
     */
    private TouchPointTracker pointerTracker = new TouchPointTracker();

    /**
     * Placement from the last render that reset the matrix: centred at one-third scale.
     * Mode-switch animations start or end here, and equality with currentMatrix means the user has
     * not moved the image.
     */
    private Matrix startMatrix = new Matrix();
    /**
     * Accumulates every gesture delta; it maps bitmap pixels to layer coordinates for hit tests
     * and drawing.
     */
    private Matrix currentMatrix = new Matrix();
    /**
     * Snapshot of currentMatrix taken at ACTION_DOWN and again when a second finger starts a
     * transform.
     */
    private Matrix downMatrix = new Matrix();
    /**
     * Where the gesture began; ACTION_UP measures the tap distance from here.
     */
    private PointF downPoint = new PointF();
    private ModuleTextWatcher moduleTextWatcher;

    /**
     * Set when a two-finger transform is applied and cleared on each ACTION_DOWN.
     */
    private boolean zoomed;

    private BackgroundProvider backgroundProvider;
    private TextModeListener modeChangeListener;

    // corners in bitmap coordinates
    private Point[] corners = new Point[4];

    /**
     * Used by isImageInsideCanvas to sort the transformed corners and find their axis-aligned
     * bounding box.
     */
    private Comparator<PointF> xComparator = new XComparator();
    private Comparator<PointF> yComparator = new YComparator();

    /**
     * Set by renderTextImage from the trimmed text; with empty text, hasBitmapImage is false even
     * when bitmaps exist, so nothing can be hit or transformed.
     */
    private boolean hasText;
    /**
     * Distance between the first two pointers when the second one lands; it must exceed 10 px for
     * a pinch to start.
     */
    private float pinchDistance;
    /**
     * Lets a second finger start a transform even when neither of the first two pointers lies on
     * the image.
     */
    private MoveEnforcer moveEnforcer;

    /**
     * Indicates whether the full canvas background color is the default one.
     */
    private boolean fullCanvasBgColorIsDefault;
    /**
     * One instance serves as gesture listener, double-tap listener, touch listener and long-click
     * listener for the text field.
     */
    private GestureHandler gestureHandler;

    /**
     * User-chosen text colour; null means black or white is chosen from the background. Settings
     * and saved state store null as the noColor value.
     */
    private Integer overrideColor;

    // current font, also stored with the saved state
    private FontType fontType = FontManager2.FontType.getFontById(MangoSettings.CanvasSettings.getFirstRecentFont(false));
    /**
     * Told about text changes, edit-state changes from a long press, and every move step while
     * dragging.
     */
    private CanvasTextListener canvasTextListener;
    private CanvasTouchListener canvasTouchListener;

    /**
     * Static accessors read or write this layer's private state for helpers that receive the layer
     * as an argument; the two setters return the value they store.
     */
    public static Integer getOverrideColor(LayerText text) {
        return text.overrideColor;
    }

    public static Matrix getCurrentMatrix(LayerText text) {
        return text.currentMatrix;
    }

    public static CanvasTextListener getCanvasTextListener(LayerText text) {
        return text.canvasTextListener;
    }

    public static boolean hasTextImage(LayerText text) {
        return text.hasBitmapImage();
    }

    public static MonitoringEditText getEditText(LayerText text) {
        return text.textInput;
    }

    public static boolean isLongPressed(LayerText text) {
        return text.longPressed;
    }

    public static ColorOverrideImageView getTextImageView(LayerText text) {
        return text.textImageView;
    }

    public static boolean setAnimating(LayerText text, boolean animating) {
        text.animating = animating;
        return animating;
    }

    public static Matrix getStartMatrix(LayerText text) {
        return text.startMatrix;
    }

    public static LayerTransform setLayerTransform(LayerText text, LayerTransform transform) {
        text.layerTransform = transform;
        return transform;
    }

    /**
     * Static entry points to the private render and swap methods.
     */
    public static void renderTextImageFor(LayerText text, boolean resetMatrix) {
        text.renderTextImage(resetMatrix);
    }

    public static void swapTextSourcesFor(LayerText text, boolean editMode, boolean focus) {
        text.swapTextSources(editMode, focus);
    }

    /**
     * The reflective exceptions come from initViews, which reaches the application object, its
     * resources and its screen config by class name.
     */
    public LayerText(Context context, AttributeSet attrs, int defStyle) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public LayerText(Context context, AttributeSet attrs) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        this(context, attrs, 0);
    }

    public LayerText(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        this(context, null);
    }

    /**
     * Writes the marker key "layer.text" first; restoreLayerState only reads the other three keys
     * when that marker is present. The colour is written as is, so it may be null.
     */
    @Handles("SaveState")
    public void saveLayerState(final SerializableBundle state) {
        state.put("layer.text", true);
        state.put("layer.text.string", textInput.getText().toString());
        state.put("layer.text.override.color", overrideColor);
        state.put("layer.text.font.type", fontType);
    }

    /**
     * Accepts two formats: the full layer keys, or a plain "text" entry. Each sets restoringState
     * first, so the text change it causes does not notify canvasTextListener.
     */
    @Handles("RestoreState")
    public void restoreLayerState(final SerializableBundle state) {
        if (state.containsKey("layer.text")) {
            restoringState = true;
            textInput.setSelection(textInput.getText().length());
            // we need to compare Integer and int here
            Integer color = (Integer) state.get("layer.text.override.color");
            // The unboxed colour equals the noColor value only when no override was chosen, so it
            // becomes null; a real colour goes through setOverrideColor, which also persists it
            // and retints the view. A null colour leaves overrideColor as it was.
            if (null != color && color == MangoSettings.CanvasSettings.noColor) {
                overrideColor = null;
            }
            else if (null != color) {
                setOverrideColor(color);
            }
            setFontType(state.get("layer.text.font.type", fontType));
            // This path suppresses inputWatcher, so no hub event fires and restoringState stays
            // set until the next unsuppressed change.
            updateLightText((String) state.get("layer.text.string"));
        }

        // handle a plain text entry
        if (state.containsKey("text")) {
            restoringState = true;
            String text = (String) state.get("text");
            // Not suppressed: inputWatcher dispatches hub events for this text, skips
            // canvasTextListener because restoringState is set, then clears restoringState.
            textInput.setText(text);
            textInput.setSelection(text.length());
        }
    }

    /**
     * Turns off the image outline that drag moves switch on, and redraws the view.
     */
    public void clearImageOutline() {
        textImageView.setDrawOutline(false);
        textImageView.invalidate();
    }

    @Handles("ResetTextString")
    public void onResetText() {
        updateLightText("");
    }

    @Handles("LightTextStringChanged")
    public void updateLightText(final String text) {

        // Suppress handler
        inputWatcher.setSuppressed(true);

        // Reset the bitmaps
        colorTextBitmap = null;
        whiteTextBitmap = null;
        blackTextBitmap = null;

        // Update the text
        textInput.setText(text);

        // Reset suppression
        inputWatcher.setSuppressed(false);
    }

    @Handles("ChangeTextLayerMode")
    public void changeTextLayerModeToEditable() {
        if (layerMode == LayerMode.MOVABLE) {
            setLayerMode(LayerMode.EDITABLE);
        }
    }

    /**
     * The font comes from the first recent-font setting, not from the fontType field, so it can
     * differ from the font currently shown; the text is trimmed.
     */
    public Pair<FontType, String> getFontAndText() {
        final FontType fontType = FontManager2.FontType.getFontById(MangoSettings.CanvasSettings.getFirstRecentFont(false));
        return new Pair<FontType, String>(fontType, UIHelper.KeyboardHelper.getTrimmedText(textInput));
    }

    @Provides("FullPopFontColor")
    public int getTextColor() {
        return textInput.getCurrentTextColor();
    }

    private void initViews(Context context) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        gestureHandler = new GestureHandler();
        gestureDetector = new GestureDetector(getContext(), gestureHandler);
        gestureDetector.setOnDoubleTapListener(gestureHandler);

        LayoutInflater.from(context).inflate(R.layout.layer_text, this);
        inputWatcher = new InputTextWatcher();

        // Reflection gets the application singleton and its Resources; the dimension is truncated
        // to whole pixels. The vertical margin repeats the same lookup.
        Object application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", null)
                .invoke(null, null);
        defaultPaddingHorizontal = (int) ((Resources) Class.forName("com.galvidex.mango.app.MangoApplication")
                .getMethod("getResources", null).invoke(application, null))
                .getDimension(R.dimen.canvas_layer_text_margin_horizontal);
        application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", null)
                .invoke(null, null);
        final int defaultPaddingVertical = (int) ((Resources) Class.forName("com.galvidex.mango.app.MangoApplication")
                .getMethod("getResources", null).invoke(application, null))
                .getDimension(R.dimen.canvas_layer_text_margin_vertical);

        textInput = (MonitoringEditText) findViewById(R.id.focus_keeper_text);

        textInput.setTypeface(FontManager2.getInstance().getTypeface(fontType));
        textInput.setLineSpacing(0.f, 1.f);
        textInput.setOnTouchListener(gestureHandler);
        textInput.setOnLongClickListener(gestureHandler);
        // Maximum text width is the short screen side minus both margins. With a short side of
        // 1080 and a 48 px margin, this is 984.
        final int maxTextWidth = UIHelper.ScreenUtil.getShortSide() - 2 * defaultPaddingHorizontal;
        application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", null)
                .invoke(null, null);
        // Registered before inputWatcher, so auto-sizing runs first on every change. Its height
        // limit is the canvas height from the screen config minus both vertical margins.
        textInput.addTextChangedListener(
                MiscHelpers.TextBitmapRenderer.createAutoSizeWatcher(textInput,
                        maxTextWidth, ((ScreenConfig) Class.forName("com.galvidex.mango.app.MangoApplication")
                                .getMethod("getScreenConfig", null).invoke(application, null)).canvasHeight
                                - 2 * defaultPaddingVertical));


        // Attached here for the initial EDITABLE mode; setLayerModeAnimated adds it again on
        // entering editable and removes it on entering movable.
        textInput.addTextChangedListener(inputWatcher);

        textInput.setCutCopyPasteListener(this);

        debugView = (DebugView) findViewById(R.id.debug_layer);

        AppLogger.getLogger().info("LayerText: defaultPaddingHorizontal = " + defaultPaddingHorizontal + ", canvas width = "
                + UIHelper.ScreenUtil.getShortSide());
        ((RelativeLayout.LayoutParams) textInput.getLayoutParams()).setMargins(defaultPaddingHorizontal,
                defaultPaddingVertical, defaultPaddingHorizontal, defaultPaddingVertical);

        dummyTextInput = (BackStealerEditText) findViewById(R.id.dummy_text);
        // Typing in the hidden field also reaches the hub through inputWatcher, even while the
        // visible field's watcher is detached.
        dummyTextInput.addTextChangedListener(inputWatcher);

        textImageView = (ColorOverrideImageView) findViewById(R.id.text_image_view);
        textImageView.setScaleType(ImageView.ScaleType.MATRIX);

        // The image view stays gone until the first switch to MOVABLE makes it visible.
        textImageView.setVisibility(View.GONE);

        moduleTextWatcher = new ModuleTextWatcher();
        // Starts with the last colour the user chose; the unboxed comparison maps the stored
        // noColor value to null, which means automatic colour.
        overrideColor = MangoSettings.CanvasSettings.getLastSelectedTextColor(false);
        if (overrideColor == MangoSettings.CanvasSettings.noColor) {
            overrideColor = null;
        }
    }

    public boolean isInteractive() {
        return true;
    }

    /**
     * Text covers only part of the canvas.
     */
    @Override
    public boolean isFullCanvas() {
        return false;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        pointerTracker.updateTouches(event);

        boolean consumed = false;

        // Case to specify what happens when a touch has occured
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // Finger down
            //------------------------------------------------------------------------------------------

            case MotionEvent.ACTION_DOWN:

                // Each gesture starts fresh: no mode change seen yet, no zoom, a matrix snapshot,
                // and the down point for the tap test on release.
                layerChanged = false;
                Assertions.check(DebugFlags.enabled && moveMode == MoveMode.NONE,
                        "we need to be in default state: " + moveMode);

                logDebug("layer ACTION_DOWN.");
                zoomed = false;

                downMatrix.set(currentMatrix);

                downPoint.set(x, y);

                // EDITABLE MODE
                //------------------------------------------------------------------------------------------

                if (layerMode == LayerMode.EDITABLE) {

                    final Rect rect = new Rect();
                    textInput.getHitRect(rect);

                    // Check if the position of the text is in the draggable area
                    // (inside a margin)
                    if (rect.contains((int) x, (int) y)) {

                        // Check if there is text in the text field
                        // and render the text image
                        // Consume the event
                        if (!TextUtils.isEmpty(UIHelper.KeyboardHelper
                                .getTextString(textInput))) {
                            renderTextImage(true);
                            consumed = true;
                        }

                    } else {

                        // Check if the image matrix has changed not changing current
                        // matrix
                        // Reset the bitmaps (to rebuild)
                        // Set the animation layer to MOVABLE for default
                        boolean zoomToImage = true;
                        // If the image was never moved but the text changed, both bitmaps are
                        // dropped and the switch happens at once; swapTextSources then finds no
                        // bitmap and renders again with a reset matrix instead of animating a
                        // stale image.
                        if (startMatrix.equals(currentMatrix) && textChangedFlag) {
                            colorTextBitmap = null;
                            whiteTextBitmap = null;
                            zoomToImage = false;
                        }
                        setLayerModeAnimated(LayerMode.MOVABLE, false, zoomToImage);
                    }

                    // MOVABLE MODE
                    //------------------------------------------------------------------------------------------

                } else {

                    // Check if the event was in the imageview
                    boolean isHitDown = hitTest(x, y);
                    logDebug("isHitDown: " + isHitDown);
                    if (isHitDown) {
                        logDebug("detected press down on image version of text.");
                        setMoveMode(MoveMode.ZOOM_AND_DRAG, event.getAction());
                        consumed = true;
                    } else {
                        logDebug("detected press down outside of image version. Discard it");
                        consumed = false;
                    }
                }

                // Cleared after the checks above, so the next down only sees text edits made after
                // this one.
                textChangedFlag = false;
                break;

            case MotionEvent.ACTION_UP:

                // A tap on the image returns the layer to editable. It needs less than 5 px of
                // travel, no running animation and no mode switch in this gesture. For example,
                // down (100,100) and up (103,104) is exactly 5 px, so nothing switches.
                textImageView.setDrawOutline(false);

                logDebug("layer ACTION_UP");

                boolean isHitUp = hitTest(x, y);
                logDebug("isHitUp: " + isHitUp);
                if (isHitUp) {
                    if (!animating) {
                        // Get distance separation between initial press and finger-up
                        if (Math.abs(distance(downPoint.x, downPoint.y, x, y)) < 5
                                && !layerChanged) {
                            // Change the layer mode to editable
                            setLayerModeAnimated(LayerMode.EDITABLE, false, true);
                        }
                    }
                }

                // Consumed only when a transform is still active and the last setMoveMode call
                // came from a pointer-up action. The following NONE call refreshes colours through
                // resetMoveMode.
                if (moveMode != MoveMode.NONE && pointerActionCode == MotionEvent.ACTION_POINTER_UP) {
                    consumed = true;
                } else {
                    consumed = false;
                }
                setMoveMode(MoveMode.NONE, event.getAction());
                break;

            // Finger Mover
            //------------------------------------------------------------------------------------------

            case MotionEvent.ACTION_MOVE:
                // Moves without an active transform are not consumed, so other handlers can use
                // them.
                if (moveMode == MoveMode.NONE) {
                    consumed = false;
                    break;
                }
                if (moveMode == MoveMode.ZOOM_AND_DRAG) {

                    // The outline is shown and the listener notified on every move step of a
                    // transform, even before a bitmap exists.
                    textImageView.setDrawOutline(true);
                    canvasTextListener.onLayerMoved();

                    if (hasBitmapImage()) {

                        Vector2 prevFirst = pointerTracker.getPreviousTouch(0);
                        Vector2 prevSec = pointerTracker.getPreviousTouch(1);
                        Vector2 currFirst = pointerTracker.getCurrentTouch(0);
                        Vector2 currSec = pointerTracker.getCurrentTouch(1);
                        Matrix delta = new Matrix();

                        // Two or more pointers apply a combined move, rotate and scale, but only
                        // when slots 0 and 1 both have valid previous and current points.
                        if (event.getPointerCount() > 1) {
                            boolean canScale = Vector2.isValid(prevFirst)
                                    && Vector2.isValid(prevSec)
                                    && Vector2.isValid(currFirst)
                                    && Vector2.isValid(currSec);

                            if (canScale) {
                                zoomed = true;

                                // for rotating, we map the previous 2 points to the new 2 points. we need to
                                // calculate matrix from *previous* image coordinates!
                                // however, the prev points are in screen coordinates! --> we need to translate
                                // (from screen to image coords) first. but for that, we need a center position.

                                // we keep the touch centers at the *image* center here.
                                PointF[] corners = getTransformedCorners();
                                // corners[0] and corners[2] are the top-left and bottom-right
                                // bitmap corners, so their mapped midpoint is the image centre.
                                // For example, centre (500,800) and previous touches (300,700) and
                                // (500,900) give touch centre (400,800) and offset (100,0).
                                Vector2 imageCenter = new Vector2((corners[0].x + corners[2].x) / 2,
                                        (corners[0].y + corners[2].y) / 2);
                                Vector2 touchCenter = new Vector2((prevFirst.getXValue() + prevSec.getXValue()) / 2,
                                        (prevFirst.getYValue() + prevSec.getYValue()) / 2);

                                Vector2 offset = new Vector2(imageCenter.getXValue() - touchCenter.getXValue(),
                                        imageCenter.getYValue() - touchCenter.getYValue());

                                // transform previous and current points into translated coordinates
                                prevFirst = new Vector2(prevFirst).add(offset);
                                prevSec = new Vector2(prevSec).add(offset);
                                currFirst = new Vector2(currFirst).add(offset);
                                currSec = new Vector2(currSec).add(offset);

                                // calculate matrix
                                delta.setPolyToPoly(new float[]{
                                        prevFirst.getXValue(), prevFirst.getYValue(),
                                        prevSec.getXValue(), prevSec.getYValue()}, 0, new float[]{
                                        currFirst.getXValue(), currFirst.getYValue(),
                                        currSec.getXValue(), currSec.getYValue()}, 0, 2);
                            }
                        } else {

                            // single pointer: translate by the movement of that pointer
                            boolean isPointerOne = event.getPointerId(0) == 0;

                            if (isPointerOne) {
                                delta.setPolyToPoly(new float[]{
                                        prevFirst.getXValue(),
                                        prevFirst.getYValue()}, 0, new float[]{
                                        currFirst.getXValue(),
                                        currFirst.getYValue()}, 0, 1);
                            } else {
                                delta.setPolyToPoly(new float[]{
                                        prevSec.getXValue(), prevSec.getYValue()},
                                        0,
                                        new float[]{
                                                currSec.getXValue(),
                                                currSec.getYValue()}, 0, 1);
                            }
                        }
                        // The delta is first corrected so that the image centre stays on the
                        // canvas, then appended; during an animation the animator owns the image
                        // matrix, so the delta is dropped.
                        if (!animating) {
                            keepInsideScreen(delta);
                            currentMatrix.postConcat(delta);
                        }
                    }
                    consumed = true;
                }
                break;

            // second finger
            //------------------------------------------------------------------------------------------

            case MotionEvent.ACTION_POINTER_DOWN:
                // The second finger starts a transform only when the pointers are more than 10 px
                // apart and either pointer lies on the image or moveEnforcer allows it. The event
                // is consumed either way.
                pinchDistance = getPinchDistance(event);
                boolean isPoint0Hit = hitTest(event.getX(0), event.getY(0));
                boolean isPoint1Hit = hitTest(event.getX(1), event.getY(1));

                // when we detect a second finger down, we reset the matrix for keeping track
                // of the separate movement
                // if one of the fingers touch is inside the image or its bounding box, we allow scaling and rotating
                // of the image.
                boolean allowScaling = isPoint0Hit || isPoint1Hit;
                if (pinchDistance > 10 && (allowScaling || moveEnforcer.canMove())) {
                    downMatrix.set(currentMatrix);
                    setMoveMode(MoveMode.ZOOM_AND_DRAG, event.getAction());
                }
                consumed = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                logDebug("layer ACTION_POINTER_UP");
                // The transform ends only when the event reports a single pointer.
                if (event.getPointerCount() == 1) {
                    setMoveMode(MoveMode.NONE, event.getAction());
                }
                consumed = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                logDebug("layer ACTION_CANCEL.");

                // A cancelled gesture ends any transform and refreshes colours like a normal
                // release.
                setMoveMode(MoveMode.NONE, event.getAction());
                consumed = true;
                break;

            default:
                break;
        }

        // only in movable mode we can actually apply the matrix
        if (!animating && layerMode == LayerMode.MOVABLE) {
            // Every event in movable mode re-applies currentMatrix so the image follows each
            // accepted delta.
            textImageView.setImageMatrix(currentMatrix);
        }

        logDebug("Layer touch consumed: >> " + consumed + " <<");
        return consumed;
    }


    /**
     * Maps the bitmap centre through currentMatrix followed by delta. If it falls outside
     * 0..screenWidth or 0..canvasHeight, a translation is added to delta that puts it on the
     * nearest edge. For example, a centre mapped to x=1150 with width 1080 adds -70. The checks
     * for negative positions come last, so they take precedence.
     */
    private void keepInsideScreen(Matrix delta) {
        Matrix temp = new Matrix();
        temp.postConcat(currentMatrix);
        temp.postConcat(delta);

        float[] center = {
                colorTextBitmap.getWidth() / 2,
                colorTextBitmap.getHeight() / 2
        };

        temp.mapPoints(center);

        // calculate the translation we need to stay inside the canvas bounds
        float xTranslation = 0;
        float yTranslation = 0;

        int canvasHeight;
        int screenWidth;
        try {
            // Screen width and canvas height come from the application object by reflection; any
            // failure is rethrown unchecked as the original throwable.
            Object application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", null)
                    .invoke(null, null);
            canvasHeight = ((ScreenConfig) Class.forName("com.galvidex.mango.app.MangoApplication")
                    .getMethod("getScreenConfig", null).invoke(application, null)).canvasHeight;
            application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", null)
                    .invoke(null, null);
            screenWidth = (Integer) Class.forName("com.galvidex.mango.app.MangoApplication")
                    .getMethod("getScreenWidth", null).invoke(application, null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
        if (center[0] > screenWidth) {
            xTranslation = screenWidth - center[0];
        }
        if (center[1] > canvasHeight) {
            yTranslation = canvasHeight - center[1];
        }
        if (center[0] < 0) {
            xTranslation = -center[0];
        }
        if (center[1] < 0) {
            yTranslation = -center[1];
        }

        delta.postTranslate(xTranslation, yTranslation);
    }

    /**
     * Euclidean distance between the two points.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = Math.abs(x1 - x2);
        float dy = Math.abs(y1 - y2);
        return (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
    }

    /**
     * Performs a hit test on the full pop
     *
     * @param x x-coordinate relative to canvas
     * @param y y-coordinate relative to canvas
     * @return true if this test is positive
     */
    public boolean hitTest(float x, float y) {
        // No bitmap or empty text means no hit, so movable-mode downs are ignored until a render
        // has happened.
        if (!hasBitmapImage()) {
            return false;
        }

        // Check image
        PointF[] imageCorners = getTransformedCorners();

        float[] x_corners = new float[4];
        float[] y_corners = new float[4];
        for (int i = 0; i < imageCorners.length; i++) {
            x_corners[i] = imageCorners[i].x;
            y_corners[i] = imageCorners[i].y;
        }

        // Check text
        PointF[] textCorners = getTextCorners();

        float[] x_textCorners = new float[4];
        float[] y_textCorners = new float[4];
        for (int i = 0; i < textCorners.length; i++) {
            x_textCorners[i] = textCorners[i].x;
            y_textCorners[i] = textCorners[i].y;
        }

        // do the bounding box hittest here, too
        return (pointInPolygon(4, x_corners, y_corners, x, y) || pointInPolygon(4, x_textCorners, y_textCorners, x, y));
    }

    /**
     * Maps the stored bitmap corners, in order top-left, top-right, bottom-right, bottom-left,
     * through currentMatrix. Keeping that order keeps the polygon edges in sequence for the hit
     * test. Only valid after a render has filled corners.
     */
    private PointF[] getTransformedCorners() {
        Assertions.check(DebugFlags.enabled && hasBitmapImage(),
                "do not call this method unless a image was generated before");

        float[] imageTransform = new float[8];
        for (int i = 0; i < corners.length; ++i) {
            imageTransform[2 * i] = corners[i].x;
            imageTransform[2 * i + 1] = corners[i].y;
        }

        currentMatrix.mapPoints(imageTransform);

        return new PointF[]{
                new PointF(imageTransform[0], imageTransform[1]),
                new PointF(imageTransform[2], imageTransform[3]),
                new PointF(imageTransform[4], imageTransform[5]),
                new PointF(imageTransform[6], imageTransform[7])
        };
    }

    /**
     * Builds a rectangle in bitmap coordinates from the right edge x=width to width plus one "W"
     * and over the full height, then maps it through currentMatrix. For example, a 600x200 bitmap
     * and a 90 px "W" give x 600..690.
     */
    private PointF[] getTextCorners() {
        float actualTextSize = textInput.getPaint().getTextSize();
        String text = textInput.getText().toString();
        float textScale = getTextScale(text);
        // The text size is scaled by the render factor only while "W" is measured, then restored,
        // so the width matches the triple-scale bitmap for Latin text.
        textInput.getPaint().setTextSize(textScale * actualTextSize);

        float fontWidth = textInput.getPaint().measureText("W");
        textInput.getPaint().setTextSize(actualTextSize);

        float[] imageTransform = new float[8];
        for (int i = 0; i < corners.length; ++i) {
            imageTransform[2 * i] = corners[i].x;
            imageTransform[2 * i + 1] = corners[i].y;
        }

        imageTransform[0] = (float) colorTextBitmap.getWidth();
        imageTransform[1] = 0;
        imageTransform[2] = (float) colorTextBitmap.getWidth();
        imageTransform[3] = (float) colorTextBitmap.getHeight();
        imageTransform[4] = (float) colorTextBitmap.getWidth() + fontWidth;
        imageTransform[5] = (float) colorTextBitmap.getHeight();
        imageTransform[6] = (float) colorTextBitmap.getWidth() + fontWidth;
        imageTransform[7] = 0;

        currentMatrix.mapPoints(imageTransform);

        return new PointF[]{
                new PointF(imageTransform[0], imageTransform[1]),
                new PointF(imageTransform[2], imageTransform[3]),
                new PointF(imageTransform[4], imageTransform[5]),
                new PointF(imageTransform[6], imageTransform[7])
        };
    }

    private boolean hasBitmapImage() {
        // True only with non-empty text at the last render and at least one of the coloured or
        // white bitmaps present.
        boolean colorTextReady = colorTextBitmap != null && hasText;
        boolean whiteTextReady = whiteTextBitmap != null && hasText;
        return (colorTextReady || whiteTextReady);
    }

    private float getPinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Distance between pointers 0 and 1 of the event.
        return FloatMath.sqrt(x * x + y * y);
    }

    public void setLayerMode(LayerMode mode) {
        setLayerModeAnimated(mode, false, false);
    }

    @Provides("LayerModeMovable")
    public boolean isLayerModeMovable() {
        return layerMode == LayerMode.MOVABLE;
    }

    /**
     * ObjectAnimator finds this setter from the property name
     * "textLayerSwitchAnimationInterpolated", so renaming it breaks the mode-switch animation.
     * Each frame applies the interpolated matrix for a fraction from 0 to 1.
     */
    public void setTextLayerSwitchAnimationInterpolated(float interpolation) {
        textImageView.setImageMatrix(layerTransform.interpolate(interpolation));
    }

    /**
     * Ignored when the mode is unchanged or an animation runs. With zoomToImage, the switch runs
     * as a 200 ms eased animation started 10 ms later through a posted runnable. Otherwise
     * swapTextSources runs immediately and the image tint and visibility are set here. In both
     * paths the watcher is re-attached and layerMode is assigned last.
     */
    public void setLayerModeAnimated(LayerMode mode, boolean keyboardNeeded, boolean zoomToImage) {
        if (mode == layerMode || animating) {
            return;
        }

        boolean editMode = (mode == LayerMode.EDITABLE);

        if (zoomToImage && startMatrix != null && currentMatrix != null) {
            // animate
            final PointF currentCenter = new PointF(
                    textImageView.getWidth() / 2,
                    textImageView.getHeight() / 2);
            final PointF startCenter = new PointF(0, 0);

            final ObjectAnimator animation = ObjectAnimator.ofFloat(this,
                    "textLayerSwitchAnimationInterpolated", 0.0f, 1.0f);

            // Entering edit mode animates from the user's placement back to the render placement
            // over the field; entering movable mode animates the other way.
            layerTransform = editMode ?
                    new LayerTransform(currentCenter, startCenter, currentMatrix, startMatrix) :
                    new LayerTransform(currentCenter, startCenter, startMatrix, currentMatrix);
            animation.setDuration(200);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());

            if (!editMode) {
                // Hidden until the animation listener finishes the swap, so the unanimated image
                // does not flash.
                textImageView.setVisibility(View.INVISIBLE);
            }

            animation.addListener(new TextAnimationListener(this, editMode, keyboardNeeded));

            animating = true;
            // StateChanged is dispatched before the animation starts, while animating is already
            // true.
            CEventHub.HUB.dispatch("StateChanged");

            // start the animation after a short delay
            getHandler().postDelayed(new PostAnimationRunnable(this, animation), 10);

        } else {
            // just do the switch right here, without animation
            swapTextSources(editMode, keyboardNeeded);

            // Text Overriding Logic
            if (!editMode) {
                // If the text contains foreign characters we fallback to bitmap
                boolean isTextUnicode = MiscHelpers.UnicodeTextUtils.containsNonLatin(textInput.getText().toString());
                // Non-Latin text is re-rendered into a real coloured bitmap and its view tint is
                // cleared; Latin text keeps its bitmap and is tinted by the view.
                if (isTextUnicode) {
                    renderTextImage(!hasBitmapImage());
                    textImageView.setOverridingColor(null);
                } else {
                    textImageView.setOverridingColor(overrideColor);
                }
            }

            // set image view visible only in non-edit mode
            textImageView.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        }

        // The field's watcher is only attached while editable; in movable mode, only typing in the
        // hidden field reaches the hub.
        if (editMode) {
            textInput.addTextChangedListener(inputWatcher);
        } else {
            textInput.removeTextChangedListener(inputWatcher);
        }

        logDebug("change LayerMode: " + layerMode + "  ->  " + mode);

        // Here we change the mode
        layerMode = mode;
        layerChanged = true;
    }

    /**
     * Moves the text between the visible field and the hidden field and changes which one owns
     * focus and touch handling. The text is copied only when the two differ. Both branches report
     * the switch to modeChangeListener with the focus argument.
     */
    private void swapTextSources(boolean editMode, boolean focus) {

        String editText = UIHelper.KeyboardHelper.getTextString(textInput);
        String moduleText = UIHelper.KeyboardHelper.getTextString(dummyTextInput);

        if (editMode) {
            // Remove the listener before we set a new text when we exit the edit mode
            dummyTextInput.removeTextChangedListener(moduleTextWatcher);

            // Clear the focus and show the Edit Text
            dummyTextInput.clearFocus();
            textInput.setVisibility(View.VISIBLE);

            if (!editText.equals(moduleText)) {
                textInput.setText(moduleText);
                textInput.setSelection(moduleText.length());
            }

            textInput.setSelection(textInput.getText().length());
            textInput.setOnTouchListener(gestureHandler);
            textInput.setOnLongClickListener(gestureHandler);
            textInput.requestFocus();

            // False here shows the cursor, re-enables suggestions and moves the cursor to the end.
            setEditMode(false);

            modeChangeListener.onTextModeChanged(focus);
        } else {
            // render is read before setEditMode, so the matrix is re-centred only when no usable
            // bitmap exists yet.
            boolean render = !hasBitmapImage();
            setEditMode(true);
            renderTextImage(render);
            textInput.setVisibility(View.INVISIBLE);
            textInput.setOnTouchListener(null);
            textInput.setOnLongClickListener(null);

            if (!editText.equals(moduleText)) {
                dummyTextInput.setText(editText);
                dummyTextInput.setSelection(editText.length());
            }

            // Make sure the text is updated
            moduleTextWatcher.setLastText(dummyTextInput.getText().toString());

            // lastText already matches the hidden field when the watcher attaches, so only a later
            // user edit there switches back to editable.
            dummyTextInput.addTextChangedListener(moduleTextWatcher);
            dummyTextInput.requestFocus();

            modeChangeListener.onTextModeChanged(focus);
        }
    }

    /**
     * The analytics event is logged when the previous mode was ZOOM_AND_DRAG, whichever mode
     * follows. Every switch to NONE refreshes the text colours.
     */
    public void setMoveMode(MoveMode mode, int pointerActionCode) {
        logDebug("change TextMoveMode: " + moveMode + "  ->  " + mode);

        if (MoveMode.ZOOM_AND_DRAG == moveMode) {
            AnalyticsManager.getInstance().logEvent("Reposition/Resize Text", "Reposition/Resize Text");
        }

        moveMode = mode;

        this.pointerActionCode = pointerActionCode;

        if (mode == MoveMode.NONE) {
            resetMoveMode();
        }
    }

    public void resetMoveMode() {
        // Passing no bitmap and useColor false makes the refresh analyse the background from
        // backgroundProvider.
        refreshTextImage(null, -1, false);
    }

    /**
     * With an override colour, only the field's text colour is set, and not during an animation.
     * Otherwise it needs a bitmap or useColor. The field gets black when the colour or area is
     * reported dark and white otherwise, and always white when the hub reports the default
     * background. The image and outline are chosen the same way.
     */
    public void refreshTextImage(Bitmap backgroundBitmap, int canvasColor, boolean useColor) {

        // Read from the hub each time with a default of true, so a missing provider counts as the
        // default background.
        fullCanvasBgColorIsDefault = CProviderHub.HUB.obtain(Boolean.class, "FullCanvasBgColorIsDefault", true);

        // We are only updating the color of the text not the text in image view
        if (overrideColor != null) {
            if (!animating) {
                textInput.setTextColor(overrideColor);
            }
        } else {

            Bitmap bitmap = backgroundBitmap;
            if (null == bitmap) {
                bitmap = backgroundProvider.getBackgroundBitmap();
            }

            if (useColor || bitmap != null) {

                // set text color
                if (!animating) {
                    int black = getResources().getColor(android.R.color.black);
                    int white = getResources().getColor(android.R.color.white);

                    boolean useDarkBg = !fullCanvasBgColorIsDefault &&
                            (useColor ?
                                    MiscHelpers.BitmapColorAnalyzer.isColorDark(canvasColor) :
                                    MiscHelpers.BitmapColorAnalyzer.isViewAreaDark(bitmap, textInput));

                    int colorToSet = useDarkBg ? black : white;

                    textInput.setTextColor(colorToSet);
                }

                // Pick the bitmap and outline color for the background
                boolean darkBackgroundNeeded = !fullCanvasBgColorIsDefault &&
                        (useColor ?
                                MiscHelpers.BitmapColorAnalyzer.isColorDark(canvasColor) :
                                isImageInsideCanvas());

                textImageView.setImageBitmap(darkBackgroundNeeded ? colorTextBitmap : whiteTextBitmap);
                textImageView.setOutlineColor(darkBackgroundNeeded ?
                        getResources().getColor(android.R.color.black) :
                        getResources().getColor(android.R.color.white));

                // Notify the send button
                if (!fullCanvasBgColorIsDefault) {
                    // Only a non-default background sends false to "UpdateSendButton"; the default
                    // background sends nothing.
                    CEventHub.HUB.dispatch(Boolean.valueOf(false), "UpdateSendButton");
                }
            }

        }
    }

    @Override
    public void clear(boolean release) {
    }

    @Override
    public boolean isEmpty() {
        // Whitespace-only text counts as empty.
        String text = UIHelper.KeyboardHelper.getTrimmedText(textInput);
        return TextUtils.isEmpty(text);
    }

    /**
     * Renders the text to bitmaps. Stores the results in the text bitmaps.
     */
    private void renderTextImage(boolean resetMatrix) {

        // Initialize the text input
        final String text = UIHelper.KeyboardHelper.getTrimmedText(textInput);

        // Replaced only when trimming changed something; this change is not suppressed, so hub
        // events are dispatched for it.
        if (!text.equals(textInput.getText().toString())) {
            textInput.setText(text);
        }

        // Init the rendering factors
        final float bitmapMultiplier = 3.f;
        // 3 for Latin or empty text, 1 for non-Latin text.
        final float textInputMultiplier = getTextScale(text);

        // Store all of the extra text styling properly
        final float widthWF = textInput.getPaint().measureText(text);
        final float textSize = textInput.getTextSize();

        final Paint paint = new Paint(textInput.getPaint());

        paint.setTextSize(textInput.getTextSize() * textInputMultiplier);
        final float widthWMF = paint.measureText(text);

        // Width before and after scaling: for example, 200 px and 600 px give 1/3, whose inverse 3
        // widens the view's width allowance by as much as the text grew. Empty text makes both
        // widths zero, so the multiplier is used instead of the ratio.
        final float weightFactor = widthWF / widthWMF;

        // Process the text
        inputWatcher.setSuppressed(true);
        MiscHelpers.LinkHighlighter.underlineUrls(textInput);
        inputWatcher.setSuppressed(false);

        // Update the styling
        textInput.setMeasureExtraSpace(false);
        applyTextSize(textSize * textInputMultiplier,
                !TextUtils.isEmpty(text) ?
                        (1 / weightFactor) : textInputMultiplier);

        // Now render bitmap
        // detect if we have to invert the stroke for the image view
        boolean renderWithBackgroundContrast;
        int oldTextColor; // we save old color to restore later

        // When called in editable mode, contrast follows the field's current colour: black, or
        // equal to the override. When movable, it follows a dark background under the image or any
        // override. The colour restored after the snapshots is chosen alongside.
        if (layerMode == LayerMode.EDITABLE) {

            // Save old color
            oldTextColor = textInput.getCurrentTextColor();

            boolean isBlack = oldTextColor == getResources().getColor(
                    android.R.color.black);
            boolean hasOverrideColor = overrideColor != null;
            boolean isOverrideColor = oldTextColor == (overrideColor != null ? overrideColor : 0);

            renderWithBackgroundContrast = isBlack
                    || (hasOverrideColor && isOverrideColor);

        } else {

            final boolean hasBackgroundContrast = isImageInsideCanvas() || (overrideColor != null);
            if (hasBackgroundContrast) {

                if (overrideColor != null) {
                    oldTextColor = overrideColor;
                } else {
                    oldTextColor = getResources().getColor(android.R.color.black);
                }

            } else { // otherwise, we use white
                oldTextColor = getResources().getColor(android.R.color.white);
            }

            renderWithBackgroundContrast = hasBackgroundContrast;
        }

        // Render the text to the bitmap

        if (overrideColor != null) {
            textInput.setTextColor(overrideColor);
        } else {
            textInput.setTextColor(getResources().getColor(android.R.color.black));
        }

        colorTextBitmap = UIHelper.BitmapUtil.viewToBitmap(textInput);

        // A separate black snapshot is only needed when the coloured one used a non-black
        // override.
        if (textInput.getCurrentTextColor() != getResources().getColor(android.R.color.black)) {
            textInput.setTextColor(getResources()
                    .getColor(android.R.color.black));
            blackTextBitmap = UIHelper.BitmapUtil.viewToBitmap(textInput);
        }

        textInput.setTextColor(getResources().getColor(android.R.color.white));
        whiteTextBitmap = UIHelper.BitmapUtil.viewToBitmap(textInput);

        // Reset the original color before returning
        textInput.setTextColor(oldTextColor);

        // if the text input renderer produced a bitmap with
        // different scale as expected, we need to scale accordingly
        if (bitmapMultiplier != textInputMultiplier) {
            final float scalingFactor = 3;
            colorTextBitmap = UIHelper.BitmapUtil.scaleByFactor(colorTextBitmap, scalingFactor);

            if (blackTextBitmap != null) {
                blackTextBitmap = UIHelper.BitmapUtil.scaleByFactor(blackTextBitmap, scalingFactor);
            }
            whiteTextBitmap = UIHelper.BitmapUtil.scaleByFactor(whiteTextBitmap, scalingFactor);
        }

        hasText = !TextUtils.isEmpty(text);
        textInput.setMeasureExtraSpace(true);

        // make sure the text is the same as before
        applyTextSize(textSize, 1.f);

        int bitmapWidth = colorTextBitmap.getWidth();
        int bitmapHeight = colorTextBitmap.getHeight();

        // Re-centres the image on the layer width and canvas height at one-third scale. For
        // example, width 1080, height 1500 and bitmap 900x300 show 300x100 at offset (390,700).
        // startMatrix copies this as the reference for animations and for the moved check on
        // ACTION_DOWN.
        if (resetMatrix) {
            currentMatrix.reset();
            int theWidth = getWidth();
            int theHeight;
            try {
                Object application = Class.forName("com.galvidex.mango.app.MangoApplication")
                        .getMethod("getInstance", null).invoke(null, null);
                theHeight = ((ScreenConfig) Class.forName("com.galvidex.mango.app.MangoApplication")
                        .getMethod("getScreenConfig", null).invoke(application, null)).canvasHeight;
            } catch (Throwable thrown) {
                // Any reflection failure is rethrown unchecked as the original throwable.
                throw sneakyThrow(thrown);
            }
            int xDistance = theWidth / 2 - (int) ((float) bitmapWidth / bitmapMultiplier) / 2;
            int yDistance = theHeight / 2 - (int) ((float) bitmapHeight / bitmapMultiplier) / 2;

            currentMatrix.postScale(1.0f / bitmapMultiplier, 1.0f / bitmapMultiplier);
            currentMatrix.postTranslate(xDistance, yDistance);

            startMatrix.reset();
            startMatrix.postConcat(currentMatrix);
        }

        // we need to store the corners in bitmap coordinates;
        // once we know how to transform the bitmap to view
        // coordinates, we can use that information for clipping

        Point tl = new Point(0, 0);
        Point tr = new Point(bitmapWidth, 0);
        Point bl = new Point(0, bitmapHeight);
        Point br = new Point(bitmapWidth, bitmapHeight);
        // Stored clockwise, so the transformed corners form a proper polygon and corners 0 and 2
        // are opposite.
        corners[0] = tl;
        corners[1] = tr;
        corners[2] = br;
        corners[3] = bl;

        // The contrast case shows the coloured bitmap with a black outline; otherwise the white
        // bitmap is shown with a white outline.
        textImageView.setImageBitmap(renderWithBackgroundContrast ? colorTextBitmap : whiteTextBitmap);
        textImageView.setOutlineColor(renderWithBackgroundContrast ?
                getResources().getColor(android.R.color.black) :
                getResources().getColor(android.R.color.white));

        textImageView.setImageMatrix(currentMatrix);
    }


    /**
     * Empty text uses 3, so empty renders follow the Latin path; any non-Latin character drops the
     * factor to 1.
     */
    private float getTextScale(String text) {
        if (TextUtils.isEmpty(text)) {
            return 3.f;
        }

        boolean hasNonLatinChars = MiscHelpers.UnicodeTextUtils.containsNonLatin(text);
        return hasNonLatinChars ? 1.f : 3.f;
    }

    /**
     * Call this to allow a bitmap to be created at a proper zoom level.
     *
     * @param textSize      Define an exact text size in pixels
     * @param inputViewSize Factor applied to the available width of the text view
     */
    private void applyTextSize(float textSize, float inputViewSize) {

        textInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        int widthMeasuredSpec = MeasureSpec.makeMeasureSpec((int) ((getWidth() - 2 * defaultPaddingHorizontal)
                * inputViewSize), MeasureSpec.AT_MOST);
        textInput.measure(widthMeasuredSpec, 0);
        widthMeasuredSpec = MeasureSpec.makeMeasureSpec(textInput.getMeasuredWidth() + textInput.getCharWidth(), MeasureSpec.EXACTLY);
        textInput.measure(widthMeasuredSpec, 0);
    }

    /**
     * Returns the background analyser's dark result for the axis-aligned box around the
     * transformed image, not a bounds test. With no bitmap, it returns true.
     */
    private boolean isImageInsideCanvas() {

        if (!hasBitmapImage()) {
            return true;
        }

        final PointF[] canvasTransformedCorners = getTransformedCorners();

        // Sort corners
        final PointF[] cornersX = Arrays.copyOfRange(canvasTransformedCorners, 0, 4);
        final PointF[] cornersY = Arrays.copyOfRange(canvasTransformedCorners, 0, 4);
        Arrays.sort(cornersX, xComparator);
        Arrays.sort(cornersY, yComparator);

        // Get the region for analysis
        final int top = (int) cornersY[0].y;
        final int left = (int) cornersX[0].x;
        final int right = (int) cornersX[3].x;
        final int bottom = (int) cornersY[3].y;

        final int width = right - left;
        final int height = bottom - top;

        return MiscHelpers.BitmapColorAnalyzer.isRegionDark(backgroundProvider.getBackgroundBitmap(), left, top, width, height);
    }

    /**
     * Both fields share the listener, so the back key is caught whichever one has focus.
     */
    public void setOnBackKeyStealedListener(BackStealerEditText.BackKeyStealedListener backKeyStealedListener) {
        dummyTextInput.setOnBackKeyStealedListener(backKeyStealedListener);
        textInput.setOnBackKeyStealedListener(backKeyStealedListener);
    }

    public void setLayerTouchDelegator(TouchDelegate touchDelegate) {
        this.touchDelegate = touchDelegate;
    }

    public void setOnCanvasTextChangedListener(CanvasTextListener listener) {
        this.canvasTextListener = listener;
        // A non-null listener is notified once straight away, so it sees the current text without
        // waiting for an edit.
        if (canvasTextListener != null) {
            canvasTextListener.onCanvasTextChanged();
        }
    }

    private void logDebug(String debug) {
    }

    // Ray casting point-in-polygon test: the point is inside if a ray from it
    // crosses the polygon's edges an odd number of times.
    private boolean pointInPolygon(int npol, float[] xp, float[] yp, float x,
                                   float y) {
        int i, j;
        boolean c = false;

        // j trails i, so each pass tests the edge from vertex j to vertex i, starting with the
        // closing edge. Edges whose ends lie on the same side of y fail the first test, so the
        // division never sees equal y values.
        for (i = 0, j = npol - 1; i < npol; j = i++) {
            if ((((yp[i] > y) != (yp[j] > y)) && (x < (xp[j] - xp[i])
                    * (y - yp[i]) / (yp[j] - yp[i]) + xp[i])))
                c = !c;
        }

        return c;
    }

    @Handles("FontSelected")
    public void onUserSelectedFont(final FontType fontType) {
        // Applied only while the hub reports "FullPopMode"; the Boolean from the hub is unboxed
        // here.
        if (CProviderHub.HUB.obtain(Boolean.class, "FullPopMode")) {
            setFontType(fontType);
        }
    }

    @Handles("FontColorSelected")
    public void onUserSelectedTextColor(final Integer color) {
        if (CProviderHub.HUB.obtain(Boolean.class, "FullPopMode")) {
            setOverrideColor(color);
        }
    }

    /**
     * The same colour only persists again. Clearing an override in movable mode reuses the black
     * bitmap as the coloured one, then refreshes automatic colours. A new colour sets the field
     * and outline, and Latin text is tinted while non-Latin text is rendered again. null is
     * persisted as noColor.
     */
    public void setOverrideColor(final Integer color) {

        if (color != null && color.equals(overrideColor)) {
            MangoSettings.CanvasSettings.setLastSelectedTextColor(color, false);
            return;
        }

        // Reuse the black text bitmap instead of re-rendering
        if (layerMode == LayerMode.MOVABLE && blackTextBitmap != null && overrideColor != null && color == null) {
            colorTextBitmap = blackTextBitmap;
        }


        // Persist the selected color
        if (null == color) {
            MangoSettings.CanvasSettings.setLastSelectedTextColor(MangoSettings.CanvasSettings.noColor, false);
        } else {
            MangoSettings.CanvasSettings.setLastSelectedTextColor(color, false);
        }

        overrideColor = color;
        // Clear override
        if (overrideColor == null) {
            textImageView.setOverridingColor(null);
            resetMoveMode();
        } else {

            textInput.setTextColor(overrideColor);
            textImageView.setOutlineColor(overrideColor);

            // If the text contains foreign characters we fallback to bitmap
            boolean isTextUnicode = MiscHelpers.UnicodeTextUtils.containsNonLatin(textInput.getText().toString());
            if (isTextUnicode) {
                renderTextImage(!hasBitmapImage());
                textImageView.setOverridingColor(null);
            } else {
                textImageView.setOverridingColor(overrideColor);
            }
        }
    }

    public void setFontType(final FontType fontType) {
        // The typeface changes at once; a non-empty text gets follow-up work posted to the field's
        // message queue, so it runs after this call returns.
        this.fontType = fontType;
        textInput.setTypeface(FontManager2.getInstance().getTypeface(fontType));
        if (!TextUtils.isEmpty(UIHelper.KeyboardHelper.getTrimmedText(textInput))) {
            textInput.post(new FontChangeRunnable(this));
        }
    }

    @Provides("CanvasText")
    public EditText getTextInput() {
        return textInput;
    }

    @Provides("BackStealer")
    public EditText getDummyBackStealerInput() {
        return dummyTextInput;
    }

    /**
     * Ignored in movable mode. Trims the text, re-underlines links, then hides the cursor and
     * turns off suggestions.
     */
    public void beginTextEdit() {

        if (layerMode != LayerMode.EDITABLE) {
            return;
        }

        syncTextFromInput();
        setEditMode(true);
    }

    private void syncTextFromInput() {
        // keep text in edit text and on image in sync
        String newText = UIHelper.KeyboardHelper.getTrimmedText(textInput);
        // Not suppressed, so this reset dispatches hub events even when the trimmed text is
        // unchanged.
        textInput.setText(newText);
        MiscHelpers.LinkHighlighter.underlineUrls(textInput);
    }

    public void endTextEdit() {
        if (layerMode != LayerMode.EDITABLE) {
            return;
        }

        syncTextFromInput();
        setEditMode(false);
    }

    public void moveCursorToEnd() {
        textInput.setSelection(textInput.getText().toString().length());
    }

    /**
     * True hides the cursor, adds the no-suggestions flag and drops composing text; false reverses
     * the flag, shows the cursor and moves it to the end of non-empty text.
     */
    private void setEditMode(boolean isInEditMode) {
        // Not only visibility, remove the cursor
        if (isInEditMode) {

            textInput.setCursorVisible(false);
            textInput.setInputType(textInput.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            textInput.clearComposingText();

        } else {

            textInput.setCursorVisible(true);
            textInput.setInputType(textInput.getInputType() & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            // Change the cursor to move to the end of the string
            if (textInput.getText().toString().length() > 0) {
                textInput.setSelection(textInput.getText().toString().length());
            }
        }
    }

    public void setTextModuleBackgroundProvider(BackgroundProvider theProvider) {
        backgroundProvider = theProvider;
    }

    public void setTextModuleMoveEnforcer(MoveEnforcer theEnforcer) {
        moveEnforcer = theEnforcer;
    }

    public void setTextModeChangeListener(TextModeListener textModeListener) {
        modeChangeListener = textModeListener;
    }

    public void setOnCanvasTextTouchListener(CanvasTouchListener canvasTouchListener) {
        this.canvasTouchListener = canvasTouchListener;
    }

    @Override
    public void onClipboardAction() {
        // The clipboard change is handled later through a runnable posted to the field, not during
        // the callback.
        textInput.post(new ContentChangedRunnable(this));
    }

    @Override
    public boolean onToggle(boolean show) {
        EditText target;
        if (layerMode == LayerMode.MOVABLE) {
            target = this.dummyTextInput;
        } else {
            target = textInput;
        }
        UIHelper.KeyboardHelper.setKeyboardVisible(getContext(), target, show);
        target.requestFocus();
        return true;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface CanvasTextListener {
        void onCanvasTextChanged();

        void onEditStateChanged(boolean isEdit);

        void onLayerMoved();
    }

    public interface CanvasTouchListener {
        void onCanvasTouched();
    }

    /**
     * Receives touch events the layer forwards after switching to movable mode.
     */
    public interface TouchDelegate {
        void dispatchTouch(MotionEvent event);
    }

    public interface BackgroundProvider {
        Bitmap getBackgroundBitmap();
    }

    public interface MoveEnforcer {
        boolean canMove();
    }

    public interface TextModeListener {
        void onTextModeChanged(boolean isEditMode);
    }

    /**
     * Watches the hidden field in movable mode; only text different from lastText counts, and then
     * the layer switches to editable without animation.
     */
    class ModuleTextWatcher implements TextWatcher {

        private String lastText;

        private ModuleTextWatcher() {
        }

        public void setLastText(String text) {
            this.lastText = text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Empty
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals(lastText)) {
                lastText = s.toString();
                if (layerMode == LayerMode.MOVABLE) {
                    setLayerMode(LayerMode.EDITABLE);
                }
            }
        }
    }

    /**
     * Every change marks textChangedFlag. Unless suppressed, it then broadcasts the full text and
     * StateChanged, and notifies canvasTextListener except right after a restore.
     */
    public class InputTextWatcher implements TextWatcher {

        private boolean suppressNotifications = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // If the textField is not suppressed we notify the module
            textChangedFlag = true;
            if (suppressNotifications) {
                return;
            }

            CEventHub.HUB.dispatch(s.toString(), "FullTextStringChanged");
            CEventHub.HUB.dispatch("StateChanged");


            if (canvasTextListener != null && !restoringState) {
                canvasTextListener.onCanvasTextChanged();
            }
            restoringState = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        public void setSuppressed(boolean isSuppressed) {
            suppressNotifications = isSuppressed;
        }

    }

    /**
     * Ascending order by x, or by y for YComparator, via Float.compare.
     */
    static class XComparator implements Comparator<PointF> {

        private XComparator() {
        }

        @Override
        public int compare(PointF lhs, PointF rhs) {
            return compareX(lhs, rhs);
        }

        public int compareX(PointF o1, PointF o2) {
            return Float.compare(o1.x, o2.x);
        }
    }

    static class YComparator implements Comparator<PointF> {

        private YComparator() {
        }

        @Override
        public int compare(PointF lhs, PointF rhs) {
            return compareY(lhs, rhs);
        }

        public int compareY(PointF o1, PointF o2) {
            return Float.compare(o1.y, o2.y);
        }
    }

    /**
     * Handles touches on the visible field: a drag past 25 px turns the field into a movable
     * image, while a long click or double tap marks a long press.
     */
    public class GestureHandler extends GestureDetector.SimpleOnGestureListener implements View.OnLongClickListener, View.OnTouchListener {

        private PointF lastDownPoint = null;

        private GestureHandler() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector sees every event first, so double taps and long presses are found even
            // for moves this handler consumes.
            gestureDetector.onTouchEvent(event);
            canvasTouchListener.onCanvasTouched();

            boolean handled;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    // Downs are not consumed, so the field still places the cursor.
                    lastDownPoint = new PointF(event.getX(), event.getY());
                    handled = false;
                    longPressed = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float distance = distance(lastDownPoint.x, lastDownPoint.y, event.getX(), event.getY());
                    // Beyond 25 px from the down point, and without a long press, the bitmaps are
                    // dropped. The switch to movable renders a fresh, re-centred image, and a
                    // synthetic ACTION_DOWN at the layer centre, e.g. (540,750) for 1080x1500,
                    // goes to touchDelegate. Every move is consumed.
                    if (distance > 25 && !isLongPressed(LayerText.this)) {
                        whiteTextBitmap = null;
                        colorTextBitmap = null;
                        setLayerMode(LayerMode.MOVABLE);
                        MotionEvent newEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, getWidth() / 2, getHeight() / 2, 0);
                        touchDelegate.dispatchTouch(newEvent);
                        newEvent.recycle();
                        handled = true;
                    } else {
                        handled = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // The release clears the long press and posts a runnable with this layer;
                    // lastDownPoint is reset for the next gesture.
                    longPressed = false;
                    getHandler().post(new LongPressRunnable(LayerText.this));
                    lastDownPoint = null;
                    handled = false;
                    break;

                default:
                    handled = false;
            }

            return handled;
        }

        @Override
        public boolean onLongClick(View v) {
            // Both long click and double tap mark a long press and report it to
            // canvasTextListener; they return false, so the field's own handling still runs.
            triggerLongPress();
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            triggerLongPress();
            return false;
        }

        private void triggerLongPress() {
            longPressed = true;
            if (canvasTextListener != null) {
                canvasTextListener.onEditStateChanged(isLongPressed(LayerText.this));
            }
        }

    }
}
