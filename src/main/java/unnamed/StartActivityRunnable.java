/*
 * Holds the activity and intent until run is called, so the start can be deferred, for example by
 * posting it to a handler. startActivity runs on whichever thread calls run.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the intent from the activity.
 */
public class StartActivityRunnable implements Runnable {
    final Activity activity;
    final Intent intent;

    public StartActivityRunnable(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
