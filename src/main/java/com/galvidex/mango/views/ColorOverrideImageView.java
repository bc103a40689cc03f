/*
 * An ImageView that can repaint its whole image in one flat color and can draw a dashed outline
 * around the bitmap's bounds. setImageBitmap records the bitmap's rectangle in bitmap coordinates,
 * and onDraw maps that rectangle through the image matrix and the padding to stroke the outline
 * before the image is drawn. When an overriding color is set, the image is rendered once into an
 * offscreen bitmap the size of the view and recolored. That bitmap is reused on later draws until
 * invalidate marks it dirty or the view's measured size changes.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pop.messenger.R;

public class ColorOverrideImageView extends ImageView
{

    /**
     * Null means draw normally; any non-null value switches onDraw to the offscreen recolor path.
     */
    private Integer overridingColor = null;
    private Bitmap offscreenBitmap;
    private Canvas offscreenCanvas;
    /**
     * Set by invalidate and by reallocation in ensureBitmap; while false, onDraw reuses the
     * offscreen bitmap without rendering the image again.
     */
    private boolean dirty;

    private Path imagePath;
    private Path outlinePath;
    private Integer outlineColor;
    private boolean drawOutline;
    private Paint outlinePaint;
    private DashPathEffect dashEffect;

    public ColorOverrideImageView(Context context)
    {
        super(context);
        initDrawing();
    }

    public ColorOverrideImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initDrawing();
    }

    public ColorOverrideImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initDrawing();
    }

    private void initDrawing()
    {
        // Dash and gap are both one normal padding long, starting at phase 0.
        dashEffect = new DashPathEffect(new float[] {getResources().getDimensionPixelOffset(R.dimen.padding_normal), getResources().getDimensionPixelOffset(R.dimen.padding_normal)}, 0);
        outlinePaint = new Paint();
        imagePath = new Path();
        outlinePath = new Path();

        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.padding_xxsmall));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setPathEffect(dashEffect);
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        // Cleared first so a null bitmap leaves an empty path and the outline strokes nothing.
        imagePath.reset();
        if (bm != null)
        {
            int w = bm.getWidth();
            int h = bm.getHeight();
            // The closed rectangle is in bitmap pixels; onDraw maps it to view space with the
            // image matrix.
            imagePath.moveTo(0, 0);
            imagePath.lineTo(w, 0);
            imagePath.lineTo(w, h);
            imagePath.lineTo(0, h);
            imagePath.lineTo(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (drawOutline)
        {
            outlinePath.reset();
            if (outlineColor != null)
            {
                outlinePaint.setColor(outlineColor);
            }
            else
            {
                outlinePaint.setColor(Color.WHITE);
            }
            // The image matrix scales and moves the bitmap rectangle the way the ImageView lays
            // out the bitmap, and the padding offset then shifts it to where the content is drawn.
            outlinePath.addPath(imagePath, getImageMatrix());
            outlinePath.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawPath(outlinePath, outlinePaint);
        }

        if (overridingColor != null)
        {
            if (ensureBitmap())
            {
                // Render the image offscreen once, then tint its opaque pixels with the overriding color
                if (dirty)
                {
                    dirty = false;
                    offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    super.onDraw(offscreenCanvas);
                    // SRC_IN keeps each pixel's alpha and replaces its color, so a pixel at 50%
                    // alpha becomes the overriding color at 50% alpha, and transparent pixels stay
                    // empty.
                    offscreenCanvas.drawColor(overridingColor, PorterDuff.Mode.SRC_IN);
                }
                // The buffer is the size of the view, so it is drawn at the canvas origin; when
                // ensureBitmap returns false the image is not drawn at all.
                canvas.drawBitmap(offscreenBitmap, 0, 0, null);
            }
        }
        else
        {
            super.onDraw(canvas);
        }
    }

    private boolean ensureBitmap()
    {
        // Reallocates when there is no buffer yet or the measured size has changed, and marks it
        // dirty so the new buffer gets filled.
        if (offscreenCanvas == null || offscreenCanvas.getWidth() != getMeasuredWidth() || offscreenCanvas.getHeight() != getMeasuredHeight())
        {
            if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0)
            {
                offscreenBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                offscreenCanvas = new Canvas(offscreenBitmap);
                dirty = true;
            }
            else
            {
                // Before measurement the size is zero and no bitmap can be created.
                return false;
            }
        }
        return true;
    }

    public void setOverridingColor(Integer color)
    {
        overridingColor = color;
        invalidate();
    }

    @Override
    public void invalidate()
    {
        // Any invalidation, whether from this class or from ImageView, forces the offscreen image
        // to be rebuilt on the next draw.
        dirty = true;
        super.invalidate();
    }

    public void setOutlineColor(Integer outlineColor)
    {
        // Null selects white; the value is read at the next draw, and this setter does not itself
        // redraw.
        this.outlineColor = outlineColor;
    }

    public void setDrawOutline(boolean drawOutline)
    {
        this.drawOutline = drawOutline;
    }
}
