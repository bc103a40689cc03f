/*
 * Draws all children rotated 10 degrees clockwise about the layout's centre.
 */
package com.galvidex.coreui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RotatedRelativeLayout extends RelativeLayout {
    public RotatedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RotatedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatedRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Save and restore limit the rotation to the children, leaving the canvas unchanged for
        // the rest of the draw pass; only drawing turns, while layout and touch areas stay
        // unrotated.
        canvas.save();

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        canvas.rotate(10, centerX, centerY);

        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
