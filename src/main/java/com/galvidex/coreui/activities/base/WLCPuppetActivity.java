package com.galvidex.coreui.activities.base;


import com.pop.messenger.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.galvidex.coreui.util.UIHelper;

import unnamed.AuthorizationManager;
import unnamed.EventBus;

/**
 * Base Activity class that controls different states through a "puppeteer" object (an instance of {@link WLCPuppetActivity.ActivityPuppet})
 * 
 */
public abstract class WLCPuppetActivity extends ListenerActivity implements UIHelper.Dialog.DialogCallback {

  /**
   * An interface that defines required methods to be implemented by an activity puppeteer
   */
  public interface ActivityPuppet {
    /** Attaches the activity to the puppeteer */
    public void attach(WLCPuppetActivity ac);

    /** Dispatches the specified event key with optional data */
    public void handleInstruction(int key, Object... data);
  }

  /** The puppeteer that drives this activity */
  protected ActivityPuppet puppet;

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    // Registers for the event that finishes this screen
    puppet = AuthorizationManager.getInstance();
    // Event 4011 is handled in onSuccessMessage and finishes this screen.
    EventBus.getInstance().register(4011, this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // attach this activity as listener in the puppet
    puppet.attach(this);
  }

  @Override
  public boolean onSuccessMessage(Message msg) {
    switch (msg.what) {
    case 4011:
      // this screen's job is finished
      finish();
      return true;
    }

    return super.onSuccessMessage(msg);
  }

  /**
   * Called when the puppet is dealing with an event. Shows or dismisses a dialog
   * 
   * @param event
   *          event key
   * @param args
   *          optional event parameters
   * @return true if the event is managed by this activity
   */
  public boolean showDialogFor(int event, Object... args) {
    switch (event) {
    case 999: {
      // args[0] must be a Boolean. A missing or differently typed argument throws here.
      boolean cancelable = (Boolean) args[0];
      DialogFragment dialog = UIHelper.Dialog.createProgressDialogCancelable(this, cancelable);
      UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "loading_dialog");
      return true;
    }
    case 998: {
      // Uses the same "loading_dialog" tag that case 999 shows under.
      UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "loading_dialog");
      return true;
    }
    case 1010: {
      DialogFragment d = UIHelper.Dialog.createMessageDialogWithNegative(getString(R.string.confirm_fb_register), null, -1, 
          getString(R.string.create_account), getString(R.string.cancel));

      // The tag routes the button clicks in onDialogButtonClicked.
      UIHelper.Dialog.showDialog(getSupportFragmentManager(), d, "confirm_fb_registration");
      return true;
    }
    default:
      return false;
    }
  }

  @Override
  public void onDialogDismissed(DialogFragment fragment) {
  }

  @Override
  public void onDialogCancelled(DialogFragment fragment) {
  }

  @Override
  public void onDialogButtonClicked(int buttonCode, DialogFragment fragment) {
    // The dialog is dismissed whatever the button.
    fragment.dismiss();
    switch (buttonCode) {
    // Only the dialog tagged "confirm_fb_registration" is forwarded: positive as 114, negative
    // as 115. Other buttons and tags are ignored.
    case DialogInterface.BUTTON_POSITIVE:
      if ("confirm_fb_registration".equals(fragment.getTag())) {
        puppet.handleInstruction(114);
      }
      break;
    case DialogInterface.BUTTON_NEGATIVE:
      if ("confirm_fb_registration".equals(fragment.getTag())) {
        puppet.handleInstruction(115);
      }
      break;
    }
  }

  @Override
  public void onBackPressed() {
    // super is never called, so the puppet alone decides what back does, via event 103.
    puppet.handleInstruction(103);
  }

}
