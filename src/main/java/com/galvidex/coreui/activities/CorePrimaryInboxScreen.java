/*
 * Hosts the inbox fragment and passes each addressed group to an InboxGroupCreateListener as a
 * Bundle with "extra_group_id" and "extra_thread_id". That Bundle comes either from the contact
 * picker's result or from GroupCreateTask, which builds a one-contact group off the UI thread. The
 * listener is set up in onCreate, so both paths rely on it having run.
 */
package com.galvidex.coreui.activities;

import com.pop.messenger.R;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvidex.coreui.activities.base.CoreMainActivity;
import com.galvidex.coreui.fragment.CoreInboxFragment;
import com.galvidex.coreui.util.UIHelper;

import java.util.Collections;

import unnamed.ContactAddress;
import unnamed.DataRecord;
import unnamed.GroupsHelper;
import unnamed.InboxGroupCreateListener;
import unnamed.NamedParcelable;

/**
 * The inbox screen: shows the inbox fragment of {@link #createInboxFragment()} and opens the
 * conversations of the groups the user addresses from it (request 1 is the contact picker).
 */
public abstract class CorePrimaryInboxScreen extends CoreMainActivity {

  protected CoreInboxFragment inboxFragment;

  private InboxGroupCreateListener groupListener;

  protected abstract CoreInboxFragment createInboxFragment();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.inbox_screen);
    // Looked up by tag first, so a recreated screen reuses the fragment the manager restored
    // instead of adding a second one.
    inboxFragment = (CoreInboxFragment) getSupportFragmentManager().findFragmentByTag("inbox_fragment");
    if (inboxFragment == null) {
      inboxFragment = createInboxFragment();
      getSupportFragmentManager().beginTransaction().add(R.id.inbox_fragment_container, inboxFragment, "inbox_fragment").commit();
    }
    // Rebuilt on every create, including recreation, so the restored fragment is pointed at a
    // listener made from this activity instance.
    groupListener = new InboxGroupCreateListener(this);
    inboxFragment.setListener(groupListener);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result with data counts; a cancelled picker leaves the inbox unchanged.
    if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
      groupListener.onGroupAddressed(data.getExtras());
    }
  }

  /** Makes a group of one contact, then opens its conversation. */
  public class GroupCreateTask extends AsyncTask<Void, Void, DataRecord> {
    private final NamedParcelable contact;
    private final String groupName;

    public GroupCreateTask(NamedParcelable contact, String groupName) {
      this.contact = contact;
      this.groupName = groupName;
    }

    @Override
    protected void onPreExecute() {
      UIHelper.Dialog.showDialog(getSupportFragmentManager(), UIHelper.Dialog.createProgressDialog(CorePrimaryInboxScreen.this), "creating_group");
    }

    @Override
    protected DataRecord doInBackground(Void... params) {
      // A null name becomes an empty string, and the contact is addressed by name alone.
      return GroupsHelper.createGroup(groupName != null ? groupName : "",
          Collections.singletonList(new ContactAddress(contact.getName(), null, null)));
    }

    @Override
    protected void onPostExecute(DataRecord group) {
      UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "creating_group");
      // Success needs a positive thread id and a non-empty group id; for example, a timestamp of 0
      // falls through to the network error alert.
      if (group.getTimestamp() > 0 && !TextUtils.isEmpty(group.getPrimaryName())) {
        Bundle extras = new Bundle();
        extras.putString("extra_group_id", group.getPrimaryName());
        extras.putLong("extra_thread_id", group.getTimestamp());
        groupListener.onGroupAddressed(extras);
      } else {
        showNetworkErrorAlert();
      }
    }
  }
}
