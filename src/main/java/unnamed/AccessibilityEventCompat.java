/*
 * Wraps an AccessibilityEvent in a new CompatWrapper on each obtainRecord call. At class load the
 * static block sets IMPL to Api14Impl on API 14 and up, and to BaseImpl below that.
 */
package unnamed;

import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityEventCompat {

    interface Impl {}

    static class BaseImpl implements Impl {}

    static class Api14Impl extends BaseImpl {}

    private static Impl IMPL;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            IMPL = new Api14Impl();
        } else {
            IMPL = new BaseImpl();
        }
    }

    public static CompatWrapper obtainRecord(AccessibilityEvent event) {
        return new CompatWrapper(event);
    }
}
