package com.galvidex.coreui.activities.base;

import com.pop.messenger.R;
import android.content.ActivityNotFoundException;
import android.os.Message;

import com.galvidex.coreui.util.UIHelper;

import unnamed.AppLogger;
import unnamed.IoUtils;
import unnamed.InviteTextRequest;

/**
 * Screen that can invite people by SMS: {@link #onInviteSelected()} fetches the invite text from
 * the server (1080) and opens the phone's SMS app with it.
 */
public abstract class InviteActivity extends ListenerActivity {

  protected void onInviteSelected() {
    UIHelper.Dialog.showDialog(getSupportFragmentManager(), UIHelper.Dialog.createProgressDialog(this), "invite_progress_dialog");
    new InviteTextRequest(InviteTextRequest.InvitePurpose.SMS).send();
  }

  @Override
  public boolean onMessage(Message msg) {
    if (msg.what == 1080) {
      UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "invite_progress_dialog");
    }
    return super.onMessage(msg);
  }

  @Override
  public boolean onSuccessMessage(Message msg) {
    if (msg.what == 1080) {
      openNativeSmsApp("", ((InviteTextRequest.InviteText) msg.obj).getText());
      return true;
    }
    return super.onSuccessMessage(msg);
  }

  @Override
  public boolean onErrorMessage(Message msg) {
    if (msg.what == 1080) {
      showNetworkErrorAlert();
      return true;
    }
    // A phone number's invite text (1079) keeps the progress up until its flow ends, so only its
    // failure closes it here.
    if (msg.what == 1079) {
      UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "invite_progress_dialog");
      showNetworkErrorAlert();
      return true;
    }
    return super.onErrorMessage(msg);
  }

  /** Opens the SMS app with {@code recipients} (";"-separated numbers, may be empty) and {@code body}. */
  public void openNativeSmsApp(String recipients, String body) {
    try {
      startActivity(IoUtils.GeneralUtils.createSmsIntent(recipients, body));
    } catch (ActivityNotFoundException e) {
      AppLogger.getLogger().info("InviteActivity: no SMS app to send the invite");
      UIHelper.Dialog.showDialog(getSupportFragmentManager(), UIHelper.Dialog.createAlertDialogFromResources(this, R.string.generic_error_message, -1), "no_sms_app");
    }
  }
}
