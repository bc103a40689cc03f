/*
 * Runnable that, when run, makes the screen held by the given session status callback show its
 * network error alert.
 */
package unnamed;

import com.galvidex.coreui.activities.CoreAccountInfoScreen;

public class AccountInfoRunnable implements Runnable {

	final CoreAccountInfoScreen.SessionStatusCallback holder;

	public AccountInfoRunnable(CoreAccountInfoScreen.SessionStatusCallback sessionStatusCallback) {
		this.holder = sessionStatusCallback;
	}

	@Override
	public void run() {

		holder.screen.showNetworkErrorAlert();
	}
}
