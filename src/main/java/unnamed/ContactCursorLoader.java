/*
 * Loads one contact's messages as a cursor, wrapped in LastReadOutBoundMessage together with the
 * ConversationDatabase it came from. When withDetails is true the query is getMessages(contactId);
 * otherwise the query also passes 100. The database is closed in a finally block on both paths.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

public class ContactCursorLoader extends BaseCursorLoader {

  private long contactId;
  private boolean withDetails;

  @Override
  public Object loadInBackground() {
    return loadCursor();
  }

  public ContactCursorLoader(Context context, long contactId) {
    super(context);
    this.contactId = contactId;
  }

  public ContactCursorLoader(Context context, long contactId,
                             boolean withDetails) {
    // Delegates so that contactId is always set. withDetails stays false when the two-argument
    // constructor is used.
    this(context, contactId);
    this.withDetails = withDetails;
  }

  @Override
  public Cursor loadCursor() {
    ConversationDatabase database = null;
    try {
      database = ConversationDatabase.getInstance().open();
      if(withDetails) {
        Cursor cursor = database.getMessages(contactId);
        return new LastReadOutBoundMessage(database, cursor);
      } else {
        Cursor cursor = database.getMessages(contactId, 100);
        return new LastReadOutBoundMessage(database, cursor);
      }
    } finally {
      // Runs after the wrapper is built on both return paths, and also when open or the query
      // throws.
      IoUtils.DbUtils.close(database);
    }
  }
}
