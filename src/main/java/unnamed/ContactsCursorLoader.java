package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Handler;
import android.widget.FilterQueryProvider;

import java.util.List;

/**
 * Loads contacts, groups and optionally inbox conversations into one cursor. As a
 * FilterQueryProvider, the same query also serves filtering.
 */
public class ContactsCursorLoader extends BaseCursorLoader
    implements FilterQueryProvider {
  protected Handler handler;
  protected boolean includeMerged;
  protected List<GroupMember> groups;

  private ContactDatabase contactsQuery;
  private ConversationDatabase groupsQuery;

  @Override
  public void deliverResult(Object data) {
    deliverCursor((Cursor) data);
  }

  @Override
  public Object loadInBackground() {
    return loadCursor();
  }

  public ContactsCursorLoader(Context context, boolean includeMerged) {
    super(context);
    this.includeMerged = includeMerged;
    // Handler() binds to the constructing thread's Looper. The loader must therefore be created on
    // a looper thread, and every delivery lands there.
    handler = new Handler();
    contactsQuery = ContactDatabase.getInstance();
    groupsQuery = ConversationDatabase.getInstance();
  }

  public void setGroups(List<GroupMember> groups) {
    this.groups = groups;
  }

  @Override
  public Cursor loadCursor() {
    // pass in the empty string as a filter
    return runQuery( /* filter */"");
  }

  @Override
  public Cursor runQuery(CharSequence constraint) {
    Cursor cursor = null, groups = null, conversations = null;
    String filter = constraint.toString();
    try {
      openDatabases();
      cursor = queryContacts(filter);
      // deliver a contacts cursor right away; it is one of its own, since its receiver closes it
      deliverCursor(queryContacts(filter));
      groups = queryGroups(filter);
      if (includeMerged) {
        conversations = queryConversations(filter);
      }
      // Listeners first get the contacts-only cursor, then this one. Order is conversations,
      // contacts, groups. MergeCursor reads its columns from its first cursor, so conversations
      // are left out when includeMerged is false.
      return wrapCursor("Merged contacts cursor with groups",
          new MergeCursor(includeMerged ? new Cursor[]{conversations, cursor, groups} : new Cursor[]{cursor, groups}));
    } finally {
      closeDatabases();
    }
  }

  protected void openDatabases() {
    contactsQuery.open();
    groupsQuery.open();
  }

  protected void closeDatabases() {
    IoUtils.DbUtils.close(contactsQuery);
    IoUtils.DbUtils.close(groupsQuery);
  }

  protected Cursor queryContacts(String filter) {
    // A null or empty groups list excludes nothing.
    if (groups != null && groups.size() > 0) {
      return contactsQuery.queryContactsExcluding(true, filter, groups);
    }
    return contactsQuery.queryContacts(true, filter);
  }

  protected Cursor queryGroups(String filter) {
    if (groups != null && groups.size() > 0) {
      return contactsQuery.queryContactsExcluding(false, filter, groups);
    }
    return contactsQuery.queryContacts(false, filter);
  }

  protected Cursor queryConversations(String filter) {
    return groupsQuery.searchInbox(filter);
  }

  protected Cursor wrapCursor(String key, Cursor cursor) {
    return new AsyncCloseCursor(key, contactsQuery, cursor);
  }

  @Override
  public void deliverCursor(Cursor cursor) {
    // runQuery may be called off the handler's thread, so post the delivery to it
    handler.post( () -> super.deliverCursor(cursor) );
  }

}
