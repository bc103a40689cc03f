package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galvidex.mango.app.MangoApplication;
import com.pop.messenger.R;

import unnamed.ShutterActionTask;
import unnamed.ShutterDelayedTask;
import unnamed.ShutterEnableTask;
import unnamed.ShutterProgressTask;
import unnamed.ShutterResetTask;

/**
 * Draws one of three bitmaps chosen by shutterState and follows a vertical drag. Dragging the
 * pressed bitmap past the view's bottom switches to RECORDING. Touches arrive through
 * handleTouchEvent and onShutterTouch, not onTouchEvent.
 */
public class ShutterCameraButton extends View {
    private Bitmap buttonBitmap;

    private Bitmap videoButtonBitmap;

    private Bitmap pressedBitmap;

    private ShutterState shutterState;

    private ShutterVideoCallbacks videoCallbacks;

    private boolean touching;

    private boolean pressPending;

    private float pressY;

    private float currentY;

    private float viewHeight;

    private float buttonTop;

    private boolean recording;

    private boolean stopOnRelease;

    /**
     * Distance moved per step of the drag animation.
     */
    private static final float dragStep;

    private static final float clickDragThreshold;

    static {
        // Read once at class load from the application singleton, so that instance must exist
        // before this class is first used. getDimension returns pixels.
        dragStep = MangoApplication.getInstance().getResources().getDimension(R.dimen.video_module_drag_animation_step);
        clickDragThreshold = MangoApplication.getInstance().getResources().getDimension(R.dimen.video_module_max_drag_distance_for_click);
    }

    private Runnable pressRunnable = new ShutterProgressTask(this);

    private Runnable cancelPressRunnable = new ShutterActionTask(this);

    private Runnable resetRunnable = new ShutterResetTask(this);

    private Runnable recordStartRunnable = new ShutterEnableTask(this);

    /**
     * Shutter states enum
     */
    public enum ShutterState {
        INITIAL, PRESSED, RECORDING
    }



    public ShutterCameraButton(Context context) {
        this(context, null);
    }

