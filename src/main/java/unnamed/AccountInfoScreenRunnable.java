/*
 * Runnable that shows a network error alert on the account info screen reached through a
 * FacebookUserCallback.
 */
package unnamed;

import com.galvidex.coreui.activities.CoreAccountInfoScreen;

class AccountInfoScreenRunnable implements Runnable {

        final FacebookUserCallback callback;

        AccountInfoScreenRunnable(FacebookUserCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Skipped while the activity is finishing, so no dialog is shown on a closing screen.
            if(!this.callback.coreAccountInfoScreen.isFinishing()) {
                this.callback.coreAccountInfoScreen.showNetworkErrorAlert();
            }
        }
}
