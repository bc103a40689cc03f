/*
 * Runs a logout as an AsyncTask tied to an activity. onPreExecute shows a progress dialog tagged
 * "logout_dialog". doInBackground hands off to logoutInBackground, which runs the base logout and
 * then the applet's logout task on the same worker thread and combines both results. onPostExecute
 * hands off to onLogoutComplete, which removes the dialog by the same tag and posts event 1048. If
 * the application is in the foreground, it also opens the applet's settings screen and finishes
 * the activity.
 */
package unnamed;

import android.content.Intent;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;

import java.util.concurrent.FutureTask;
import java.util.logging.Level;

public class ActivityLogoutTask extends LogoutTask {

    final ListenerActivity activity;

    public ActivityLogoutTask(ListenerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is only shown while the activity is not finishing; onLogoutComplete uses the
        // same guard before removing it.
        if (!activity.isFinishing()) {
            UIHelper.Dialog.showDialog(activity.getSupportFragmentManager(), UIHelper.Dialog
                    .createProgressDialogFromResource(activity, R.string.logging_out),
                    "logout_dialog");
        }
    }

    protected Boolean logoutInBackground(Void... params) {
        // The base logout runs first and always runs, whatever the applet task later returns.
        boolean applicationTaskReturnValue = super.doInBackground(params);

        boolean appletTaskReturnValue = true;
        FutureTask<Boolean> appletLogoutTask = PingerApplication
                .getInstance().getAppletConfig().getFutureResult();
        // A null future means there is no applet-level logout, so the applet result stays true and
        // only the base result decides the outcome.
        if (appletLogoutTask != null) {
            try {
                // run() executes the task synchronously on this background thread, so get()
                // returns the result at once or throws the task's failure wrapped in an exception.
                appletLogoutTask.run();
                appletTaskReturnValue = appletLogoutTask.get();
            } catch (Exception e) {
                AppLogger.getInstance().logException(Level.SEVERE, e);
                boolean debugEnabled = DebugFlags.enabled;
                Checks.require(false, "crash on purpose, applet level logout failed");
                appletTaskReturnValue = false;
            }
        }

        // Both parts must succeed; for example, base true and applet false gives false.
        return appletTaskReturnValue && applicationTaskReturnValue;
    }

    protected void onLogoutComplete(Boolean result) {
        super.onPostExecute(result);
        if (!activity.isFinishing()) {
            UIHelper.Dialog.dismissDialog(activity.getSupportFragmentManager(), "logout_dialog");
            // The dialog is dismissed and then removed using the tag it was shown under in
            // onPreExecute.
            UIHelper.Dialog.removeDialog(activity.getSupportFragmentManager(), "logout_dialog");
        }

        AppLogger.getInstance().log(Level.INFO,
                "LogoutTask: successfully logged out, start splash screen!");
        EventBus.getInstance().post(1048);
        // Event 1048 is posted in every case, but the settings screen is only started when the
        // application is not in the background.
        if (!CoreApplication.getCoreInstance().isApplicationInBackground()) {
            Intent intent = new Intent(activity, PingerApplication
                    .getInstance().getAppletConfig().getSettingsScreen());
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Routes the task methods to the logout and completion methods.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        return logoutInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onLogoutComplete(result);
    }

}
