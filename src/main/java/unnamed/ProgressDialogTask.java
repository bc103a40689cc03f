/*
 * Saves the report as an AsyncTask: onPreExecute shows a progress dialog on the UI thread,
 * doInBackground builds the report and writes it to a file, and onPostExecute removes the dialog
 * and logs whether the save worked.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.galvidex.coreui.util.UIHelper;

/**
 * Saves the background-restriction report to a file behind a progress dialog.
 */
public class ProgressDialogTask extends AsyncTask<Void, Void, Boolean> {
    final FragmentActivity activity;

    public ProgressDialogTask(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // The saving_report tag ties this dialog to the dismiss in onPostExecute, so both calls
        // must use the same string.
        UIHelper.Dialog.showDialog(activity.getSupportFragmentManager(), UIHelper.Dialog.createProgressDialog(activity), "saving_report");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Passes the application context rather than the activity to the background work.
        return BackgroundRestrictionReport.saveReportToFile(BackgroundRestrictionReport.buildReport(activity.getApplicationContext()));
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        UIHelper.Dialog.dismissDialog(activity.getSupportFragmentManager(), "saving_report");
        AppLogger.getLogger().info("ProgressDialogTask: report saved: " + saved);
    }
}
