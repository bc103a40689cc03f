/*
 * Copies a conversation picture to public storage off the UI thread. onPreExecute shows a loading
 * dialog and doInBackground does the copy. onPostExecute then hands off to onSaveFinished, which
 * hides the dialog and shows a toast.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.galvidex.coreui.activities.CoreConversationScreen;
import com.galvidex.coreui.util.UIHelper;

public class SaveConversationPictureTask extends AsyncTask<Void, Void, Void> {
    // screen reference
    final CoreConversationScreen screen;

    // input data
    final String filePath;

    // creates new image save task
    public SaveConversationPictureTask(CoreConversationScreen screen, String filePath) {
        this.screen = screen;
        this.filePath = filePath;
    }

    @Override
    protected void onPreExecute() {
        screen.showLoadingDialog(true);
    }


    @Override
    protected Void doInBackground(Void... voids) {
        // Runs on a background thread, so it must not touch the screen.
        UIHelper.ConversationHelper.copyToPublicStorage(filePath);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onSaveFinished(aVoid);
    }

    /**
     * Called from onPostExecute on the UI thread. The toast uses the application context.
     */
    protected void onSaveFinished(Void aVoid) {
        screen.showLoadingDialog(false);
        Toast.makeText(screen.getApplicationContext(), R.string.picture_saved, Toast.LENGTH_SHORT).show();
    }
}
