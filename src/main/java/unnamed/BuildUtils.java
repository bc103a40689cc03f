package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the installed build.
 */
public final class BuildUtils {

    /** Whether the app was built debuggable (a debug build). */
    public static boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
