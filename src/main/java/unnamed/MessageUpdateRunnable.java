package unnamed;

import android.os.Message;

import com.galvidex.coreui.fragment.CoreInboxFragment;

/**
 * Drops the cached pictures of the usernames in the message (a String[]) and redraws the inbox,
 * so their rows load the new pictures.
 */
public class MessageUpdateRunnable implements Runnable {
    final CoreInboxFragment fragment;
    final Message message;

    public MessageUpdateRunnable(CoreInboxFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        for (String username : (String[]) message.obj) {
            CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).removeBitmap(username);
        }
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
