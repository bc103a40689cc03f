/*
 * Video view that ignores the parent's measure specs and always sizes itself from the display: the
 * full display width, with a height of 1.775 times that width.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.VideoView;

public class FirstTimeVideoView extends VideoView {

  public FirstTimeVideoView(Context context) {
    super(context);
  }

  public FirstTimeVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FirstTimeVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
    int width = dm.widthPixels;
    // For example, a 1080px-wide display gives a height of 1917px, whatever space the parent
    // offers, so the height can exceed the screen.
    int height = (int) (dm.widthPixels * 1.775f);
    setMeasuredDimension(width, height);
  }
}
