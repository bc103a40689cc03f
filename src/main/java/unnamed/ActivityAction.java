package unnamed;

import android.app.Activity;

/**
 * Posted work for an activity: execute runs only while the activity is not finishing.
 */
public abstract class ActivityAction implements Runnable {
    private final Activity activity;

    protected ActivityAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity != null && !activity.isFinishing()) {
            execute();
        }
    }

    protected abstract void execute();
}
