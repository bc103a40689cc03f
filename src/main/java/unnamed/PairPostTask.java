/*
 * Runnable that relays command 1001 to the authorization with a pair of the stored index and the
 * request's phone number.
 */
package unnamed;

import android.util.Pair;

class PairPostTask implements Runnable {

    final MangoAuthorization authorization;
    final int index;
    final RegisterPhoneNumberRequest data;

    PairPostTask(MangoAuthorization authorization, int index, RegisterPhoneNumberRequest data) {
        this.authorization = authorization;
        this.index = index;
        this.data = data;
    }

    @Override
    public void run() {
        authorization.relayCommand(1001, new Pair<>(index, data.getPhoneNumber()));
    }

}
