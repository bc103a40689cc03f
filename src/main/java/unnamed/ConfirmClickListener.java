/*
 * Dialog button handler that records consent through the host's crashlytics field, enables the
 * host's preferences and then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private SettingsDialog host;

    ConfirmClickListener(SettingsDialog host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        host.crashlytics.setConsented(true);
        host.preferences.setEnabled(true);
        dialog.dismiss();
    }
}
