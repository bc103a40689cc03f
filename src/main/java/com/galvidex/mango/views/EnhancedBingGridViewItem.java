/*
 * Grid cell that picks its image loader per image: setImage with enhanced true loads through the
 * fallback loader, and any other call uses the parent's loader. It also puts a selector drawable
 * behind its overlay.
 */
package com.galvidex.mango.views;

import android.content.Context;

import com.pop.messenger.R;

import unnamed.BitmapSource;
import unnamed.FallbackImageLoader;

public class EnhancedBingGridViewItem extends ImageSearchGridViewItem {
  private boolean enhanced;

  public EnhancedBingGridViewItem(Context context) {
    super(context);
  }

  @Override
  protected void initView(Context context) {
    super.initView(context);

    findViewById(R.id.grid_image_view_overlay).setBackgroundResource(R.drawable.grid_selector);
  }

  @Override
  protected BitmapSource getImageOptions() {
    return enhanced ? FallbackImageLoader.getInstance() : super.getImageOptions();
  }

  public void setImage(String key, boolean enhanced) {
    // The flag must be set before super.setImage, because the parent's setImage calls
    // getImageOptions to choose the loader.
    this.enhanced = enhanced;
    super.setImage(key);
  }

  @Override
  public void setImage(String key) {
    // The one-argument form resets the flag, so a cell that last showed an enhanced image goes
    // back to the default loader.
    this.enhanced = false;
    super.setImage(key);
  }
}
