/*
 * Draws a debug overlay from values pushed in by setters. Two point series are drawn as closed
 * polygons with indexed coordinate labels, touch points as blue circles joined only between the
 * last two, and an optional translucent green rectangle. Every setter except the touch one calls
 * invalidate.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pop.messenger.R;

import unnamed.Vector2;

public class DebugView
    extends View
{
    private int pointRadius;
    private int textOffset;
    private PointF[] debugPoints;
    private PointF[] extraPoints;
    private PointF[] touchPoints;
    private Rect highlightRect;

    private Paint redPaint;
    private Paint greenFillPaint;
    private Paint bluePaint;
    private Paint redStrokePaint;
    private Paint blueStrokePaint;
    private Paint textPaint;

    public DebugView(final Context context)
    {
        this(context, null, 0);
    }

    public DebugView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DebugView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        initPaints();
    }

    public void setDebugPoints(final PointF[] debugPoints)
    {
        this.debugPoints = debugPoints;
        invalidate();
    }

    public void setExtraPoints(final PointF[] extraPoints)
    {
        this.extraPoints = extraPoints;
        invalidate();
    }

    public void setDebugTouchPoints(final Vector2[] touchPoints)
    {
        this.touchPoints = new PointF[touchPoints.length];

        for (int i = 0; i < touchPoints.length; i++)
        {
            // Each Vector2 is copied into a new PointF, so later changes to the source array do
            // not affect what is drawn.
            this.touchPoints[i] = new PointF(touchPoints[i].getXValue(), touchPoints[i].getYValue());
        }
    }

    public void setDebugTextColorRect(final Rect highlightRect)
    {
        this.highlightRect = highlightRect;
        invalidate();
    }

    private void initPaints()
    {
        pointRadius = (int) getResources().getDimension(R.dimen.radius);

        redPaint = new Paint();
        redPaint.setColor(getResources().getColor(R.color.red));

        bluePaint = new Paint();
        bluePaint.setColor(getResources().getColor(R.color.blue_default));

        // The Paint copy constructor carries over the color, so the stroke and text paints match
        // their base colors.
        redStrokePaint = new Paint(redPaint);
        redStrokePaint.setStrokeWidth(getResources().getDimension(R.dimen.padding_xxsmall));

        blueStrokePaint = new Paint(bluePaint);
        blueStrokePaint.setStrokeWidth(getResources().getDimension(R.dimen.padding_xxsmall));

        textPaint = new Paint(redPaint);
        textPaint.setTextSize(getResources().getDimension(R.dimen.font_size_normal));

        greenFillPaint = new Paint();
        greenFillPaint.setColor(getResources().getColor(R.color.green_group));
        greenFillPaint.setStyle(Paint.Style.FILL);
        // Alpha 127 of 255 draws the highlight at about half opacity.
        greenFillPaint.setAlpha(127);

        textOffset = (int) getResources().getDimension(R.dimen.padding_medium);
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        // Draw order is fixed: the red series, then the blue series, then the touch points, and
        // the highlight last, on top.
        drawPointSeries(canvas, debugPoints, redStrokePaint);
        drawPointSeries(canvas, extraPoints, blueStrokePaint);
        drawTouchPoints(canvas, touchPoints);
        drawHighlightRect(canvas, highlightRect);
    }

    private void drawHighlightRect(final Canvas canvas, final Rect rect)
    {
        if (highlightRect != null)
        {
            canvas.drawRect(highlightRect, greenFillPaint);
        }
    }

    private void drawPointSeries(final Canvas canvas, final PointF[] series, final Paint linePaint)
    {
        // A null or empty series draws nothing.
        if (series != null && series.length > 0)
        {
            for (int i = 0; i < series.length; i++)
            {
                // Labels are offset by index: 0 is drawn at (-o,+o), 1 at (+o,+o), 2 at (+o,-o),
                // and 3 or above at (-o,-o), where o is textOffset.
                boolean directionRight = i == 1 || i == 2;
                boolean directionTop = i == 0 || i == 1;

                PointF point = series[i];
                PointF nextPoint;
                // Point circles always use redPaint; only the connecting lines use the paint
                // passed in.
                canvas.drawCircle(point.x, point.y, pointRadius, redPaint);
                if (i < series.length - 1)
                {
                    nextPoint = series[i + 1];
                }
                else
                {
                    // The last point links back to index 0, which closes the polygon.
                    nextPoint = series[0];
                }
                canvas.drawLine(point.x, point.y, nextPoint.x, nextPoint.y, linePaint);
                // For example, index 2 at (120.7, 45.2) is labelled "2 (120,45)", because the int
                // cast truncates.
                String pointIndexText = i + " (" + (int) point.x + "," + (int) point.y + ")";
                int x = directionRight ? textOffset : -textOffset;
                int y = directionTop ? textOffset : -textOffset;
                canvas.drawText(pointIndexText, point.x + x, point.y + y, textPaint);
            }
        }
    }

    private void drawTouchPoints(final Canvas canvas, final PointF[] series)
    {
        // Touch points are drawn only when there are three or more.
        if (series != null && series.length > 2)
        {
            for (int i = 0; i < series.length; i++)
            {
                boolean directionRight = i == 1 || i == 2;
                boolean directionTop = i == 0 || i == 1;

                PointF point = series[i];
                canvas.drawCircle(point.x, point.y, pointRadius, bluePaint);
                String pointIndexText = i + " (" + (int) point.x + "," + (int) point.y + ")";
                int x = directionRight ? textOffset : -textOffset;
                int y = directionTop ? textOffset : -textOffset;
                canvas.drawText(pointIndexText, point.x + x, point.y + y, textPaint);
            }

            PointF firstPoint = series[series.length - 1];
            PointF secondPoint = series[series.length - 2];
            // Only the last two touch points are joined by a line.
            canvas.drawLine(firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y, blueStrokePaint);
        }
    }
}
