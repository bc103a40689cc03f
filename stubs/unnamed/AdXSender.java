// Stand-in for the AdX tracking SDK's network sender (outside code, an ad tracking service that is
// not rebuilt). Reports are written to the Android log instead of being sent.
package unnamed;

import android.util.Log;

class AdXSender {
    void send(String report) {
        if (Loader.debugEnabled) {
            Log.i("AdXSender", report);
        }
    }
}
