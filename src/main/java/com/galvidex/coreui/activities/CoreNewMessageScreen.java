/*
 * Invites a phone number that is not on the network. invitePhoneNumber asks the server for the
 * invite text, and the 1079 reply picks the path: for a server invite the progress dialog closes
 * and a send request goes out; otherwise showNewMessage closes the same "invite_progress_dialog"
 * and opens the SMS app with the text. A failed 1079 is closed by InviteActivity's error handler.
 */
package com.galvidex.coreui.activities;

import android.os.Message;

import com.galvidex.coreui.activities.base.InviteActivity;
import com.galvidex.coreui.util.UIHelper;

import unnamed.PhoneInviteTextRequest;
import unnamed.SendInviteRequest;

/**
 * New message to someone not on the network: the server's invite text (1079) for the number is
 * sent by the server or, for client invites, opened in the SMS app.
 */
public class CoreNewMessageScreen extends InviteActivity {

  public static void showInviteProgress(CoreNewMessageScreen screen) {
    UIHelper.Dialog.showDialog(screen.getSupportFragmentManager(), UIHelper.Dialog.createProgressDialog(screen), "invite_progress_dialog");
  }

  public static void invitePhoneNumber(CoreNewMessageScreen screen, String phoneNumber) {
    new PhoneInviteTextRequest(phoneNumber, false).send();
  }

  public static void showNewMessage(CoreNewMessageScreen screen, String phoneNumber, String message) {
    UIHelper.Dialog.dismissDialog(screen.getSupportFragmentManager(), "invite_progress_dialog");
    screen.openNativeSmsApp(phoneNumber, message);
  }

  @Override
  public boolean onSuccessMessage(Message msg) {
    // Caught here because InviteActivity's success handler only handles 1080; returning true keeps
    // the superclass from seeing it.
    if (msg.what == 1079) {
      PhoneInviteTextRequest.InviteTextResponse response = (PhoneInviteTextRequest.InviteTextResponse) msg.obj;
      if (response.getInviteType() == PhoneInviteTextRequest.InviteSendType.TYPE_SERVER) {
        UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "invite_progress_dialog");
        new SendInviteRequest(response.getPhoneNumber(), response.getMessageBody()).send();
      } else {
        showNewMessage(this, response.getPhoneNumber(), response.getMessageBody());
      }
      return true;
    }
    return super.onSuccessMessage(msg);
  }
}
