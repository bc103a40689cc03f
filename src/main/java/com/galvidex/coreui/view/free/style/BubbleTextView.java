/*
 * Draws text over a bubble background generated from a ThemeBackground and sized to the measured
 * text. onDraw adds the padding to the line heights and asks BubbleBitmapFactory for a bubble with
 * the view's width and that height. It installs the bubble as the background whenever the theme
 * background differs from the one last drawn. The animate methods push an alpha value into each
 * AnimatedSpan in the text and into the text or hint color.
 */
package com.galvidex.coreui.view.free.style;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.AnimatedSpan;
import unnamed.BubbleBitmapFactory;
import unnamed.ThemeBackground;

public class BubbleTextView extends TextView {

    /**
     * with the re-usage of the views within the list, we need to make sure
     * the bubble will be redrawn after a change of the theme preferences.
     */
    private ThemeBackground drawnBackground;
    private ThemeBackground themeBackground;
    private int direction;

    private int textHeight;
    private Rect lineBounds = new Rect(0, 0, 0, 0);
    private boolean partialDraw;

    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setThemeBackground(ThemeBackground themeBackground) {
        this.themeBackground = themeBackground;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Example: top and bottom padding of 8 and two lines of 20 pixels each give 8 + 8 + 20 +
        // 20 = 56.
        textHeight = getPaddingBottom() + getPaddingTop();

        for (int i = 0; i < getLineCount(); i++) {
            getLineBounds(i, lineBounds);
            textHeight += lineBounds.height();
        }

        // rebuild the bubble background only when the theme background changed
        if ((themeBackground != null) && (themeBackground != this.drawnBackground)) {

            this.drawnBackground = themeBackground;
            // The bubble spans the full current width and the summed height, and the last argument
            // is true unless setMustDrawCompletely(false) was called. A size change alone does not
            // rebuild it, because the check compares only the theme background reference.
            setBackgroundDrawable(new BitmapDrawable(getResources(),
                    BubbleBitmapFactory.getInstance()
                            .createBubble(themeBackground, new Rect(0, 0, getWidth(), textHeight),
                                    direction, !partialDraw)));
        }

        super.onDraw(canvas);
    }

    /**
     * Finds every AnimatedSpan across the whole text and sets each one's loop id to the given
     * alpha.
     */
    private void animateSpans(int alpha) {

        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(getText());

        AnimatedSpan[] animatedSpans = spannableStringBuilder.getSpans(0, getText().length(),
                AnimatedSpan.class);

        for (int i = 0; i < animatedSpans.length; i++) {
            AnimatedSpan animatedSpan = animatedSpans[i];
            animatedSpan.setLoopId(alpha);
        }
    }

    /**
     * Keeps the red, green and blue of the current text color and replaces only the alpha, e.g.
     * color 0xFF336699 with alpha 128 gives 0x80336699.
     */
    private int withAlpha(int alpha) {

        return Color.argb(alpha,
                Color.red(getCurrentTextColor()),
                Color.green(getCurrentTextColor()),
                Color.blue(getCurrentTextColor()));
    }

    public void setAnimateObjectWithText(int alpha) {
        animateSpans(alpha);
        setTextColor(withAlpha(alpha));
    }

    public void setAnimateObjectWithHint(int alpha) {
        animateSpans(alpha);
        setHintTextColor(withAlpha(alpha));
    }

    public void setText(SpannableStringBuilder spannableStringBuilder) {
        // A null argument is ignored and the previous text stays. Only calls whose argument is
        // typed as SpannableStringBuilder reach this overload.
        if (spannableStringBuilder != null) super.setText(spannableStringBuilder);
    }

    public void setHint(SpannableStringBuilder spannableStringBuilder) {
        if (spannableStringBuilder != null) super.setHint(spannableStringBuilder);
    }

    public void setMustDrawCompletely(boolean drawCompletely) {
        this.partialDraw = !drawCompletely;
    }

}
