/*
 * Reads the external storage state and free space in kilobytes.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;

/**
 * State and free space of the external storage.
 */
public class StorageInfo {
    public static String getState() {
        return Environment.getExternalStorageState();
    }

    public static long getAvailableKb() {
        final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The long cast comes before the multiply, so 1,000,000 blocks of 4096 bytes don't
        // overflow int.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() / 1024L;
    }
}
