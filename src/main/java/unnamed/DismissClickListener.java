/*
 * Click handler that dismisses the playback mode dialog it was given, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.galvidex.coreui.components.WTPlaybackController;

public class DismissClickListener implements View.OnClickListener {
    final WTPlaybackController.PlaybackModeDialogFragment dialog;

    public DismissClickListener(WTPlaybackController.PlaybackModeDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