    public ShutterCameraButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ShutterCameraButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadBitmaps();
    }

    private void loadBitmaps() {
        buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_module_camera_button);
        pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_module_camera_button_pressed);
        videoButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_module_video_button);
        shutterState = ShutterState.INITIAL;
    }

    public void setShutterButtonState(ShutterState state) {
        shutterState = state;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(Canvas canvas) {
        drawButton(canvas);
        super.draw(canvas);
    }

    /**
     * This method is called whenever a touch is received.
     *
     * @param event
     *            - The touch event
     * @return true if handled; false otherwise
     *          for the event being handled
     */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // While recording, the press is ignored if a press is still pending;
            // otherwise it stops the recording.

            if (recording && pressPending) {
                break;
            } else if (recording) {
                stopRecording();
                return true;
            }

            if (event.getY() > buttonTop + buttonBitmap.getHeight() || event.getY() < buttonTop) {
                // Make sure to only accept touches within the button bitmap bounds
                break;
            }

            // Posted on the application's main handler, not the view's, so only removeCallbacks on
            // that same handler cancels it. A drag beyond clickDragThreshold removes it.
            getMainHandler().postDelayed(cancelPressRunnable, 250); // Send this one to the UI thread after a delay of 250ms

            shutterState = ShutterState.PRESSED;
            touching = true;

            if (videoCallbacks != null) {
                videoCallbacks.onPress();
            }

            // The grab point measured from the bitmap top. For example, with buttonTop 0 and a
            // touch at y 30, pressY is 30; moving to y 80 draws the bitmap top at 50, keeping the
            // finger on the same spot.
            pressY = event.getY() - buttonTop;

            return true;
        case MotionEvent.ACTION_UP:
            // Unless set to stop on release, ignore the release while recording
            // or while a press is pending
            touching = false;

            // While recording or pending, a release keeps the current state unless stopOnRelease
            // is set.
            if ((recording || pressPending) && !stopOnRelease) {
                return true;
            }

            // Runs even when not recording, so every handled release returns the button to
            // INITIAL.
            stopRecording();

            if (videoCallbacks != null) {
                videoCallbacks.onRelease();
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            // If we are recording, not touching or in a press pending state, ignore the event
            if (recording || !touching || pressPending) {
                return true;
            }

            updateDragPosition(event.getY());

            if (Math.abs(event.getY() - pressY) > clickDragThreshold) {
                getMainHandler().removeCallbacks(cancelPressRunnable);
            }
            return true;
        }

        return false;
    }

    /**
     * onRecordingStop fires only if recording was true; the state reset always runs.
     */
    public void stopRecording() {
        if (videoCallbacks != null && recording) {
            videoCallbacks.onRecordingStop();
        }

        resetState();
    }

    /**
     * Clears every flag and removes queued reset and record-start runs from the main handler, then
     * redraws the INITIAL bitmap.
     */
    public void resetState() {
        getMainHandler().removeCallbacks(resetRunnable);

        getMainHandler().removeCallbacks(recordStartRunnable);

        shutterState = ShutterState.INITIAL;
        recording = false;
        pressPending = false;
        touching = false;
        stopOnRelease = false;

        invalidate();
    }

    /**
     * This method is called whenever a touch is received.
     *
     * @param event
     *            - The touch event
     * @return true if handled; false otherwise
     *          for the event being handled
     */
    public boolean onShutterTouch(MotionEvent event) {
        // Determine what kind of event is received
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (recording) {
                stopRecording();
                return true;
            }

            // No bounds check here, unlike handleTouchEvent. pressPending makes handleTouchEvent
            // ignore moves and releases.
            pressPending = true;
            currentY = 0;
            shutterState = ShutterState.PRESSED;

            getMainHandler().postDelayed(pressRunnable, 16); // Start the press runnable

            return true;
        case MotionEvent.ACTION_MOVE:
            return true;
        case MotionEvent.ACTION_UP:
            // pressPending is still true here, so the release is ignored unless stopOnRelease is
            // set.
            return handleTouchEvent(event);
        }
        return false;
    }

    private void updateDragPosition(float newY) {
        // Moves are followed only while a press is pending or touching, and never once recording.
        if (!(pressPending || touching) || recording) {
            return;
        }

        // Dragging normally
        if (isPastBottom(newY) && isPastPressY(newY)) {
            currentY = newY;
        }
        // Just went past a full press - initiate recording
        else if (!isPastBottom(newY) && isPastPressY(newY)) {
            // Setting recording blocks all further drag updates until resetState.
            shutterState = ShutterState.RECORDING;

            // RECORDING draws with its bottom at currentY, so the video bitmap sits flush with the
            // view bottom.
            currentY = viewHeight;

            recording = true;

            if (videoCallbacks != null) {
                getMainHandler().post(new ShutterDelayedTask(this));
            }
        }

        // Begin to move back up - reset the image to the pressed state again
        else if (isPastBottom(newY) && !isPastPressY(newY)) {
            // Snaps back so the PRESSED bitmap is drawn with its top at 0. Moves outside all three
            // branches leave currentY unchanged.
            currentY = pressY;
        }
        invalidate();
    }

    private boolean isPastBottom(float y) {
        return (y - pressY + pressedBitmap.getHeight()) <= viewHeight;
    }

    private boolean isPastPressY(float y) {
        return (y - pressY) >= 0;
    }

    // Draw the button bitmap for the current state
    private void drawButton(Canvas canvas) {
        // updateDragPosition uses viewHeight, which stays 0 until the first draw.
        if (canvas.getHeight() != viewHeight) {
            viewHeight = canvas.getHeight();
        }
        switch (shutterState) {
        case INITIAL:
            int x = (canvas.getWidth() - buttonBitmap.getWidth()) / 2;
            canvas.drawBitmap(buttonBitmap, x , 0, null);
            // Zeroing these makes the next press measure pressY from the top of the view.
            currentY = 0;
            buttonTop = 0;
            break;
        case PRESSED:
            x = (canvas.getWidth() - pressedBitmap.getWidth()) / 2;
            buttonTop = currentY - pressY;
            canvas.drawBitmap(pressedBitmap, x, buttonTop, null);
            break;
        case RECORDING:
            x = (canvas.getWidth() - videoButtonBitmap.getWidth()) / 2;
            buttonTop = currentY - videoButtonBitmap.getHeight();
            canvas.drawBitmap(videoButtonBitmap, x, buttonTop, null);
            break;
        }
    }

    /**
     * Sets callbacks for video recording.
     * @param callbacks - event listener to handle the actual video recording.
     */
    public void setShutterVideoCameraCallbacks(ShutterVideoCallbacks callbacks) {
        videoCallbacks = callbacks;
    }

    /**
     * Video callbacks - clients must implement these methods.
     */
    public interface ShutterVideoCallbacks {
        void onPress();
        void onCancel();
        void onRelease();
        void onRecordingStart();
        void onRecordingStop();
    }


    public void scheduleReset() {
        // Delay is 10000 ms. Two calls queue two runs; resetState removes all of them.
        getMainHandler().postDelayed(resetRunnable, 10000);
    }

    /**
     * All posts and removals must go through this handler so that cancellation matches.
     */
    private Handler getMainHandler() {
        return MangoApplication.getInstance().getMainThreadHandler();
    }


    // Accessors for the posted tasks of this button (unnamed.Shutter*Task).

    public static boolean isTouching(ShutterCameraButton button) {
        return button.touching;
    }

    public static boolean isRecording(ShutterCameraButton button) {
        return button.recording;
    }

    public static void setRecording(ShutterCameraButton button, boolean recording) {
        button.recording = recording;
    }

    public static void setPressPending(ShutterCameraButton button, boolean pressPending) {
        button.pressPending = pressPending;
    }

    public static void setShutterState(ShutterCameraButton button, ShutterState state) {
        button.shutterState = state;
    }

    public static ShutterVideoCallbacks getVideoCallbacks(ShutterCameraButton button) {
        return button.videoCallbacks;
    }

    public static Handler getHandler(ShutterCameraButton button) {
        return button.getMainHandler();
    }

    public static Runnable getResetRunnable(ShutterCameraButton button) {
        return button.resetRunnable;
    }

    public static Runnable getPressRunnable(ShutterCameraButton button) {
        return button.pressRunnable;
    }

    public static float getCurrentY(ShutterCameraButton button) {
        return button.currentY;
    }

    public static float setCurrentY(ShutterCameraButton button, float currentY) {
        button.currentY = currentY;
        return currentY;
    }

    public static float getViewHeight(ShutterCameraButton button) {
        return button.viewHeight;
    }

    public static float getDragStep() {
        return dragStep;
    }

    /** Moves the pressed button to y, as a drag of the finger would. */
    public static void dragTo(ShutterCameraButton button, float y) {
        button.updateDragPosition(y);
    }

    public static boolean isEnabled(ShutterCameraButton button) {
        return button.isEnabled();
    }

    public static void setEnabled(ShutterCameraButton button, boolean enabled) {
        button.setEnabled(enabled);
    }
}
