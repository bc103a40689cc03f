/*
 * Static pass-throughs to a Context's external cache and files directory getters, adding no logic.
 */
package unnamed;

import android.content.Context;

import java.io.File;

class StorageDirs {

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    public static File getExternalFilesDir(Context context, String type) {
        return context.getExternalFilesDir(type);
    }
}
