/*
 * Runnable that, when run, asks the given account info screen to show its change-name dialog.
 */
package unnamed;

import com.galvidex.mango.activities.AccountInfoScreen;

public class AccountInfoRefresher implements Runnable {

	final AccountInfoScreen screen;

	public AccountInfoRefresher(AccountInfoScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		this.screen.showChangeNameDialog();
	}

}
