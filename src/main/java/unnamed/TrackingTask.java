package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Reports one call to a third-party service (iTunes, Bing, Giphy) to analytics: whether it worked,
 * its error and how long it took. The report is made on the main thread, where AnalyticsManager is
 * used, whatever thread submits it.
 */
public class TrackingTask implements Runnable {

    private final String serviceName;
    private final boolean success;
    private final String url;
    private final String error;
    private final float durationSeconds;

    public TrackingTask(String serviceName, boolean success, String url, String error, float durationSeconds) {
        this.serviceName = serviceName;
        this.success = success;
        this.url = url;
        this.error = error;
        this.durationSeconds = durationSeconds;
    }

    public void submit() {
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public void run() {
        AppLogger.getLogger().info("TrackingTask: " + serviceName + " success=" + success + " url=" + url + " error=" + error);
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        analytics.recordEventParam(serviceName, "Result", success ? "Success" : "Failure", false);
        // An empty error is skipped by recordEventParam.
        analytics.recordEventParam(serviceName, "Error", error, false);
        // For example 2.46 seconds is reported as "2.5".
        analytics.recordEventParam(serviceName, "Duration", String.format(Locale.US, "%.1f", durationSeconds), true);
    }
}
