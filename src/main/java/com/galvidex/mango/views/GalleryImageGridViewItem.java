/*
 * Grid cell that loads its images through the gallery image loader instead of the HTTP loader, by
 * overriding the loader choice that setImage uses.
 */
package com.galvidex.mango.views;

import android.content.Context;

import unnamed.BitmapSource;
import unnamed.GalleryImageLoader;

public class GalleryImageGridViewItem extends ImageSearchGridViewItem {
  public GalleryImageGridViewItem(Context context) {
    super(context);
  }

  @Override
  protected BitmapSource getImageOptions() {
    return GalleryImageLoader.getInstance();
  }
}
