/*
 * Loads a picked photo in the background and hands the listener a bitmap plus the path of a PNG
 * copy of it. A path or content Uri is resolved to a file, decoded at a bounded size, rotated if
 * needed and saved to a temp file; one photos-provider Uri is read as a stream instead.
 * imageLoaded, set on the worker thread, decides in onPostExecute whether the listener gets the
 * result or a toast reports failure.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvidex.coreui.util.UIHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class PhotoPickerTask extends AsyncTask<Void, Void, Bitmap> {

    private boolean imageLoaded;

    public interface PhotoListener {
        void onPhotoReady(Bitmap bitmap, String picturePath);
    }

    private Context context;
    private PhotoListener listener;
    /**
     * Starts as the source path and is replaced by the saved temp copy's path, which is what the
     * listener receives.
     */
    private String picturePath;
    private Uri uri;

    public PhotoPickerTask(Context context, PhotoListener listener) {
        Checks.require(DebugFlags.enabled && context != null && listener != null, "we need both a valid context and listener for this class to work properly");
        this.context = context;
        this.listener = listener;
    }

    public PhotoPickerTask(Context context, PhotoListener listener, String picturePath) {
        this(context, listener);
        this.picturePath = picturePath;
    }

    public PhotoPickerTask(Context context, PhotoListener listener, Uri uri) {
        this(context, listener);
        this.uri = uri;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        if (uri != null) {
            picturePath = IoUtils.FileUtils.getRealPathFromUri(context, uri);
        }
        AppLogger.getLogger().info("Back from Gallery, chosen picture path = " + picturePath);
        if (!TextUtils.isEmpty(picturePath) && IoUtils.FileUtils.exists(picturePath)) {
            // Decodes with sampling bounded by 512 by 512 to limit memory.
            Bitmap bmp = UIHelper.BitmapUtil.decodeSampledFileDefault(picturePath,
                    512, 512);
            if (null == bmp) {
                return null;
            }
            // Set before rotating, so a rotation failure still delivers the unrotated bitmap.
            imageLoaded = true;
            try {
                AppLogger.LogTagger isRotated = new AppLogger.LogTagger("Bitmap Rotation ");
                bmp = UIHelper.BitmapUtil.rotateIfNeeded(context,uri, picturePath, bmp);
                isRotated.stop();
            } catch (IOException e) {
                AppLogger.getLogger().log(Level.WARNING, "Failed to retrieve orientation and rotate image");
            }

            picturePath = saveBitmapToTempFile(bmp);
            return bmp;
        } else {
            // When no readable file path exists, only this photos-provider content Uri gets the
            // stream fallback; other Uris fail.
            if (uri != null && uri.toString().startsWith("content://com.google.android.apps.photos.content")) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        bitmap = UIHelper.BitmapUtil.cropToMode(bitmap, 512, 512, 4);
                    }
                    picturePath = saveBitmapToTempFile(bitmap);
                    // Succeeds only if decoding gave a bitmap and the copy exists on disk.
                    imageLoaded = null != bitmap && IoUtils.FileUtils.exists(picturePath);
                    return bitmap;
                } catch (FileNotFoundException e) {
                    AppLogger.getLogger().log(Level.SEVERE, e);
                } catch (IOException e) {
                    AppLogger.getLogger().log(Level.SEVERE, e);
                }
            }

            // Reached on a missing path or a stream error; the listener is skipped and a toast is
            // shown.
            imageLoaded = false;
            picturePath = null;
            return null;
        }

    }

    private static String saveBitmapToTempFile(Bitmap bmp) {
        File tempDir = new File(StoragePaths.DOWNLOAD_DIR);
        if (!tempDir.exists() && !tempDir.mkdirs())
            AppLogger.getLogger().log(Level.WARNING, String.format("folder could not be created: %s", tempDir));
        // The name gets a leading "._" and the current millis, giving ._photos_tmp_<millis>.png;
        // if mkdirs fails, only a warning is logged and saving is still tried.
        String fileName = String.format("photos_tmp_%s.png", System.currentTimeMillis());
        String path = tempDir.getPath() + File.separator + "._" + fileName;
        UIHelper.BitmapUtil.saveBitmap(bmp, path,
                Bitmap.CompressFormat.PNG, 100);
        return path;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the main thread after doInBackground, so imageLoaded holds its final value here.
        if (imageLoaded) {
            Assertions.check(DebugFlags.enabled && null != bitmap, "bitmap is null");
            listener.onPhotoReady(bitmap, picturePath);
        } else {
            Toast.makeText(context, context.getString(R.string.error_obtaining_photo), Toast.LENGTH_LONG).show();
        }
    }
}
