/*
 * Text view that caps its text at a configured number of lines. When the text runs longer, it
 * rewrites the last allowed line with a trailing ellipsis, leaving a padding gap before the line's
 * end, and rebuilds emoji spans on the result.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

import unnamed.EmojiManager;

public class EllipsizeableTextView extends PTextView {

    /**
     * -1 means no limit. Any other value read from the attribute also becomes the view's max line
     * count.
     */
    private int ellipsizeAtLine = -1;

    public EllipsizeableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CustomEllipsizedTextView);
        ellipsizeAtLine = array.getInt(R.styleable.CustomEllipsizedTextView_ellipsizeAtLine, -1);
        if (ellipsizeAtLine != -1) {
            setMaxLines(ellipsizeAtLine);
        }
        array.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        Layout layout = getLayout();

        // Checked on every layout pass; the text is only replaced while the current layout holds
        // more lines than the limit.
        if (ellipsizeAtLine != -1 && layout.getLineCount() > ellipsizeAtLine) {
            setText(applyFont());
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * With ellipsizeAtLine 2, the characters of line index 1 are ellipsized to that line's width
     * minus 15 px and appended to all the text before that line. Everything after the second line
     * is dropped.
     */
    public CharSequence applyFont() {

        final Layout layout = getLayout();
        final int lineStart = layout.getLineStart(ellipsizeAtLine - 1);
        final int lineEnd = layout.getLineEnd(ellipsizeAtLine - 1);

        String text = getText().toString();
        String lastLine = text.substring(lineStart, lineEnd);

        String ellipsized = (String) TextUtils.ellipsize(lastLine, getPaint(),
                layout.getLineWidth(ellipsizeAtLine - 1) - getEllipsisPadding(), TextUtils.TruncateAt.END);

        return EmojiManager.getInstance().buildSpannable(text.substring(0, lineStart) + ellipsized, this);
    }

    /**
     * Subclasses can override this to change the 15 px gap kept before the ellipsis.
     */
    public float getEllipsisPadding() {
        return 15.0f;
    }

}
