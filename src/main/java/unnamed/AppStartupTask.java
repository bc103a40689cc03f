/*
 * Background task that holds the application instance; both overrides return null, so it names no
 * executor type and its background step does nothing.
 */
package unnamed;

import com.galvidex.coreui.app.PingerApplication;

public class AppStartupTask extends BackgroundTask<Void, Void, Void> {
    final PingerApplication application;

    public AppStartupTask(PingerApplication application) {
        this.application = application;
    }

    @Override
    public ExecutorType getExecutorType() {
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
