package com.galvidex.coreui.activities;

import com.pop.messenger.R;
import android.content.Intent;

import com.galvidex.coreui.activities.base.InviteActivity;
import com.galvidex.coreui.util.UIHelper;

import unnamed.AnalyticsManager;
import unnamed.DataRecord;

/**
 * Base of the screens that pick several recipients and make a group of them. Once the group is
 * created ({@link #onGroupCreated}) the result goes back through {@link #returnResult}.
 */
public abstract class AbstractCoreGroupAddressingScreen extends InviteActivity {

  /** Text of the button that ends the addressing. */
  protected abstract String getDoneText();

  /** Analytics event logged when a group was made. */
  protected abstract String getTrackingName();

  protected abstract void returnResult(Intent data);

  public void onGroupCreated(DataRecord group) {
    AnalyticsManager.getInstance().logFlurryEvent(getTrackingName());
    Intent data = new Intent();
    // The group record holds the group id as primary name and the thread id as timestamp.
    data.putExtra("extra_group_id", group.getPrimaryName());
    data.putExtra("extra_thread_id", group.getTimestamp());
    returnResult(data);
  }

  public static void showError(AbstractCoreGroupAddressingScreen screen) {
    UIHelper.Dialog.showDialog(screen.getSupportFragmentManager(),
        UIHelper.Dialog.createAlertDialogFromResources(screen, R.string.generic_error_message, -1), "create_group_error");
  }
}
