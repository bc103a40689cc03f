// Stand-in for the old Google Analytics entry point (com.google.android.gms.analytics
// GoogleAnalytics, an outside analytics service; the app names it in package unnamed).
// Analytics is not rebuilt: it hands out one Tracker per configuration resource id.
package unnamed;

import android.content.Context;
import android.util.SparseArray;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final SparseArray<Tracker> trackers = new SparseArray<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public synchronized Tracker getTracker(int configResId) {
        Tracker tracker = trackers.get(configResId);
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(configResId, tracker);
        }
        return tracker;
    }
}
