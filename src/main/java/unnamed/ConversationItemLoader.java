/*
 * Resends one stored conversation message on whatever thread runs it. It reads the message row by
 * id, rebuilds a simple message from its text and first attachment and hands it to the screen's
 * keyboard state, and routes every other message type either to the default resend path or to the
 * screen's applet hook, depending on app configuration. The cursor and database are closed in
 * finally even if a step throws.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.activities.CoreConversationScreen;

import java.util.List;

public class ConversationItemLoader implements Runnable {
    final CoreConversationScreen screen;
    final long messageId;

    public ConversationItemLoader(CoreConversationScreen screen, long messageId) {
        this.screen = screen;
        this.messageId = messageId;
    }

    public void run() {
        Cursor messageCursor = null;
        ConversationDatabase database = null;

        try {
            database = ConversationDatabase.getInstance().acquire();
            messageCursor = database.getMessage(messageId);

            // The cursor must sit on its first row before any getInt or getString call.
            boolean isOpenCorrect = messageCursor.moveToFirst();
            Checks.require(DebugFlags.enabled && isOpenCorrect, "item not found");

            // Columns are read by fixed index (15 for the type, 6 for the text, 17 for the media
            // JSON), so this code depends on the column order that getMessage returns.
            int messageType = messageCursor.getInt(15);
            // 1001: simple message, resent directly
            if (messageType == 1001) {
                SimpleMessageContent content = new SimpleMessageContent();

                String messageText = messageCursor.getString(6);
                if (!TextUtils.isEmpty(messageText)) {
                    content.setMessageText(messageText);
                }
                String json = messageCursor.getString(17);
                if (!TextUtils.isEmpty(json)) {
                    // Only the first media object is used, and it is cast to TextMessage to read
                    // its local path; an empty text or path is simply left unset.
                    List<MediaObject> mediaObjects = MediaObject.fromJsonArray(json);
                    if (mediaObjects != null && mediaObjects.size() > 0) {
                        String localPicturePath = ((TextMessage) mediaObjects.get(0)).getLocalPath();
                        if (!TextUtils.isEmpty(localPicturePath)) {
                            content.setAttachedPicturePath(localPicturePath);
                        }
                    }
                }

                SimpleMessage message = new SimpleMessage(screen.threadId, content, screen.recipient);
                Checks.require(DebugFlags.enabled && message.hasContent(), "Simple message cannot be sent!");
                screen.getKeyboardState().loadAndSend(message, messageId, screen.threadId);
            } else {
                if (CoreApplication.getCoreInstance().getAppletConfig().isDirectResendEnabled()) {
                    CoreConversationScreen.performDefaultResending(screen, messageCursor);
                } else {
                    screen.onAppletResend(messageCursor);
                }
            }
        } finally {
            IoUtils.DbUtils.close(messageCursor);
            IoUtils.DbUtils.close(database);
        }
    }
}
