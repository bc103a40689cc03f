/*
 * Works out whether the pixels drawn behind this container are dark and tells any DarkBgListener
 * child. Each pre-draw pass posts a 300 ms delayed evaluation. The evaluation renders the whole
 * root view into an off-screen bitmap the size of this view's visible window rectangle, with
 * drawing of every instance turned off, and then classifies that bitmap. The result goes through
 * setDarkBg to all current children, and children added later get the last result as they are
 * added.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.pop.messenger.R;

import unnamed.MiscHelpers;

public class DarkBgEvalContainer
    extends LinearLayout
    implements ViewTreeObserver.OnPreDrawListener
{
    private Bitmap evalBitmap;
    private Canvas evalCanvas;

    /**
     * Holds the threshold dimension, in pixels truncated to an int, multiplied by itself, so it
     * can be compared directly with a bitmap's area.
     */
    private int sizeThresholdSquared;

    private static volatile boolean skipDraw = false; //static - to disable drawing of any other DarkBgEvalContainer which is under current containers's search

    private Handler handler;
    private EvalRunnable evalRunnable = new EvalRunnable();

    /**
     * Null until the first evaluation; while it is null, newly added children are not notified.
     */
    private Boolean darkBg;

    public DarkBgEvalContainer(final Context context)
    {
        super(context);

        loadSizeThreshold();
    }

    public DarkBgEvalContainer(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        loadSizeThreshold();
    }

    public DarkBgEvalContainer(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        loadSizeThreshold();
    }

    private void loadSizeThreshold()
    {
        sizeThresholdSquared = (int) getResources().getDimension(R.dimen.bg_eval_size_threshold);
        // Example: a threshold of 50 px gives 2500, so bitmaps larger than 50 by 50 use the
        // non-average check.
        sizeThresholdSquared *= sizeThresholdSquared;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // The handler is captured on attach; onPreDraw and onDetachedFromWindow use it, so neither
        // may run before attach.
        handler = getHandler();

        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        getViewTreeObserver().removeOnPreDrawListener(this);
        // Drops any pending evaluation so none runs after the view has left the window.
        handler.removeCallbacks(evalRunnable);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        super.addView(child, index, params);
        // Hands a late-added child the current result at once instead of waiting for the next
        // change.
        if (darkBg != null && child instanceof DarkBgListener)
        {
            ((DarkBgListener) child).onDarkBgChanged(darkBg);
        }
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout)
    {
        boolean result = super.addViewInLayout(child, index, params, preventRequestLayout);
        if (darkBg != null && child instanceof DarkBgListener)
        {
            ((DarkBgListener) child).onDarkBgChanged(darkBg);
        }
        return result;
    }

    @Override
    public boolean onPreDraw()
    {
        // Posted on every pre-draw pass; the runnable removes any of its own copies still queued
        // when it runs, so a burst of frames collapses into one evaluation.
        handler.postDelayed(evalRunnable, 300);
        return true;
    }

    private void setDarkBg(final Boolean darkBg)
    {
        // Children are notified only when the value changes.
        if (this.darkBg != darkBg)
        {
            this.darkBg = darkBg;

            propagateDarkBg(darkBg);
        }
    }

    private void propagateDarkBg(final boolean darkBg)
    {
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View view = getChildAt(i);
            if (view instanceof DarkBgListener)
            {
                ((DarkBgListener) view).onDarkBgChanged(darkBg);
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        if (!skipDraw)
        {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas)
    {
        if (!skipDraw)
        {
            super.dispatchDraw(canvas);
        }
    }

    public boolean isDarkBackground()
    {
        Point offset = new Point();
        Rect windowRect = new Rect();
        // The window-coordinate rectangle gives both the bitmap size and the translation that
        // moves this view's area to the bitmap origin.
        getGlobalVisibleRect(windowRect, offset);

        int width = windowRect.right - windowRect.left;
        int height = windowRect.bottom - windowRect.top;
        int offsetX = windowRect.left;
        int offsetY = windowRect.top;

        // A zero-sized visible area returns false without allocating or drawing.
        if ((height != 0) && (width != 0))
        {
            // The bitmap is reused across evaluations and reallocated only when the visible size
            // changes.
            if (hasToRecreate(width, height))
            {
                createCanvas(width, height);
            }

            // Example: a visible rectangle of (100,200)-(400,260) gives a 300 by 60 bitmap, and
            // the canvas is translated by (-100,-200).
            initCanvas(width, height, offsetX, offsetY);

            drawBehind();

            return evalBitmap.getWidth() * evalBitmap.getHeight() > sizeThresholdSquared
                    ? MiscHelpers.BitmapColorAnalyzer.isBitmapDark(evalBitmap)
                    : MiscHelpers.BitmapColorAnalyzer.isBitmapDarkAverage(evalBitmap);
        }

        return false;
    }

    private boolean hasToRecreate(int width, int height)
    {
        return evalCanvas == null || evalBitmap == null
                || evalBitmap.getWidth() != width
                || evalBitmap.getHeight() != height;
    }

    private void createCanvas(int width, int height)
    {
        evalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        evalCanvas = new Canvas(evalBitmap);
        // This saved state is the clean base that initCanvas returns to each time.
        evalCanvas.save(); // base transform
    }

    private void initCanvas(int width, int height, int offsetX, int offsetY)
    {
        // Restoring and saving again drops the previous clip and translation; without it, each
        // evaluation's translate would add to the last one.
        evalCanvas.restore();
        evalCanvas.save();

        evalBitmap.eraseColor(Color.TRANSPARENT);
        evalCanvas.clipRect(new Rect(0, 0, width, height));
        evalCanvas.translate(-offsetX, -offsetY);
    }

    private void drawBehind()
    {
        skipDraw = true;
        // Drawing the root into the bitmap produces what sits behind this container, because
        // skipDraw blanks every instance's own drawing during the pass.
        getRootView().draw(evalCanvas);
        skipDraw = false;
    }

    class EvalRunnable
            implements Runnable
    {
        private EvalRunnable()
        {
        }

        @Override
        public void run()
        {
            getHandler().removeCallbacks(this);
            // Children receive the negation of isDarkBackground's result.
            setDarkBg(!isDarkBackground());
        }
    }

    public interface DarkBgListener
    {
        public void onDarkBgChanged(final boolean darkBg);
    }
}
