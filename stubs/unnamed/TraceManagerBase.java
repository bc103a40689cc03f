// Stand-in for the Crashlytics Answers session-analytics manager (outside code; the app names it
// in package unnamed). Sessions are not sent anywhere: each activity lifecycle event is written
// to the app's log.
package unnamed;

import android.app.Activity;

import java.util.concurrent.ScheduledExecutorService;

abstract class TraceManagerBase {
    private final String apiKey;

    TraceManagerBase(String apiKey, String versionName, String versionCode, String packageName, String deviceId,
                     String phoneNumber, String enterpriseCode, CacheDirectory cacheDirectory,
                     ScheduledExecutorService service, RetryPolicy retryPolicy) {
        this.apiKey = apiKey;
    }

    private void record(String event, Activity activity) {
        AppLogger.getLogger().fine("TraceManager[" + apiKey + "]: " + event + " " + activity.getClass().getSimpleName());
    }

    public void onCreated(Activity activity) {
        record("create", activity);
    }

    public void onStarted(Activity activity) {
        record("start", activity);
    }

    public void onResumed(Activity activity) {
        record("resume", activity);
    }

    public void onPaused(Activity activity) {
        record("pause", activity);
    }

    public void onSaveInstanceState(Activity activity) {
        record("save", activity);
    }

    public void onStopped(Activity activity) {
        record("stop", activity);
    }

    public void onDestroyed(Activity activity) {
        record("destroy", activity);
    }
}
