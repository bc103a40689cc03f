package com.galvidex.coreui.activities;

import com.pop.messenger.R;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.galvidex.coreui.util.UIHelper;

import unnamed.AnalyticsManager;
import unnamed.DataRecord;

/**
 * Base of the screens that address a message to several contacts and groups picked from the
 * contact list. The picked recipients, or the group made of them ({@link #onGroupCreated}), go
 * back through {@link #finishWithIntent}.
 */
public abstract class AbstractCoreGroupAddressingScreen extends CoreGroupCreateScreen {

  /** Analytics event logged when a group was made. */
  protected abstract String getTrackingName();

  /** Hands the addressing result back. */
  protected abstract void finishWithIntent(Intent data);

  @Override
  protected void returnResult(Intent data) {
    finishWithIntent(data);
  }

  public void onGroupCreated(DataRecord group) {
    AnalyticsManager.getInstance().logFlurryEvent(getTrackingName());
    Intent data = new Intent();
    // The group record holds the group id as primary name and the thread id as timestamp.
    data.putExtra("extra_group_id", group.getPrimaryName());
    data.putExtra("extra_thread_id", group.getTimestamp());
    finishWithIntent(data);
  }

  /** Shows the phone's contact {@code contactId}; with {@code finishAfter} this screen closes. */
  protected void openContact(String contactId, boolean finishAfter) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
    if (finishAfter) {
      finish();
    }
  }

  public static void showError(AbstractCoreGroupAddressingScreen screen) {
    UIHelper.Dialog.showDialog(screen.getSupportFragmentManager(),
        UIHelper.Dialog.createAlertDialogFromResources(screen, R.string.generic_error_message, -1), "create_group_error");
  }
}
