/*
 * Editor listener that turns GO, DONE, the IME_NULL action or an Enter key into a click on the
 * dialog's neutral button.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

public class SimpleInputEnterListener implements TextView.OnEditorActionListener {

    final UIHelper.Dialog.SimpleInputDialog dialog;
    final AlertDialog alertDialog;

    public SimpleInputEnterListener(UIHelper.Dialog.SimpleInputDialog dialog, AlertDialog alertDialog) {
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // A hardware Enter delivers both a down and an up event. Clicking only on down, or
            // when there is no event as with IME actions, fires the button once, while the up
            // event is still consumed.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            }
            return true;
        }

        return false;
    }
}
