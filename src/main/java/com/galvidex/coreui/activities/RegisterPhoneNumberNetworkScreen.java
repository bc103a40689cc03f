/*
 * Registration screen that layers network-specific error handling on top of
 * AbstractRegisterPhoneNumberScreen. It links the terms text to the EULA URL and turns numeric
 * dialog codes into dialogs. When the four error dialogs close, it sends the user back through
 * returnToRegisterAnotherNumber. Each error dialog is tagged, and onDialogButtonClicked and
 * onDialogCancelled match on those tags to decide whether to issue instruction 107. The progress
 * dialog shown for code 1102 is found again by code 1101 through the shared "registering_dialog"
 * tag, so the two must keep the same tag.
 */
package com.galvidex.coreui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;

import unnamed.AnalyticsManager;
import unnamed.R;

public class RegisterPhoneNumberNetworkScreen extends AbstractRegisterPhoneNumberScreen {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String termsAndConditions = getString(R.string.terms_and_conditions);
        TextView tCsTv = (TextView) findViewById(R.id.tv_terms_and_conditions);
        // Finds where the localized terms string sits inside the TextView's full text, so only
        // that substring becomes a link. Start plus the string length gives the end; for example,
        // start 20 with a length of 18 spans 20 to 38.
        int start = tCsTv.getText().toString().indexOf(termsAndConditions);

        UIHelper.LinkSpan.linkify(tCsTv, tCsTv.getText(), start, start + termsAndConditions.length(), this, R.drawable.gray_welcome_bottom);

    }

    @Override
    public boolean showDialogFor(int code, Object... args) {
        boolean handled = true;
        switch (code) {
            // Code 1100 carries an optional Integer error code in args[0]. Without it, errorCode
            // stays -1, which matches no case, so the generic try-again dialog is shown.
            case 1100:
                int errorCode = -1;
                if (args != null && args.length > 0) {
                    errorCode = ((Integer) args[0]).intValue();
                }
                // Each known error code gets its own tag. The four specific tags are the ones the
                // dialog callbacks below react to, and the default dialog's tag is not matched
                // there.
                switch (errorCode) {
                    case 1802:
                        UIHelper.Dialog.showDialog(getSupportFragmentManager(),
                                UIHelper.Dialog.createAlertDialogFromResources(this,
                                        R.string.not_working_number, -1), "user_has_registered_phone");
                        break;
                    case 1804:
                        UIHelper.Dialog.showDialog(getSupportFragmentManager(),
                                UIHelper.Dialog.createAlertDialogFromResources(this,
                                        R.string.not_supported_number, -1), "unsuppoerted_phone");
                        break;
                    case 1806:
                        UIHelper.Dialog.showDialog(getSupportFragmentManager(),
                                UIHelper.Dialog.createMessageDialogWithPositive(
                                    getString(R.string.registering_pinger_number), null, -1,
                                    getString(R.string.edit_number)), "error_pinger_number");
                        break;
                    case 1808:
                        UIHelper.Dialog.showDialog(getSupportFragmentManager(),
                                UIHelper.Dialog.createMessageDialog(Html.fromHtml(
                                        getString(R.string.error_failed_to_register_number)), null),
                                "error_too_many_times");
                        break;
                    default:
                        UIHelper.Dialog.showDialog(getSupportFragmentManager(),
                            UIHelper.Dialog.createMessageDialogWithNegative(
                                getString(R.string.generic_error_message), null, -1,
                                getString(R.string.button_try_again),
                                getString(R.string.button_cancel)), "registration_error_dialog");
                        break;
                }
                break;

            case 1101:
                // Uses the same tag as the progress dialog shown for code 1102, which is how this
                // call finds that dialog.
                UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "registering_dialog");
                break;

            case 1102:
                // Requires args[0] to be a Boolean, which is passed to the cancelable
                // progress-dialog factory.
                UIHelper.Dialog.showDialog(getSupportFragmentManager(),
                        UIHelper.Dialog.createProgressDialogFromResourceCancelable(this,
                                R.string.registering, ((Boolean)args[0]).booleanValue()),
                        "registering_dialog");
                break;

            default:
                // Unrecognized codes go to the superclass, and its return value becomes the
                // result.
                handled = super.showDialogFor(code, args);
                break;
        }

        return handled;
    }

    @Override
    public void onDialogButtonClicked(int buttonId, DialogFragment fragment) {
        super.onDialogButtonClicked(buttonId, fragment);
        String tag = fragment.getTag();

        // Only the positive button of the four error dialogs leads to instruction 107. Other
        // buttons and other dialog tags get nothing here beyond the superclass call.
        if (("error_pinger_number".equals(tag)
            || "unsuppoerted_phone".equals(tag)
            || "user_has_registered_phone".equals(tag)
            || "error_too_many_times".equals(tag)) && buttonId == DialogInterface.BUTTON_POSITIVE) {
            returnToRegisterAnotherNumber();
        }
    }

    @Override
    public void onDialogCancelled(DialogFragment fragment) {
        super.onDialogCancelled(fragment);
        String tag = fragment.getTag();

        // Cancelling any of the same four error dialogs has the same effect as pressing its
        // positive button.
        if ("error_pinger_number".equals(tag)
                || "unsuppoerted_phone".equals(tag)
                || "user_has_registered_phone".equals(tag)
                || "error_too_many_times".equals(tag)) {
            returnToRegisterAnotherNumber();
        }
    }

    private void returnToRegisterAnotherNumber() {
        puppet.handleInstruction(107);
    }

    @Override
    protected int getNextButtonId() {
        return R.id.next;
    }

    @Override
    protected int getPhoneChooserId() {
        return R.id.phone_number_chooser;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_number_after_network;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first for every view, including the terms link. This override only
        // adds logging for the next button and the browser launch for the terms text.
        if (v.getId() == getNextButtonId()) {
            AnalyticsManager.getInstance().logFlurryEvent("Facebook: clicks on \"Send SMS Verification\"");
        } else if (v.getId() == R.id.tv_terms_and_conditions) {
            // Opens the EULA URL from the applet config in whichever app handles ACTION_VIEW for
            // that URI.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(PingerApplication.getInstance().getAppletConfig().getEulaUrl()));
            startActivity(browserIntent);
        }
    }
}
