/*
 * Runnable that acts on the popup's launching intent. An intent typed as offnet sends its
 * recipient and body as an offnet message; otherwise a URL extra, if present, is opened. An intent
 * with neither does nothing.
 */
package unnamed;

import com.galvidex.mango.activities.HandleChooseExternalAppsPopup;

public class ExternalAppsPopupRunnable implements Runnable {

    final HandleChooseExternalAppsPopup popup;

    public ExternalAppsPopupRunnable(HandleChooseExternalAppsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        // The offnet check comes first, so a URL extra is ignored whenever the offnet flag is
        // true.
        if (popup.getIntent().getBooleanExtra("extra_type_offnet", false)) {
            popup.sendOffnetMessage(popup.getIntent().getStringExtra("extra_recipient")
                    , popup.getIntent().getStringExtra("extra_message_body"));
        } else if (popup.getIntent().getStringExtra("extra_url") != null) {
            popup.openExternalUrl(popup.getIntent().getStringExtra("extra_url"));
        }
    }
}
