/*
 * Draws a rounded rectangle filled with a settable colour behind the PTextView's text, with corner
 * radii computed by MiscHelpers.TextViewSizer for this view.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.galvidex.coreui.view.PTextView;

import unnamed.MiscHelpers;

public class LightPTextView extends PTextView
{
    private RectF bounds;
    private Paint paint;

    public void setViewBackgroundColor(int backgroundColor)
    {
        // Takes effect on the next draw; until this is called, the fill uses a new Paint's default
        // black.
        paint.setColor(backgroundColor);
    }

    public LightPTextView(Context context)
    {
        super(context);
        applyFont();
    }

    public LightPTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyFont();
    }

    public LightPTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont()
    {
        // Builds the fill paint and the reusable rect for onDraw; no typeface is set here.
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The rect covers the whole view and is reused every frame; drawing it before super.onDraw
        // puts the text on top.
        bounds.set(0.0F, 0.0F, getWidth(), getHeight());
        canvas.drawRoundRect(bounds, MiscHelpers.TextViewSizer.getBubbleXRadius(this), MiscHelpers.TextViewSizer.getBubbleYRadius(this), paint);
        super.onDraw(canvas);
    }
}
