/*
 * Loads the conversation inbox as a cursor off the main thread. loadInBackground delegates to
 * loadCursor, which opens the shared ConversationDatabase, runs getInbox, and closes the database
 * in finally before the cursor is returned.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

public class GroupsCursorLoader extends BaseCursorLoader {
  @Override
  public Object loadInBackground() {
    return loadCursor();
  }

  public GroupsCursorLoader(Context context) {
    super(context);
  }

  @Override
  public Cursor loadCursor() {
    ConversationDatabase database = null;
    try {
      database = ConversationDatabase.getInstance().open();
      return database.getInbox();
    } finally {
      IoUtils.DbUtils.close(database);
    }
  }

}
