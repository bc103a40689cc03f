/*
 * Paths for the app's folders, each built once when the interface is first used. Photos sit under
 * the app folder on external storage. Camera and download folders sit under a hidden temp folder,
 * with a cache folder under downloads. A separate sampleapp folder sits in the shared Pictures
 * directory.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public interface StoragePaths
{
    
    
    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "sampleapp";
    public static final String PHOTOS_DIR = APP_DIR + File.separator + "sampleapp_photos";
    
    /**
     * A leading dot hides these folders in Unix-style directory listings.
     */
    public static final String TEMP_DIR = APP_DIR + File.separator + ".temp";
    public static final String CAMERA_DIR = TEMP_DIR + File.separator + ".camera";
    
    public static final String DOWNLOAD_DIR = TEMP_DIR + File.separator + ".download";
    public static final String CACHE_DIR = DOWNLOAD_DIR + File.separator + ".cache_folder";

    /** Where saved media goes for the user's gallery. */
    public static final String publicMediaDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "sampleapp";
}
