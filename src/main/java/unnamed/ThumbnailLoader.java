/*
 * Builds a circular thumbnail for an image URL. It fetches the bitmap through HttpImageLoader,
 * re-encodes it as JPEG bytes, decodes those bytes with sampling toward 256 by 256 in ARGB_8888,
 * and crops the result to a circle. A null download or decode yields null. One lazily created
 * shared instance serves all callers.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galvidex.coreui.util.UIHelper;

public class ThumbnailLoader extends BitmapSource {

  private static ThumbnailLoader instance;

  public static synchronized ThumbnailLoader getInstance() {
    if (instance == null) {
      instance = new ThumbnailLoader();
    }
    return instance;
  }

  @Override
  public Bitmap loadByName(String url) {
    Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(url), "url is empty !");

    Bitmap bitmap = HttpImageLoader.getInstance().loadByName(url);
    if (bitmap == null) {
      return null;
    }

    byte[] data = UIHelper.BitmapUtil.toJpegBytes(bitmap);

    bitmap = UIHelper.BitmapUtil.decodeSampledBytes(data, 256, 256, Bitmap.Config.ARGB_8888);
    if (bitmap != null) {
      bitmap = UIHelper.BitmapUtil.makeCircle(bitmap);
    }
    return bitmap;
  }
}
