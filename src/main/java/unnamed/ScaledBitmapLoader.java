/*
 * Loads image files from disk as bitmaps sized in one of three ways: scaled to a width,
 * center-cropped to width by height, or decoded with sampling toward width by height. Bitmaps that
 * were not cropped are then rotated as needed unless a subclass disables rotation. Synchronized
 * factories lazily create one shared instance per size setting, taken from dimension resources or
 * from half the display size. A context or resource id passed on later factory calls is ignored
 * once the instance exists.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Bitmap loader which loads a bitmap from filesystem and scales the loaded bitmap to the
 * specified width, and optionally height.
 */
public class ScaledBitmapLoader extends BitmapSource {
  private static ScaledBitmapLoader conversationGifInstance;

  private static ScaledBitmapLoader pictureLargeInstance;

  private static ScaledBitmapLoader pictureLargeCroppedInstance;

  private static ScaledBitmapLoader displayInstance;

  private static ScaledBitmapLoader pictureLargeFixedInstance;

  private boolean scaleToWidth;
  private boolean centerCrop;
  private int width;
  private int height;
  /**
   * -1 means no fallback resource. The value also controls whether loadByName asserts a non-empty
   * path.
   */
  private int resourceId = -1;

  /**
   * C'tor
   *
   * @param width to scale the loaded bitmap to
   */
  protected ScaledBitmapLoader(int width) {
    // Width-only mode. height stays 0 and centerCrop false, but scaleToWidth makes loadByName
    // ignore both.
    scaleToWidth = true;
    this.width = width;
  }

  /**
   * scaleToWidth stays false, so loadByName either center-crops or sample-decodes.
   */
  protected ScaledBitmapLoader(int minWidth, int minHeight, boolean centerCrop) {
    this.width = minWidth;
    this.height = minHeight;
    this.centerCrop = centerCrop;
  }

  private ScaledBitmapLoader(int minWidth, int minHeight, boolean centerCrop, int resId) {
    this(minWidth, minHeight, centerCrop);
    resourceId = resId;
  }

  public static synchronized BitmapSource getConversationGif(Context context) {
    if (conversationGifInstance == null) {
      final int width =
          context.getResources().getDimensionPixelSize(R.dimen.conversation_item_width_gif);
      conversationGifInstance = new ScaledBitmapLoader(width);
    }
    return conversationGifInstance;
  }

  public static synchronized BitmapSource getPictureLargeFixed(Context context) {
    if (pictureLargeFixedInstance == null) {
      final int size =
          context.getResources().getDimensionPixelSize(R.dimen.picture_size_large);
      pictureLargeFixedInstance = new ScaledBitmapLoader(size, size, false);
    }
    return pictureLargeFixedInstance;
  }

  public static synchronized BitmapSource getPictureLarge(Context context) {
    if (pictureLargeInstance == null) {
      final int size =
          context.getResources().getDimensionPixelSize(R.dimen.picture_size_large);
      pictureLargeInstance = new ScaledBitmapLoader(size, size, true);
    }
    return pictureLargeInstance;
  }

  /**
   * defaultResId is stored only on the first call. Later calls return the first instance, with its
   * original resource.
   */
  public static synchronized BitmapSource getPictureLargeCropped(Context context,
                                                                 int defaultResId) {
    if (pictureLargeCroppedInstance == null) {
      final int size =
          context.getResources().getDimensionPixelSize(R.dimen.picture_size_large);
      pictureLargeCroppedInstance =
          new ScaledBitmapLoader(size, size, true, defaultResId);
    }

    return pictureLargeCroppedInstance;
  }

  public static synchronized BitmapSource getDisplay(Context context) {
    if (displayInstance == null) {
      Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      // Both halves come from the default display. For example, 1080 by 1920 gives a bounding size
      // of 540 by 960.
      displayInstance = new ScaledBitmapLoader(display.getWidth() / 2, display.getHeight() / 2, false);
    }
    return displayInstance;
  }

  /**
   * Loads a bitmap from the filesystem and scales it.
   *
   * @param path to load from
   * @return loaded bitmap, scaled
   */
  @Override
  public Bitmap loadByName(String path) {
    // With a fallback resource, an empty path is accepted, because the missing file then leads to
    // the resource.
    if (resourceId == -1) {
      Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(path), "path is empty!");
    }
    Bitmap bitmap = null;
    boolean shouldRotate = true;
    File f = new File(path);
    if (f.exists()) {
      if (scaleToWidth) {
        bitmap = UIHelper.BitmapUtil.scaleFileToWidth(path, width);
      } else {
        if (centerCrop) {
          bitmap = UIHelper.BitmapUtil.cropCenterFromFile(path, width, height);
          // The crop helper's output is not passed on for rotation.
          shouldRotate = false;
        } else {
          bitmap = UIHelper.BitmapUtil.decodeSampledFile(path, width, height,
              getBitmapConfig());
        }
      }
    } else if (resourceId != -1) {
      // Reached only when the file is missing and a fallback resource exists. Without a resource,
      // null is returned.
      bitmap = UIHelper.BitmapUtil.cropCenterFromResource(resourceId, width, height);
      shouldRotate = false;
    }

    // Rotation uses the original path and keeps the bitmap it returns.
    if (bitmap != null && shouldRotate && !isRotationDisabled()) {
      try {
        bitmap =
            UIHelper.BitmapUtil
                .rotateIfNeeded(PingerApplication.getInstance().getApplicationContext(),
                    null, path, bitmap);
      } catch (IOException ex) {
        // On failure the unrotated bitmap is still returned.
        AppLogger.getLogger().log(Level.WARNING, "Failed to retrieve orientation and " +
            "rotate image");
      }
    }
    return bitmap;
  }

  /**
   * Subclasses can override this to decode the non-cropped case with another config.
   */
  protected Bitmap.Config getBitmapConfig() {
    return Bitmap.Config.ARGB_8888;
  }


  /**
   * Subclasses return true to skip the rotation step.
   */
  protected boolean isRotationDisabled() {
    return false;
  }
}
