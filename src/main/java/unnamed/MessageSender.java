/*
 * Base class for sending messages. Each public entry point wraps its arguments in a task and runs
 * it on a shared thread pool, so database work and submission stay off the caller's thread.
 * Subclasses supply the storage and notification steps through abstract hooks. A task either
 * stores the message locally (prepareLocalRecord or insertLocalRecord) or re-loads it by id, and
 * then hands the resulting record to onMessageSubmitted. PrepareConversationTask instead reports
 * through onMessageLoaded and may add an automatic reply to a special conversation.
 */
package unnamed;

import android.database.Cursor;
import android.os.Message;

import com.galvidex.core.app.CoreApplication;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public abstract class MessageSender<T extends LongValue, FW extends BaseMessage> implements RequestCallback {

    private LinkedBlockingQueue<Runnable> workQueue;
    protected ThreadPoolExecutor executor;

    protected MessageSender() {
        // onSetup runs inside this superclass constructor, before any subclass field initialisers
        // and before executor exists. An override must therefore not depend on either.
        onSetup();
        initExecutor();
    }

    private void initExecutor() {
        workQueue = new LinkedBlockingQueue<Runnable>(10);
        // Two core threads take the first tasks, and later tasks wait in the 10-slot queue. Only
        // when that queue is full are extra threads started, up to 128. For example, with 2 busy
        // threads and 10 queued tasks, the 13th task starts a third thread. Past 128 threads with
        // a full queue, execute rejects the task with the executor's default policy.
        executor = new ThreadPoolExecutor(2, 128, 1, TimeUnit.SECONDS, workQueue);
    }

    public final void sendMessage(BaseMessage message) {
        InsertAndSendTask task = new InsertAndSendTask(message);
        executor.execute(task);
    }

    public final void sendAndRefresh(BaseMessage message) {
        PrepareConversationTask task = new PrepareConversationTask(message);
        executor.execute(task);
    }

    public final void loadAndSend(BaseMessage message, long messageId, long conversationId){
        LoadMessageTask task = new LoadMessageTask(message, messageId, conversationId);
        executor.execute(task);
    }

    protected abstract FW createRequestRecord(long recordId, long threadId, ContactIdentifier identifier);

    protected abstract T findLocalRecord(BaseMessage message, long messageId, long conversationId);

    protected abstract T prepareLocalRecord(BaseMessage message);

    protected abstract T insertLocalRecord(FW requestRecord);

    protected abstract void onMessageLoaded(BaseMessage message, long messageId);

    protected abstract void onMessageDispatched(BaseMessage message, long messageId, String mediaFilePath,
                                             String mimeType, long duration, boolean uploadCancelled, boolean isProfilePic);

    protected abstract void onMessageUpdated(BaseMessage message, long clientId, String mediaFilePath,
                                                long duration, boolean isProfilePic);

    protected abstract void onMessageResult(Message message, long clientId);

    protected abstract void onMessageSubmitted(BaseMessage message, T value);

    protected abstract void onSetup();

    protected abstract void onRecordStored(BaseMessage message, long clientId, String mediaPath,
                                           long fileDuration, boolean isProfilePicture);

    public void submitRequest(long messageId, final long conversationId, ContactIdentifier contactId) {
        SubmitRequestTask task = new SubmitRequestTask(messageId, conversationId, contactId);
        executor.execute(task);
    }

    /**
     * Marks an existing message as state 100 with the current time and notifies the inbox that its
     * conversation changed. A missing id goes to Checks.require(false, ...) with that id.
     */
    private T loadLocalRecord(BaseMessage message, long messageId, long conversationId) {
        ConversationDatabase db = null;
        Cursor cursor = null;
        try {
            db = ConversationDatabase.getInstance().acquire();
            cursor = db.getMessage(messageId);
            if (cursor.moveToFirst()) {
                db.setMessageState(messageId, 100);
                db.setMessageTimestamp(messageId, System.currentTimeMillis());
                InboxManager.getInstance().notifyConversationsChanged(
                        Collections.singletonList(conversationId));
            } else {
                Checks.require(false, "No match found for id: " + messageId);
            }
        } finally {
            IoUtils.DbUtils.close(cursor);
            IoUtils.DbUtils.close(db);
        }

        // Runs after the cursor and database are closed, so the subclass lookup opens its own
        // access.
        return findLocalRecord(message, messageId, conversationId);
    }

    private void refreshConversation(SpecialConversation conversationId) {
        // Applies only to the PINGER special conversation, and only when the applet config has an
        // item list.
        if (conversationId == SpecialConversation.PINGER_CONVERSATION &&
                CoreApplication.getCoreInstance().getAppletConfig().getItemList() != null) {

            int messageCount = 0;
            ConversationDatabase db = null;
            Cursor cursor = null;
            try {
                db = ConversationDatabase.getInstance().acquire();
                long id = db.getThreadIdByAddress(conversationId.getSenderId());
                // A negative thread id means no thread exists for the sender, so the count stays 0
                // and no reply is inserted.
                if (id >= 0) {
                    cursor = db.getThreadMessages(id);
                    messageCount = cursor.getCount();
                }
            } finally {
                IoUtils.DbUtils.close(cursor);
                IoUtils.DbUtils.close(db);
            }

            if (messageCount > 0) {
                // The current message count selects the next item. For example, a thread holding 3
                // messages fetches getMessageAt(3), and a null result inserts nothing.
                MessageBase message = CoreApplication.getCoreInstance().getAppletConfig().getItemList().getMessageAt(messageCount);
                if (message != null) {
                    InboxManager.getInstance().insertResponse(message);
                }
            }
        }
    }

    class LoadMessageTask implements Runnable {

        private long messageId, conversationId;
        private BaseMessage message;

        public LoadMessageTask(BaseMessage message, long messageId, long conversationId) {
            this.messageId = messageId;
            this.conversationId = conversationId;
            this.message = message;
        }

        @Override
        public void run() {
            T result = loadLocalRecord(message, messageId, conversationId);
            onMessageSubmitted(message, result);
        }
    }

    class PrepareConversationTask implements Runnable {

        private BaseMessage message;

        public PrepareConversationTask(BaseMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            message.validate();
            // Unlike InsertAndSendTask, this task only reports the stored id through
            // onMessageLoaded and does not call onMessageSubmitted.
            T messageId = prepareLocalRecord(message);
            onMessageLoaded(message, messageId.getValue());
            refreshConversation(SpecialConversation
                    .getSpecialConversationByAddress(message.getConversation().getAddress()));
        }
    }

    class InsertAndSendTask implements java.lang.Runnable {

        private BaseMessage message;

        public InsertAndSendTask(BaseMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            message.validate();
            AppLogger.getLogger().log(Level.INFO, "SEND / start insert message in local data base: " + System.currentTimeMillis());
            T messageId = prepareLocalRecord(message);
            AppLogger.getLogger().log(Level.INFO, "SEND / finished insert message in local data base: " + System.currentTimeMillis());
            // A null record from prepareLocalRecord means nothing is submitted.
            if (messageId != null) {
                onMessageSubmitted(message, messageId);
                AppLogger.getLogger().log(Level.INFO, "SEND / request submitted to server: " + System.currentTimeMillis());
            }
        }
    }

    class SubmitRequestTask implements Runnable {

        private FW record;

        public SubmitRequestTask(long messageId, long conversationId, ContactIdentifier contactIdentifier) {
            // The request record is built in the constructor, so createRequestRecord runs on the
            // thread that called submitRequest and not on a pool thread.
            record = createRequestRecord(messageId, conversationId, contactIdentifier);
        }

        @Override
        public void run() {
            record.validate();
            AppLogger.getLogger().log(Level.INFO, "SEND / start insert message in local data base: " + System.currentTimeMillis());
            T value = insertLocalRecord(record);
            AppLogger.getLogger().log(Level.INFO, "SEND / finished insert message in local data base: " + System.currentTimeMillis());
            if (value != null) {
                // The request record is itself a BaseMessage, so it is passed as the submitted
                // message.
                onMessageSubmitted(record, value);
                AppLogger.getLogger().log(Level.INFO, "SEND / request submitted to server: " + System.currentTimeMillis());
            }
        }
    }
}
