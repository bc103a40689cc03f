/*
 * Broadcast receiver that records on its CrashHandler that a broadcast arrived, setting
 * broadcastReceived to true for any intent and never back to false.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ReceiverFlagSetter extends BroadcastReceiver {
    private CrashHandler owner;
    ReceiverFlagSetter(CrashHandler crashHandler) {
        owner = crashHandler;
    }
    public final void onReceive(Context context, Intent intent) {
        owner.broadcastReceived = true;
    }
}
