/*
 * On click, shows a yes/no dialog asking the user to confirm crashing the application. The dialog
 * is built from the screen's string resources and shown through the screen's support fragment
 * manager.
 */
package unnamed;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.galvidex.coreui.activities.support.OtherSupportScreen;
import com.galvidex.coreui.util.UIHelper;

public class CrashDialogClickListener implements View.OnClickListener {
    final OtherSupportScreen screen;

    public CrashDialogClickListener(OtherSupportScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        DialogFragment dialog = UIHelper.Dialog.createMessageDialogWithNegative(this.screen.getString(R.string.crash_application_confirmation_dialog_text), null, -1, this.screen.getString(R.string.yes), this.screen.getString(R.string.no));
        // The "crash_app_dialog" tag identifies this dialog inside the fragment manager.
        UIHelper.Dialog.showDialog(this.screen.getSupportFragmentManager(), dialog, "crash_app_dialog");
    }
}
