/*
 * Square grid cell that shows one image. initView inflates the layout and sizes the image to the
 * thumbnail size. setImage hands a key to the medium cache, which loads it into the image view
 * using the loader from getImageOptions, and subclasses override that method to change the source.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pop.messenger.R;

import unnamed.BitmapSource;
import unnamed.CacheManager;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.HttpScaledImageLoader;
import unnamed.MiscHelpers;

public class ImageSearchGridViewItem extends RelativeLayout {
  protected ImageView imageView;

  public ImageSearchGridViewItem(Context context) {
    super(context, null, 0);
    initView(context);
  }

  /**
   * Called from the constructor, so overrides run before their own subclass fields are
   * initialized, and must call super first so the layout exists before they look up views in it.
   */
  protected void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.grid_view_item, this);
    imageView = (ImageView) findViewById(R.id.grid_image_view);
    imageView.setLayoutParams(new RelativeLayout.LayoutParams(MiscHelpers.ThumbnailSizeHelper.getThumbnailSize(), MiscHelpers.ThumbnailSizeHelper.getThumbnailSize()));
  }

  public void setImage(String keyWithPlaceHolder) {
    // make sure scale type is center crop
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

    Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(keyWithPlaceHolder), "key cannot be empty here!");

    // A null or empty key loads nothing and leaves the current image in place.
    if (!TextUtils.isEmpty(keyWithPlaceHolder)) {
      imageView.setTag(null);

      CacheManager.getInstance()
              .getCache(CacheManager.CacheSize.MEDIUM)
              .load(getImageOptions(), keyWithPlaceHolder, imageView, android.R.color.transparent);
    }
  }

  protected BitmapSource getImageOptions() {
    return HttpScaledImageLoader.getInstance();
  }

  /**
   * CENTER keeps a drawable at its own size, such as an icon, while CENTER_CROP fills the square
   * and crops the edges. setImage always switches back to CENTER_CROP.
   */
  public void setImageResource(int resId, boolean centerDrawable) {
    imageView.setScaleType(centerDrawable ? ImageView.ScaleType.CENTER : ImageView.ScaleType.CENTER_CROP);
    imageView.setImageResource(resId);
  }
}
