/*
 * Resolves relative gravity to absolute gravity by delegating to Gravity with the given layout
 * direction.
 */
package unnamed;

import android.view.Gravity;

class GravityUtils {

    public static int getAbsoluteGravity(int gravity, int layoutDirection) {

        return Gravity.getAbsoluteGravity(gravity,
                layoutDirection);
    }
}
