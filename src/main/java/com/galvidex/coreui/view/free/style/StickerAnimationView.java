/*
 * TextView that shows a sticker as one AnimatedSpan laid over a single character, tagged with the
 * id of the message it animates. setAnimatedMessageId should come before setAnimationSpan, which
 * copies that id into the span. start needs a span to have been set.
 */
package com.galvidex.coreui.view.free.style;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.AnimatedSpan;
import unnamed.Checks;
import unnamed.DebugFlags;

public class StickerAnimationView extends TextView {

    private AnimatedSpan animationSpan;
    /**
     * Stays -1 until setAnimatedMessageId is called, and setAnimationSpan passes it on unchanged.
     */
    private long animatedMessageId = -1;

    public StickerAnimationView(Context context) {
        super(context);
    }

    public StickerAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAnimatedMessageId(long id) {
        Checks.require(DebugFlags.enabled && id >= 0, "invalid message id: " + id);
        animatedMessageId = id;
    }

    public void setAnimationSpan(AnimatedSpan newSpan) {

        animationSpan = newSpan;
        animationSpan.setLoopId(animatedMessageId);
        // The span covers the whole one-character text with flags of 0.
        SpannableString spannableString = new SpannableString("s");
        spannableString.setSpan(newSpan, 0, spannableString.length(), 0);

        setText(spannableString);
    }

    public void start() {
        animationSpan.startAnimation();
    }

    public void stop() {
        // Unlike start, this does nothing when no span has been set.
        if (animationSpan != null) animationSpan.stopAnimation();
    }
}
