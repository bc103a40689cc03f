/*
 * Maps input t to (t-1)^5 + 1: 0 gives 0, 1 gives 1, and 0.5 gives 0.96875.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class EaseOutQuintInterpolator implements Interpolator {
	
	@Override
	public float
	getInterpolation(
		float input
	) {
		float temp = input - 1;
		return ( temp * temp * temp * temp * temp + 1 );
	}
}
