// Stand-in for the old Google Analytics tracker (com.google.android.gms.analytics Tracker, an
// outside analytics service; the app names it in package unnamed). Hits are not sent anywhere:
// an enabled tracker writes each hit to the Android log.
package unnamed;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void send(Map<String, String> hit) {
        if (enabled) Log.d("Tracker", "hit " + hit);
    }
}
