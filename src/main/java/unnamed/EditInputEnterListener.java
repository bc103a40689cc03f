/*
 * Editor listener that treats the keyboard's Done action as a press of the dialog's button and
 * consumes it; any other action is left to default handling.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

public class EditInputEnterListener implements TextView.OnEditorActionListener {

    final UIHelper.Dialog.EditInputDialog dialog;

    public EditInputEnterListener(UIHelper.Dialog.EditInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // -1 is DialogInterface.BUTTON_POSITIVE, so Done acts like the positive button.
            dialog.onClick(dialog.getDialog(), -1);
            return true;
        }

        return false;
    }
}
