/*
 * Runnable that hides the given coach mark when run, calling the static hide with a null second
 * argument.
 */
package unnamed;

import com.galvidex.mango.views.CoachMarkSimple;

public class CoachMarkHideTask implements Runnable {

	final CoachMarkSimple coachMark;

	public CoachMarkHideTask(CoachMarkSimple coachMark) {
		this.coachMark = coachMark;
	}

	@Override
	public void run() {
		CoachMarkSimple.hide(coachMark, null);
	}
}
