/*
 * Ties a coach mark's event hub registration to a view's window attachment: it registers on attach
 * and unregisters on detach, so the coach mark only receives hub events while the view is
 * attached.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.views.CoachMarkSimple;

public class CoachMarkAttachListener implements View.OnAttachStateChangeListener {

	final CoachMarkSimple coachMark;

	public CoachMarkAttachListener(CoachMarkSimple coachMark) {
		this.coachMark = coachMark;
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		CEventHub.HUB.register(coachMark);
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		CEventHub.HUB.unregister(coachMark);
	}
}
