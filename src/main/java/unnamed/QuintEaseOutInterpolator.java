/*
 * Quintic ease-out: returns 1 + (t-1)^5, so 0 maps to 0, 1 maps to 1 and 0.5 maps to 0.96875.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class QuintEaseOutInterpolator implements Interpolator
{
    public float getInterpolation(float input)
    {
        return 1.0F + (input - 1.0F) * (input - 1.0F) * (input - 1.0F) * (input - 1.0F) * (input - 1.0F);
    }
}
