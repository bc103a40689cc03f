/*
 * Keeps one Matrix as the image's transform. fitImage resets it to the covering scale whenever the
 * bitmap or the view size changes, and handleTouch feeds it touch events: a pinch scales around
 * the fingers' midpoint and a drag shifts it by the finger's movement. After each change
 * keepViewCovered pushes the image back over any uncovered edge, and the distances pushed add up
 * in overscrolled from the gesture's down event. setMoving turns the start and end of motion into
 * single listener calls.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image that fills the view (center crop) and, when zoom is enabled, can be dragged with one
 * finger and pinched with two, never uncovering the view. The owner forwards touches with
 * {@link #handleTouch(MotionEvent)}. A drag that pushes past the image's edge is an overscroll: it
 * is left to the views behind.
 */
public class TouchImageView extends ImageView {

    public interface OnImageMovingListener {
        void onImageMoving(boolean isMoving);
    }

    public interface OnImageSettledListener {
        void onImageSettled();
    }

    public interface OnImageOverscrolledListener {
        boolean isPictureLayerEmpty();

        /** The gesture left to the views behind must not also reach the picture. */
        void suppressNextTouch();
    }

    public interface OverScrollListener extends OnImageOverscrolledListener {
    }

    public interface MovingListener extends OnImageMovingListener {
        void setAlphaLayerVisible(boolean visible);
    }

    /**
     * Limit as a multiple of minScale, not an absolute scale: with minScale 0.5 the image may grow
     * to scale 2.
     */
    private static final float MAX_ZOOM = 4f;
    /** Pixels a gesture may push past an edge, in all, before it counts as an overscroll. */
    private static final float OVERSCROLL_SLOP = 40f;

    private final Matrix matrix = new Matrix();
    private final PointF lastPoint = new PointF();
    /**
     * Scale at which the image just covers the view; fitImage sets it and pinching never goes
     * below it.
     */
    private float minScale = 1f;
    /**
     * Finger spacing at the last pointer down or pinch step; while it is 0, move treats the
     * gesture as a drag.
     */
    private float lastSpacing;
    /**
     * Sum of the distances keepViewCovered pushed back since the last ACTION_DOWN.
     */
    private float overscrolled;
    private boolean zoomEnabled = true;
    /**
     * Last state reported, so setMoving can drop repeats.
     */
    private boolean moving;
    private OnImageMovingListener movingListener;
    private OnImageSettledListener settledListener;
    private OnImageOverscrolledListener overscrolledListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setOnImageMovingListener(OnImageMovingListener listener) {
        movingListener = listener;
    }

    public void setOnImageSettledListener(OnImageSettledListener listener) {
        settledListener = listener;
    }

    public void setOnImageOverscrolledListener(OnImageOverscrolledListener listener) {
        overscrolledListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Scales the image to cover the view and centers it. */
    private void fitImage() {
        // Skipped until there is an image and the view has a size; onSizeChanged runs it again
        // once layout gives a size.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float width = getDrawable().getIntrinsicWidth();
        float height = getDrawable().getIntrinsicHeight();
        // A 1000x500 image in a 400x400 view gets max(0.4, 0.8) = 0.8, so it becomes 800x400 and
        // is shifted left by 200 to center it.
        minScale = Math.max(getWidth() / width, getHeight() / height);
        matrix.setScale(minScale, minScale);
        matrix.postTranslate((getWidth() - width * minScale) / 2, (getHeight() - height * minScale) / 2);
        setImageMatrix(matrix);
    }

    /**
     * @return true when the touch moved or zoomed the image
     */
    public boolean handleTouch(MotionEvent event) {
        // Returning false here leaves the matrix untouched and lets the owner hand the event
        // elsewhere.
        if (!zoomEnabled || getDrawable() == null
                || (overscrolledListener != null && overscrolledListener.isPictureLayerEmpty())) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                overscrolled = 0;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = spacing(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                return move(event);
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays becomes the drag point
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastPoint.set(event.getX(remaining), event.getY(remaining));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setMoving(false);
                return true;
            default:
                return false;
        }
    }

    private boolean move(MotionEvent event) {
        // The factor is clamped so the scale stays between minScale and MAX_ZOOM times it: at
        // currentScale 1.6 with minScale 0.8, factor lies in [0.5, 2].
        if (event.getPointerCount() > 1 && lastSpacing > 0) {
            float spacing = spacing(event);
            float currentScale = currentScale();
            float factor = spacing / lastSpacing;
            factor = Math.max(minScale / currentScale, Math.min(MAX_ZOOM * minScale / currentScale, factor));
            matrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            lastSpacing = spacing;
        } else {
            // lastPoint moves with each step, so each drag delta counts once.
            float dx = event.getX() - lastPoint.x;
            float dy = event.getY() - lastPoint.y;
            lastPoint.set(event.getX(), event.getY());
            matrix.postTranslate(dx, dy);
        }
        // Clamping before setImageMatrix means no uncovered frame is ever drawn.
        overscrolled += keepViewCovered();
        setImageMatrix(matrix);
        // Past the slop the gesture is given up and moving is reported false, so the views behind
        // can take it. For example, pushes of 15, 15 and 12 pixels sum to 42, which is above 40.
        if (overscrolled > OVERSCROLL_SLOP && overscrolledListener != null) {
            overscrolledListener.suppressNextTouch();
            setMoving(false);
            return false;
        }
        setMoving(true);
        return true;
    }

    /**
     * Moves the image back so that it covers the view.
     *
     * @return how far the image had to be moved back
     */
    private float keepViewCovered() {
        RectF bounds = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(bounds);
        // The scale never drops below minScale, so the image is at least as large as the view and
        // at most one edge per axis can be uncovered.
        float dx = bounds.left > 0 ? -bounds.left : (bounds.right < getWidth() ? getWidth() - bounds.right : 0);
        float dy = bounds.top > 0 ? -bounds.top : (bounds.bottom < getHeight() ? getHeight() - bounds.bottom : 0);
        matrix.postTranslate(dx, dy);
        // Takes the larger axis, not the sum: a push of 10 across and 25 down counts as 25.
        return Math.max(Math.abs(dx), Math.abs(dy));
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the x scale is read; every scaling here is uniform, so it stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void setMoving(boolean isMoving) {
        if (moving == isMoving) {
            return;
        }
        moving = isMoving;
        if (movingListener != null) {
            movingListener.onImageMoving(isMoving);
        }
        // The settled listener hears only the change from moving to still.
        if (!isMoving && settledListener != null) {
            settledListener.onImageSettled();
        }
    }
}
