/*
 * Runnable that shows the given coach mark through the static CoachMarkSimple.show when it is run.
 */
package unnamed;

import com.galvidex.mango.views.CoachMarkSimple;

public class CoachMarkShowTask implements Runnable {

	final CoachMarkSimple coachMark;

	public CoachMarkShowTask(CoachMarkSimple coachMark) {
		this.coachMark = coachMark;
	}

	@Override
	public void run() {
		CoachMarkSimple.show(coachMark);
	}
}
