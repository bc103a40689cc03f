/*
 * Turns a gravity value into one for a layout direction through an implementation chosen once at
 * class load: from API 17 it passes both to GravityApi17.getAbsoluteGravity, and before that it
 * only clears the relative-direction bit and ignores direction.
 */
package unnamed;

import android.os.Build;
import android.view.Gravity;

public class CompatHelper {

    static class LegacyHelper implements IntMaskOperation {

        @Override
        public int applyMask(int gravity, int direction) {
            // clears the relative layout direction bit
            return (~Gravity.RELATIVE_LAYOUT_DIRECTION & gravity);
        }

    }

    static class Api17Helper implements IntMaskOperation {

        @Override
        public int applyMask(int gravity, int direction){
            return GravityApi17.getAbsoluteGravity(gravity, direction);
        }

    }

    interface IntMaskOperation {
        int applyMask(int gravity, int direction);
    }

    /**
     * Assigned in the static block, so it is set before applyMask can run.
     */
    static IntMaskOperation impl;

    static {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            CompatHelper.impl = new Api17Helper();
        } else {
            CompatHelper.impl = new LegacyHelper();
        }
    }

    public static int applyMask(int gravity, int direction) {
        return impl.applyMask(gravity, direction);
    }
}
