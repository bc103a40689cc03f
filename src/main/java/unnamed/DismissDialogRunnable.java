/*
 * Runnable that dismisses the dialog fragment given at construction when it runs, so the dismissal
 * happens whenever the caller chooses to run it.
 */
package unnamed;

import android.support.v4.app.DialogFragment;

import com.galvidex.coreui.components.WTPlaybackController;

public class DismissDialogRunnable implements Runnable {
    final WTPlaybackController controller;
    final DialogFragment fragment;

    public DismissDialogRunnable(WTPlaybackController controller, DialogFragment fragment) {
        this.controller = controller;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.dismiss();
    }
}
