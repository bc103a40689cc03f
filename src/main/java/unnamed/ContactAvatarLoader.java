/*
 * Reads one user's avatar bytes off the main thread. The constructor marks the content as changed,
 * so the first onStartLoading call forces a load, and loadInBackground then fetches the bytes for
 * the stored userId through ConversationContactQueries.
 */
package unnamed;

import android.support.v4.content.AsyncTaskLoader;
import android.content.Context;

public class ContactAvatarLoader extends AsyncTaskLoader<byte[]> {
  private final long userId;

  @Override
  public byte[] loadInBackground() {
    return loadAvatarBytes();
  }

  public ContactAvatarLoader(Context context, long userId) {
    super(context);
    this.userId = userId;
    // This flag is what makes the first start load. Later starts load again only after another
    // content change.
    onContentChanged();
  }

  @Override
  protected void onStartLoading() {
    if (takeContentChanged()) {
      forceLoad();
    }
  }

  public byte[] loadAvatarBytes() {
    return ConversationContactQueries.getBytes(userId);
  }
}
