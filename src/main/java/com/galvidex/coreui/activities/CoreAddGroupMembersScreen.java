/*
 * Contact picker that adds members to an existing group, whose ids arrive as the group_id and
 * thread_id extras. The contacts loader is a ContactsCursorLoader given the group's current
 * members from ConversationDatabase. Its cursor feeds the inherited adapter and is filtered by the
 * text in the input field. Done runs AddMembersTask with the selection, and
 * finishWithSelectedMembers runs InviteMembersTask over the selected contacts. Invite-text replies
 * (1079) queue phone numbers until 1091 opens the SMS app with all of them and finishes.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.widget.FilterQueryProvider;

import com.galvidex.coreui.util.UIHelper;

import java.util.List;
import java.util.logging.Level;

import unnamed.AddMembersTask;
import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.Checks;
import android.support.v4.content.Loader;
import unnamed.ContactsCursorLoader;
import unnamed.ConversationDatabase;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.InviteMembersTask;
import unnamed.PhoneInviteTextRequest;
import unnamed.IoUtils;
import unnamed.NamedParcelable;

public class CoreAddGroupMembersScreen extends CoreGroupCreateScreen {

  public String groupId;

  /**
   * ID of sms thread which members will be added
   */
  public long threadId;

  private String pendingInviteText;

  private StringBuilder pendingSmsRecipients = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate; createContactsAdapter reads groupId when the loader is built.
    groupId = getIntent().getStringExtra("group_id");
    threadId = getIntent().getLongExtra("thread_id", -1);
    super.onCreate(savedInstanceState);
    // The cap comes from the available_contacts_position extra, which defaults to 0 when missing.
    adapter.setMaxSelections(getIntent().getIntExtra("available_contacts_position", 0));
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void initLoaderCallbacks() {
    loaderCallbacks = new ContactLoaderCallbacks();
    // The id must match the only case accepted in onCreateLoader.
    getSupportLoaderManager().initLoader(LOADER_CONTACTS_LIST, null, loaderCallbacks);
  }

  @Override
  protected void configureActionBar() {
    super.configureActionBar();
    setActionBarTitle(getString(R.string.add_to_group));
  }

  @Override
  protected String getDoneButtonText() {
    return getString(R.string.add);
  }

  private ContactsCursorLoader createContactsAdapter() {
    final ContactsCursorLoader adapter = new ContactsCursorLoader(this, false);
    // Adapt available contacts to group conversation
    ConversationDatabase database = null;
    try {
      // The members list, the second item of the pair, goes to the loader; the finally block
      // closes the database even if the lookup throws.
      database = ConversationDatabase.getInstance().open();
      adapter.setGroups((List) database.getThreadWithMembers(groupId).second);
    } finally {
      IoUtils.DbUtils.close(database);
    }

    return adapter;
  }

  @Override
  protected FilterQueryProvider createFilterQueryProvider() {
    // Each call builds a new loader and opens the database again, so the filter and the loader are
    // separate instances.
    final ContactsCursorLoader contactLoader = createContactsAdapter();
    return contactLoader;
  }

  @Override
  protected Loader<Cursor> createLoader() {
    final ContactsCursorLoader contactLoader = createContactsAdapter();
    return contactLoader;
  }

  @Override
  protected void registerMessageListeners() {
    super.registerMessageListeners();
    // Codes 1079 and 1091 are handled in onSuccessMessage below.
    EventBus.getInstance().register(1079, this);
    EventBus.getInstance().register(1091, this);
    EventBus.getInstance().register(1101, this);
  }

  @Override
  protected void finishSelection() {
    final List<NamedParcelable> selectedContacts = adapter.getAllSelected();
    final NamedParcelable[] selectedContactsArray = selectedContacts.toArray(
        new NamedParcelable[selectedContacts.size()]);
    new AddMembersTask(this).execute(selectedContactsArray);
  }

  public boolean isMultiSelectEnabled() {
    return true;
  }

  public void finishWithSelectedMembers() {
    final NamedParcelable[] selectedContactsArray = adapter.getSelectedContacts();
    // With nothing selected, the screen closes with RESULT_OK and sends no invites.
    if (selectedContactsArray.length > 0) {
      StringBuilder showNames = new StringBuilder();
      StringBuilder contactIds = new StringBuilder();
      // contactIds joins each getEnd with ';', so three contacts give "a;b;c", which
      // startInviteTask splits back apart.
      for (int i = 0; i < selectedContactsArray.length; i++) {
        showNames.append(TextUtils.isEmpty(selectedContactsArray[i].getName()) ?
            selectedContactsArray[i].getKey() : selectedContactsArray[i].getName());
        contactIds.append(selectedContactsArray[i].getEnd());
        if (i != selectedContactsArray.length - 1) {
          showNames.append(",");
          contactIds.append(";");
        }
      }
      startInviteTask(contactIds.toString());
    } else {
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override
  public boolean onSuccessMessage(Message msg) {

    switch (msg.what) {
      case 1079:
        final PhoneInviteTextRequest.InviteTextResponse response = (PhoneInviteTextRequest.InviteTextResponse) msg.obj;
        // Only replies with source 10 are handled. With no intent on the request, the SMS app
        // opens at once for that one number; otherwise the number is queued.
        if (10 == response.getSource()) {
          if (response.getRequest().getIntent() == null) {
            UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "invite_progress_dialog");
            openNativeSmsApp(response.getPhoneNumber(), response.getMessageBody());
          } else {
            if (pendingSmsRecipients == null) {
              // The first queued reply also fixes the invite text, and later ones only append
              // numbers, giving for example "A;B".
              pendingSmsRecipients = new StringBuilder(response.getPhoneNumber());
              pendingInviteText = response.getMessageBody();
            }
            else {
              pendingSmsRecipients.append(";").append(response.getPhoneNumber());
            }
          }
          return true;
        }
        break;

      case 1091:
        // Opens the SMS app with the queue, then closes with RESULT_OK.
        sendInvitesViaSms();
        setResult(RESULT_OK);
        finish();
        break;
    }
    return super.onSuccessMessage(msg);
  }

  private void startInviteTask(String ids) {
    Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(ids), "ids is empty !");
    String[] recipientPackets = ids.split(";");
    new InviteMembersTask(this).execute(recipientPackets);
  }

  private void sendInvitesViaSms() {
    UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "invite_progress_dialog");
    // With nothing queued, the SMS app opens with an empty recipient and body.
    if (pendingSmsRecipients != null) {
      openNativeSmsApp(pendingSmsRecipients.toString(), pendingInviteText);
    }
    else {
      openNativeSmsApp("", "");
    }
    // Reset so that a later batch starts from empty.
    pendingSmsRecipients = null;
  }

  class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    /**
     * Set in onCreateLoader and used in onContactsLoaded to log how long loading took.
     */
    private long loadStartTime;

    private ContactLoaderCallbacks() {
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
      onContactsLoaded(loader, (Cursor) cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      final Loader<Cursor> loader;
      switch (id) {
        case LOADER_CONTACTS_LIST:
          AppLogger.getLogger().log(Level.INFO, "CoreAddGroupMembersScreen: started new message screen loading...");
          loadStartTime = System.currentTimeMillis();
          loader = createLoader();
          break;

        default:
          // Any id other than LOADER_CONTACTS_LIST fails the state check and yields a null loader.
          Checks.checkState(false, "invalid loader id: " + id);
          loader = null;
          break;
      }

      return loader;
    }

    public void onContactsLoaded(Loader<Cursor> loader, Cursor data) {
      AppLogger.getLogger()
          .log(Level.INFO, "CoreAddGroupMembersScreen: finished contact loading after: " + (System.currentTimeMillis() - loadStartTime)
              + " ms. ItemCount: " + data.getCount());
      adapter.changeCursor(data);
      // The new cursor is filtered at once by whatever text is already typed in the input field.
      final String recipients = inputField.getEditableText().toString();
      filterContacts(recipients);
      adapter.notifyDataSetChanged();
      setProgressVisible(false);
    }

    @Override
    public void onLoaderReset(Loader loader) {
      AppLogger.getLogger().log(Level.INFO, "CoreAddGroupMembersScreen: loader reset, changing cursor to null");
      // Clears the adapter so that it no longer holds the reset cursor.
      adapter.changeCursor(null);
      adapter.notifyDataSetInvalidated();
    }
  }

}
