/*
 * Runnable that, when run, dismisses the dialog tagged "loading_dialog" through the given
 * activity's support fragment manager.
 */
package unnamed;

import com.galvidex.coreui.activities.CoreAccountInfoScreen;
import com.galvidex.coreui.util.UIHelper;

public class LoadingDialogTask implements Runnable {
    
    final CoreAccountInfoScreen activity;

    public LoadingDialogTask(CoreAccountInfoScreen activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UIHelper.Dialog.dismissDialog(activity.getSupportFragmentManager(), "loading_dialog");
    }
}
