/*
 * Dialog callback for the login screen. On any button click it reopens the soft keyboard on the
 * input the user was in, and dismissal and cancellation do nothing.
 */
package unnamed;

import android.support.v4.app.DialogFragment;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.CEditText;
import com.galvidex.mango.activities.registration.MangoLoginScreen;

public class LoginDialogListener implements UIHelper.Dialog.DialogCallback {
    final MangoLoginScreen screen;

    public LoginDialogListener(MangoLoginScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog)
    {
    }

    @Override
    public void onDialogButtonClicked(int button, DialogFragment dialog)
    {
        CEditText focusedInput;
        // Focus is checked on the username first, then on the phone number. If neither has focus,
        // the password input gets the keyboard even when it is not focused either. The button id
        // is never consulted.
        if (MangoLoginScreen.getUsernameInput(screen).isFocused()) {
            focusedInput = MangoLoginScreen.getUsernameInput(screen);
        }
        else if (MangoLoginScreen.getPhoneNumberInput(screen).isFocused()) {
            focusedInput = MangoLoginScreen.getPhoneNumberInput(screen);
        }
        else {
            focusedInput = MangoLoginScreen.getPasswordInput(screen);
        }
        UIHelper.KeyboardHelper.setKeyboardVisible(screen, focusedInput, true);
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog)
    {
    }
}
