package unnamed;

import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;

import com.galvidex.coreui.activities.CoreNewMessageScreen;
import com.galvidex.coreui.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task for loading phone numbers. Fetches all phone numbers for given id and shows a selection dialog
 * when there is more than one.
 */
public class PhoneNumberLoadTask extends AsyncTask<Void, Void, List<String>> {

    /** Contact id. */
    final long contactId;
    /** Associated activity. */
    final CoreNewMessageScreen screen;

    /**
     * Instantiates a new phone number load task.
     * 
     * @param activity the activity
     * @param contactId the contact id
     */
    public PhoneNumberLoadTask(CoreNewMessageScreen activity, long contactId) {
        this.screen = activity;
        this.contactId = contactId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before loading; the progress dialog stays up until the result is
        // handled.
        CoreNewMessageScreen.showInviteProgress(screen);
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        return loadPhoneNumbers(params);
    }
    
    /**
     * Runs off the UI thread; subclasses may override to load numbers differently. params is
     * ignored.
     */
    protected List<String> loadPhoneNumbers(Void... params) {
        return DbQueries.getAddressesForId(contactId);
    }

    @Override
    protected void onPostExecute(List<String> result) {
        showPhoneNumbers(result);
    }

    protected void showPhoneNumbers(List<String> result) {
        super.onPostExecute(result);
        Assertions.check(DebugFlags.enabled && result != null && result.size() > 0, "result is null or empty !");
        // A single number is invited directly without the chooser; with several, the progress
        // dialog is dismissed and a list dialog shown.
        if (result.size() == 1) {
            CoreNewMessageScreen.invitePhoneNumber(screen, result.get(0));
        } else {
            UIHelper.Dialog.dismissDialog(screen.getSupportFragmentManager(), "invite_progress_dialog");
            DialogFragment dialog = UIHelper.Dialog.createSelectionDialogWithDefaults(result.toArray(new String[result.size()]),
            		screen.getString(R.string.select_phone_number),
            		screen.getString(R.string.button_ok),
            		screen.getString(R.string.button_cancel));

            // The cast requires the loaded list to be an ArrayList, otherwise it throws
            // ClassCastException.
            dialog.getArguments().putStringArrayList("phone_number_list", (ArrayList<String>) result);
            UIHelper.Dialog.showDialog(screen.getSupportFragmentManager(), dialog, "invite_chooser");
        }
    }
}
