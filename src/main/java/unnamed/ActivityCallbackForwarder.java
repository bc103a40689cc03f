/*
 * Relays each Android activity lifecycle callback to a TraceManager by calling its matching method
 * with the activity; the Bundle arguments of onActivityCreated and onActivitySaveInstanceState are
 * dropped.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityCallbackForwarder implements Application.ActivityLifecycleCallbacks {
    private TraceManager listener;

    @Override
    final public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        listener.onCreated(activity);
    }

    @Override
    final public void onActivityDestroyed(Activity activity) {
        listener.onDestroyed(activity);
    }

    @Override
    final public void onActivityPaused(Activity activity) {
        listener.onPaused(activity);
    }

    @Override
    final public void onActivityResumed(Activity activity) {
        listener.onResumed(activity);
    }

    @Override
    final public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only the activity is passed on, so nothing is written into outState here.
        listener.onSaveInstanceState(activity);
    }

    @Override
    final public void onActivityStarted(Activity activity) {
        listener.onStarted(activity);
    }

    @Override
    final public void onActivityStopped(Activity activity) {
        listener.onStopped(activity);
    }

    /**
     * The listener must be non-null, because every callback dereferences it without a check; it is
     * assigned only here.
     */
    ActivityCallbackForwarder(TraceManager listener) {
        this.listener = listener;
    }
}
