package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A color wheel that opens around the finger on the canvas. The owner forwards its touches with
 * {@link #handleTouch(MotionEvent)} and opens the wheel with {@link #startSelection()}; while it is
 * open, the direction from the wheel's center to the finger picks the hue and the distance the
 * saturation (full at the rim). Lifting the finger closes the wheel and keeps the last color.
 */
public class CircularColorPickerView extends View {

    private static final float RADIUS_DP = 100f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private boolean selectionActive;
    private float centerX;
    private float centerY;
    private float touchX;
    private float touchY;
    private Integer currentColor;

    public CircularColorPickerView(Context context) {
        this(context, null);
    }

    public CircularColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(radius / 4);
    }

    /**
     * Opens the wheel around the last touched point.
     */
    public void startSelection() {
        selectionActive = true;
        centerX = touchX;
        centerY = touchY;
        invalidate();
    }

    public boolean isSelectionActive() {
        return selectionActive;
    }

    /**
     * @return the color picked last, null before any was picked
     */
    public Integer getCurrentColor() {
        return currentColor;
    }

    public void handleTouch(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (selectionActive) {
                    currentColor = colorAt(touchX - centerX, touchY - centerY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectionActive = false;
                invalidate();
                break;
            default:
                break;
        }
    }

    private int colorAt(float dx, float dy) {
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360f;
        }
        float saturation = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!selectionActive) {
            return;
        }
        // The gradient starts at 0 degrees (pointing right) and turns clockwise, like atan2 above.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        ringPaint.setShader(new SweepGradient(centerX, centerY, hues, null));
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        if (currentColor != null) {
            colorPaint.setColor(currentColor);
            canvas.drawCircle(touchX, touchY, radius / 5, colorPaint);
        }
    }
}
