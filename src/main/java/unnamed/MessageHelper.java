/*
 * Static helpers that each open ConversationDatabase for one operation and close it in a finally
 * block, so it is released even when a lookup throws. They remove a conversation, find or create a
 * thread id for an address, and copy a contact's cached photo in the small cache under the contact
 * id.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import unnamed.IoUtils.DbUtils;

public class MessageHelper {

    /**
     * Cancels the notification for the id first. It then leaves the group when the id has a thread
     * address, or otherwise deletes the thread's messages, and returns that call's result. The
     * database is closed on every path.
     */
    public static boolean removeConversation(int threadId) {
        NotificationHelper.getInstance().cancelNotification(threadId);
        boolean removed = false;
        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().open();
            String address = db.getThreadAddress(threadId);
            if (!TextUtils.isEmpty(address)) {
                removed = GroupsHelper.leaveGroup(address);
            } else {
                removed = InboxManager.getInstance().deleteThreadMessages(threadId);
            }

        } finally {
            DbUtils.close(db);
        }
        return removed;
    }

    public static long insertMessage(String address, boolean fromGroup, String title, ContactRecord record) {


        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().open();
            // Group addresses use type 14 and single ones 11; the fourth argument is the body when
            // the record has no contact, otherwise the contact id as text. Only the id from the
            // pair is returned.
            return db.getOrCreateThreadForAddress(address, fromGroup ? 14 : 11, title,
                    record.getContact() == null ? record.getBody() : String.valueOf(record.getContact().getId()), record.getRecipient()).first;
        } finally {
            DbUtils.close(db);
        }
    }

    public static long findMessageId(String address, String messageId, boolean createSingle) {
        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().open();
            long msgId = db.getThreadIdByAddress(address);
            // A missing thread is created only when createSingle is true, using messageId as both
            // title and text; otherwise NOT_FOUND_ID is returned.
            if (msgId == ConversationDatabase.NOT_FOUND_ID && createSingle) {
                msgId = db.getOrCreateThreadForAddress(address, 11, messageId, messageId, null).first;
            }
            return msgId;
        } finally {
            DbUtils.close(db);
        }
    }

    public static void cacheThumbnail(ContactRecord rec) {
        // Only read records are cached, and the bitmap is stored under the contact id only when
        // that key is absent, so an existing entry is never replaced.
        if (rec.isRead()) {
            String url = rec.getContact().getPhotoUrl();
            if (!TextUtils.isEmpty(url)) {
                Bitmap bitmap = CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).getBitmap(url);
                boolean contains = CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).contains(String.valueOf(rec.getContact().getId()));
                if (bitmap != null && !contains) {
                    CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).putBitmap(bitmap, String.valueOf(rec.getContact().getId()));
                }
            }
        }
    }

}
