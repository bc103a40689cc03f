/*
 * Text view that starts at a maximum font size and shrinks its text to fit its width, minus a
 * margin on each side, whenever its size changes.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.galvidex.coreui.view.EllipsizeableTextView;
import com.pop.messenger.R;

import unnamed.MiscHelpers;

public class InstantReplyTextView extends EllipsizeableTextView {
  private int replyMargin;

  public InstantReplyTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    replyMargin = getResources().getDimensionPixelSize(R.dimen.instant_reply_margin);

    // Doubled to cover the margin on both sides, so a 12px margin leaves w - 24 px for the text.
    replyMargin *= 2;

    // max text size
    setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.conversation_smpt_replies_max_font_size));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Refits only when the size actually changes. For example, a width of 300 with a 12px margin
    // fits the text into 276px. Later text changes are not refitted here.
    if (oldw != w || oldh != h) {
      MiscHelpers.TextSizeFitter.shrinkTextToWidth(this, w - replyMargin);
    }

    super.onSizeChanged(w, h, oldw, oldh);
  }
}
