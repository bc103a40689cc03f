/*
 * Builds a launcher main intent for a component, choosing an implementation once, at class load,
 * by platform API level. Below Honeycomb the intent is assembled by hand; from Honeycomb on the
 * work is delegated to MainActivityIntents.makeMainIntent.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

public class MainActivityIntentsCompat {
    interface Impl {
        Intent makeMainIntent(ComponentName activity);
    }
    
    static class BaseImpl implements Impl {
        public Intent makeMainIntent(ComponentName activity) {
            // ACTION_MAIN plus CATEGORY_LAUNCHER with an explicit component is the shape a
            // launcher uses to start an app's entry activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(activity);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            return intent;
        }
    }
    
    static class Api11Impl extends BaseImpl {
        @Override
        public Intent makeMainIntent(ComponentName activity) {
            return MainActivityIntents.makeMainIntent(activity);
        }
    }
    
    /**
     * Adds no behavior, so API 15 and above take the API 11 path.
     */
    static class Api15Impl extends Api11Impl {
        
    }
    
    private static Impl IMPL;
    static {
        // ICE_CREAM_SANDWICH_MR1 is API 15 and HONEYCOMB is API 11; a device on SDK 13 therefore
        // gets Api11Impl.
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            IMPL = new Api15Impl();
        } else if (version >= Build.VERSION_CODES.HONEYCOMB) {
            IMPL = new Api11Impl();
        } else {
            IMPL = new BaseImpl();
        }
    }
    
    public static Intent makeMainIntent(ComponentName activity) {
        return IMPL.makeMainIntent(activity);
    }
}
