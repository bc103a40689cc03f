package com.galvidex.coreui.activities;

import com.pop.messenger.R;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.galvidex.coreui.activities.base.WLCPuppetActivity;
import com.galvidex.coreui.util.UIHelper;

import unnamed.MessageUtils;

/**
 * Base of the registration screens driven by the puppet. Dialog buttons arrive in
 * {@link #onDialogResult}; a request that failed for lack of network offers a retry.
 */
public abstract class CoreRegistrationScreen extends WLCPuppetActivity {

  @Override
  public boolean onErrorMessage(Message msg) {
    if (MessageUtils.isNetworkError(msg)) {
      UIHelper.Dialog.showDialog(getSupportFragmentManager(), UIHelper.Dialog.createMessageDialogWithNegative(getString(R.string.error_no_network),
          null, -1, getString(R.string.button_try_again), getString(R.string.button_cancel)), "registration_retry");
      return true;
    }
    return super.onErrorMessage(msg);
  }

  @Override
  public void onDialogButtonClicked(int button, DialogFragment dialog) {
    super.onDialogButtonClicked(button, dialog);
    onDialogResult(button, dialog);
  }

  /** A button of one of this screen's dialogs was pressed; the dialog is already dismissed. */
  public void onDialogResult(int button, DialogFragment dialog) {
    if (button == DialogInterface.BUTTON_POSITIVE && "registration_retry".equals(dialog.getTag())) {
      onRegistrationRetry();
    }
  }

  protected void onRegistrationRetry() {
    onRetryCall();
  }

  /** Asks the puppet to retry the registration (instruction 107). */
  protected void onRetryCall() {
    puppet.handleInstruction(107);
  }
}
