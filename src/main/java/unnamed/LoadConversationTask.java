package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;

import com.galvidex.coreui.activities.CoreConversationScreen;

/**
 * Loads one message of the conversation in the background and then handles it on the screen as
 * if it had been clicked, which plays a rich message.
 */
public class LoadConversationTask extends AsyncTask<Long, Void, Cursor> {

    private final CoreConversationScreen screen;
    private ConversationDatabase database;

    public LoadConversationTask(CoreConversationScreen screen) {
        this.screen = screen;
    }

    @Override
    protected Cursor doInBackground(Long... messageIds) {
        database = ConversationDatabase.getInstance().acquire();
        Cursor cursor = database.getMessage(messageIds[0]);
        cursor.getCount();
        return cursor;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        try {
            if (cursor.moveToFirst()) {
                CoreConversationScreen.onMessageClicked(screen, cursor);
            }
        } finally {
            IoUtils.DbUtils.close(cursor);
            IoUtils.DbUtils.close(database);
        }
    }
}
