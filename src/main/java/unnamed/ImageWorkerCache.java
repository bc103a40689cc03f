/*
 * Cache contract used by ImageWorkerTask: in-memory bitmaps and on-disk byte arrays under string
 * keys, plus tracking of image views waiting on a key and a notification once a key's bitmap is
 * loaded.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageWorkerCache {
    Bitmap getBitmap(String key);

    byte[] getBytes(String key);

    void removePendingView(String key, ImageView imageView);

    boolean isReady();

    boolean contains(String key);

    void putBitmap(Bitmap bitmap, String key);

    void addPendingView(String key, ImageView imageView);

    void notifyViewLoaded(String key, ImageView imageView, Bitmap bitmap);

    void putBytes(byte[] array, String key);

    boolean containsOnDisk(String key);
}
