/*
 * Keeps the local conversation store in step with the server and with local edits. Fetches start
 * through requestCommunications or requestCommunicationsWhenFree, and their results are handled in
 * onRequestCompleted. There InboxTransaction writes every item of a response in one database
 * transaction, and the lists it fills then drive group handling, change events, notifications,
 * media downloads and contact syncs. The lock guards the shared pendingRequest and
 * hasRequestedAnother fields, which let one deferred fetch wait behind the running one. Local
 * deletes and consume marks change rows and then call processPendingMessages, which sends the rows
 * still needing sync to the server.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.core.app.CoreApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommunicationsRequest.AddressType;
import unnamed.CommunicationsRequest.CaptionType;
import unnamed.CommunicationsRequest.ContentAttributes;
import unnamed.CommunicationsRequest.DeliveryMethod;
import unnamed.CommunicationsRequest.GroupRichMessage;
import unnamed.CommunicationsRequest.MessageStatus;
import unnamed.CommunicationsRequest.MessageType;
import unnamed.CommunicationsRequest.ParticipantType;
import unnamed.CommunicationsRequest.RecipientAddress;
import unnamed.CommunicationsRequest.RichMessage;
import unnamed.CommunicationsRequest.ReadStatus;
import unnamed.CommunicationsRequest.SimpleMessage;
import unnamed.IoUtils.AvatarLoader;
import unnamed.IoUtils.ContactListFormatter;
import unnamed.IoUtils.DbUtils;
import unnamed.MessageSyncRequest.SyncResult;
import unnamed.StatusUpdateRequest.CallState;
import unnamed.StatusUpdateRequest.MessageState;
import unnamed.StatusUpdateRequest.StatusUpdateData;
import unnamed.StatusUpdateRequest.VoicemailState;

/**
 * Singleton and bus callback: the private constructor subscribes the instance to the four message
 * codes its onRequestCompleted switches on, so getInstance is the only way to create it and
 * release the only way to drop it and its subscriptions.
 */
@SuppressWarnings({"TryFinallyCanBeTryWithResources"})
public class InboxManager implements RequestCallback {

    /**
     * Stores every item of a communications response inside a single database transaction.
     * Returns a pair of (success, number of new messages).
     */
    private class InboxTransaction implements Transaction {

        /**
         * The server response whose getMessages items are stored; the seven lists are the caller's
         * own lists, filled here and read by onRequestCompleted only after runInTransaction
         * returns.
         */
        private final SyncResult result;
        private final ConversationDatabase database;
        private final List<String> phoneAddresses;
        private final List<NotificationEvent> notificationEvents;
        private final List<PendingMessage> pendingMessages;
        private final List<String> usernameAddresses;
        private final List<GroupEvent> groupEvents;
        private final List<ThreadKey> updatedThreads;

        /**
         * Keeps references to the caller's lists rather than copies, which is what lets the caller
         * see the addresses, events and threads collected inside the transaction.
         */
        public InboxTransaction(SyncResult result, ConversationDatabase database,
                                List<String> phoneAddresses, List<NotificationEvent> notificationEvents,
                                List<PendingMessage> pendingMessages, List<String> usernameAddresses,
                                List<GroupEvent> groupEvents, List<ThreadKey> updatedThreads) {
            this.result = result;
            this.database = database;
            this.phoneAddresses = phoneAddresses;
            this.notificationEvents = notificationEvents;
            this.pendingMessages = pendingMessages;
            this.usernameAddresses = usernameAddresses;
            this.groupEvents = groupEvents;
            this.updatedThreads = updatedThreads;
        }

        @Override
        public Object execute() {
            int newCount = 0;
            for (Object item : result.getMessages()) {
                Pair<ThreadKey, Boolean> insertResult = null;
                // GroupRichMessage is tested before RichMessage because it is passed on as a
                // RichMessage, so it is a subtype; with the order swapped, group items would take
                // the plain branch and lose their group id and event name.
                if (item instanceof GroupRichMessage) {
                    GroupRichMessage eventMessage = (GroupRichMessage) item;
                    if (eventMessage.getEventType() != null) {
                        // Only items carrying an event type are collected; after commit they go to
                        // handleGroupEvents, which then sees the database writes already done.
                        groupEvents.add(eventMessage.getEventType());
                    }
                    insertResult = insertEventMessage(database, eventMessage, eventMessage.isFlagged(),
                            phoneAddresses, usernameAddresses, notificationEvents, pendingMessages, null);
                } else if (item instanceof RichMessage) {
                    RichMessage richMessage = (RichMessage) item;
                    insertResult = insertConversationMessage(database, richMessage, richMessage.isFlagged(),
                            phoneAddresses, usernameAddresses, notificationEvents, pendingMessages, null, null, null);
                } else if (item instanceof SimpleMessage) {
                    SimpleMessage simpleItem = (SimpleMessage) item;
                    insertResult = insertMessageFromPayload(database, simpleItem, simpleItem.isFlagged(),
                            phoneAddresses, notificationEvents, pendingMessages, null, null);
                }
                // A null result comes from a SimpleMessage that only references a failed earlier
                // send, or from an item of none of the three types; such items add no thread and
                // count nothing.
                if (insertResult == null) {
                    continue;
                }
                // ThreadKey.equals compares thread ids only, so contains keeps one key per thread:
                // three messages landing in thread 7 leave a single key for 7.
                if (insertResult.first != null && !updatedThreads.contains(insertResult.first)) {
                    updatedThreads.add(insertResult.first);
                }
                // The Boolean is the inserter's isNewMessage flag, true only for an unread status
                // that is not synced; a batch of 5 items with 2 such unread ones gives a count of
                // 2.
                newCount += insertResult.second ? 1 : 0;
            }
            return new Pair<Boolean, Integer>(Boolean.TRUE, Integer.valueOf(newCount));
        }
    }

    // Set once by releaseResources; onRequestCompleted checks it and then leaves the request
    // fields alone.
    private boolean shutdown;
    // The fetch currently running, null when idle; every write to it happens while holding lock.
    private CommunicationsRequest pendingRequest;
    // At most one deferred fetch is remembered: repeated calls while a fetch runs collapse into
    // this one flag, which onRequestCompleted replays once.
    private boolean hasRequestedAnother;
    // Guards pendingRequest and hasRequestedAnother across request starts, clears and completions.
    // Java monitors are reentrant, which is what lets onRequestCompleted call
    // requestCommunicationsWhenFree while already holding it.
    private Object lock = new Object();
    // Receives notification events from showNotification and the 4007 branch; it must be set
    // through setNotifier before either runs, since both call it without a null check.
    private NotificationEventListener notifier;
    private static InboxManager instance;

    // Subscribes to exactly the codes handled in onRequestCompleted: 1059 and 1060 carry
    // SyncResult data, 1074 carries StatusUpdateData, and 4007 carries media message details.
    private InboxManager() {
        EventBus.getInstance().subscribe(1059, this, -1);
        EventBus.getInstance().subscribe(1060, this, -1);
        EventBus.getInstance().subscribe(4007, this, -1);
        EventBus.getInstance().subscribe(1074, this, -1);
    }

    // Lazily creates the single instance; after release a call builds a new one with fresh
    // subscriptions.
    public static synchronized InboxManager getInstance() {
        if (instance == null) {
            instance = new InboxManager();
        }
        return instance;
    }

    // Unsubscribes before cleaning up so no further callbacks reach the instance, then cancels its
    // pending fetch; instance is nulled even when none existed.
    public static synchronized void release() {
        if (instance != null) {
            EventBus.getInstance().unsubscribe(instance, true);
            instance.releaseResources();
        }
        instance = null;
    }

    private void releaseResources() {
        shutdown = true;
        clearPendingRequest();
    }

    // Drops any deferred fetch as well as the running one, so nothing is replayed afterwards; the
    // success line is logged only when a request was actually cancelled.
    public void clearPendingRequest() {
        synchronized (lock) {
            AppLogger.getInstance().log(Level.INFO, "Inbox Manager: Clearing pending communications");
            hasRequestedAnother = false;
            if (pendingRequest != null) {
                pendingRequest.cancel();
                pendingRequest = null;
                AppLogger.getInstance().log(Level.INFO, "Inbox Manager: Clear successful");
            }
        }
    }

    final boolean isShutdown() {
        return shutdown;
    }

    // True only for a running fetch started with since 0, the full fetch of requestCommunications
    // or of requestCommunicationsWhenFree when the stored since is 0; incremental fetches report
    // false.
    public boolean hasPendingRequest() {
        return pendingRequest != null && pendingRequest.getSinceTime() == 0;
    }

    // Reads every row that needs syncing and sends the collected states to the server in a single
    // StatusUpdateRequest. It runs after each local delete or consume, so the server learns of the
    // change; the 1074 branch of onRequestCompleted works on StatusUpdateData and removes marked
    // rows.
    public void processPendingMessages() {
        ConversationDatabase db = null;
        Cursor cursor = null;
        try {
            db = ConversationDatabase.getInstance().acquire();
            cursor = db.getMessagesToSync();
            List<Pair<String, MessageState>> messageStates = new ArrayList<Pair<String, MessageState>>();
            List<Pair<String, CallState>> callStates = new ArrayList<Pair<String, CallState>>();
            List<Pair<String, VoicemailState>> voicemailStates = new ArrayList<Pair<String, VoicemailState>>();
            // Each row gives column 0 as the address, column 1 as the numeric state and column 2
            // as the category that picks the list.
            while (cursor.moveToNext()) {
                String address = cursor.getString(0);
                int state = cursor.getInt(1);
                int category = cursor.getInt(2);
                // Categories 1001 and 1004 both feed messageStates, 1002 feeds callStates and 1003
                // feeds voicemailStates; a state for which the matching getFromState returns null
                // is dropped, and any other category adds nothing.
                switch (category) {
                    case 1001:
                        MessageState messageState = MessageState.getFromState(state);
                        if (messageState != null) {
                            messageStates.add(new Pair<String, MessageState>(address, messageState));
                            break;
                        }
                        break;
                    case 1002:
                        CallState callState = CallState.getFromState(state);
                        if (callState != null) {
                            callStates.add(new Pair<String, CallState>(address, callState));
                            break;
                        }
                        break;
                    case 1003:
                        VoicemailState voicemailState = VoicemailState.getFromState(state);
                        if (voicemailState != null) {
                            voicemailStates.add(new Pair<String, VoicemailState>(address, voicemailState));
                            break;
                        }
                        break;
                    case 1004:
                        MessageState pingMState = MessageState.getFromState(state);
                        if (pingMState != null) {
                            messageStates.add(new Pair<String, MessageState>(address, pingMState));
                            break;
                        }
                        break;
                    default:
                        Checks.require(DebugFlags.enabled && false, "unsupported category: " + category);
                        break;
                }
            }
            // With no usable rows no request is made, so an empty cursor costs no network call.
            if (messageStates.size() > 0
                    || callStates.size() > 0
                    || voicemailStates.size() > 0) {
                new StatusUpdateRequest(messageStates, callStates, voicemailStates).execute();
            }
        } finally {
            // The cursor is closed before the database it came from; both closes run even when the
            // request throws.
            DbUtils.close(cursor);
            DbUtils.close(db);
        }
    }


    /**
     * Requests all communications since the given time.
     *
     * @param since should always be 0
     */
    public void requestCommunications(final long since) {
        Assertions.check(DebugFlags.enabled && since == 0,
                "This method should be used only for since == epoch + 0");
        AppLogger.getInstance().log(Level.INFO, "Inbox Manager: Requesting a fresh /communications GET. Since from epoch");

        // Does not look at pendingRequest, hasRequestedAnother or the busy state: any running
        // request is replaced in the field by the new one.
        synchronized (lock) {
            pendingRequest = new CommunicationsRequest(since);
            pendingRequest.execute();
        }
    }

    /**
     * Requests the communications since the last stored time, or defers the request while another one is in progress.
     */
    public void requestCommunicationsWhenFree() {
        // The whole decision runs under lock, so a completion cannot clear pendingRequest between
        // the check and the new start.
        synchronized (lock) {
            // When the service is busy the call is dropped outright, not remembered as deferred.
            if (CoreService.getInstance().isBusy()) {
                return;
            }
            // Three outcomes: with nothing running a fetch starts; a first call during a fetch
            // only sets the flag; a later call during a fetch checks how long it has run.
            if (pendingRequest != null) {
                if (!hasRequestedAnother) {
                    // remember the request, it is made again once the current one has finished
                    hasRequestedAnother = true;
                    AppLogger.getInstance().log(Level.INFO, "Inbox Manager: a getCommunications request is wanted, but it is delayed until the one in progress finishes");
                } else {
                    AppLogger.getInstance().log(Level.INFO, "Inbox Manager: a getCommunications request is wanted, but it's not the first in the queue");

                    // a request that has been in progress for more than 40s is cancelled
                    final long millisStartedAt = pendingRequest.getStartedAt();
                    // Example: a fetch started at 100000 ms and checked at 145000 ms is 45000 ms
                    // old and is cancelled; this call starts nothing, but the field is now null,
                    // so the next call starts a fresh fetch. The cancel is reached only by a
                    // second deferral, never by the first.
                    if (System.currentTimeMillis() - millisStartedAt > 40000) {
                        hasRequestedAnother = false;
                        pendingRequest.cancel();
                        pendingRequest = null;

                        AppLogger.getInstance().log(Level.INFO, "Inbox Manager: a request is stuck in the queue for more than 40 seconds. Cancel the one in progress to allow retrying");
                    }
                }
            } else {
                // The since saved by the last successful 1059 result, so this fetch asks only for
                // items after it.
                final long since = AppSettings.Platform.getSince();

                pendingRequest = new CommunicationsRequest(since);
                pendingRequest.execute();
            }
        }
    }

    // Sends a RegistrationRequest only when the service is idle, the user is logged in, no profile
    // request has been recorded and the number is non-empty; the early returns and the if below
    // are what enforce these.
    public void requestProfile() {
        Assertions.check(DebugFlags.enabled && CoreService.getInstance().isUserLoggedIn(), "user should be logged in!");
        if (CoreService.getInstance().isBusy()) {
            return;
        }
        if (!CoreService.getInstance().isUserLoggedIn()) {
            return;
        }
        Assertions.check(DebugFlags.enabled && !AppSettings.Platform.hasRequestedProfile(), "cannot perform this request if we already did it!");
        final String number = ProfileManager.getInstance().getPingerNumber();
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(number), "number cannot be empty here!");

        if (!AppSettings.Platform.hasRequestedProfile() && !TextUtils.isEmpty(number)) {
            new RegistrationRequest(number).execute();
        }
    }

    // Dispatches bus messages by code. For 1059 and 1060 it stores the fetch result, then releases
    // pendingRequest and replays a deferred fetch, even on error; 1074 applies a status update
    // result; 4007 may emit a media notification; other codes are ignored.
    @Override
    public void onRequestCompleted(AbstractRequest response, Message message) {
        switch (message.what) {
            case 1059:
            case 1060:
                // On an error the storing and the since update are skipped, but control still
                // falls through to the request release below.
                if (!MessageUtils.hasError(message)) {
                    final SyncResult data = (SyncResult) message.obj;
                    // With no messages success stays true, so an empty result still advances since
                    // or marks the sync done.
                    boolean hasMessages = data.getMessages() != null && data.getMessages().size() > 0;
                    boolean success = true;

                    if (hasMessages) {

                        final List<ThreadKey> updatedThreads = new ArrayList<ThreadKey>();
                        final List<String> phoneAddresses = new ArrayList<String>();
                        final List<String> usernameAddresses = new ArrayList<String>();
                        final List<NotificationEvent> notifications = new ArrayList<NotificationEvent>();
                        final List<PendingMessage> pendingMessages = new ArrayList<PendingMessage>();
                        final List<GroupEvent> groupEvents = new ArrayList<GroupEvent>();

                        final ConversationDatabase database = ConversationDatabase.getInstance();
                        try {
                            // acquire pairs with the DbUtils.close in finally; the same database
                            // object is handed to the transaction.
                            database.acquire();
                            Pair<Boolean, Integer> txResults =
                                    (Pair<Boolean, Integer>) database.runInTransaction(
                                            new InboxTransaction(data, database,
                                                    phoneAddresses,
                                                    notifications,
                                                    pendingMessages,
                                                    usernameAddresses,
                                                    groupEvents,
                                                    updatedThreads));

                            // InboxTransaction's execute returns TRUE as its first value; success
                            // here is the first value runInTransaction hands back.
                            success = txResults.first;
                            boolean hasNewMessages = txResults.second > 0;

                            if (success) {
                                AppLogger.getInstance().log(Level.INFO, "Inbox Manager: transaction successful");

                                // since is read before it is overwritten at the end of the 1059
                                // branch, so it still holds the value this fetch used; 0 means a
                                // full fetch, for which no notifications are shown.
                                long since = AppSettings.Platform.getSince();

                                if (groupEvents.size() > 0) {
                                    // Runs before the notifications are shown because
                                    // handleGroupEvents may retitle an event with the joined group
                                    // names.
                                    handleGroupEvents(groupEvents, notifications);
                                }

                                notifyConversationsUpdated(updatedThreads, hasNewMessages);

                                // Notifications appear only for incremental 1059 results. Example:
                                // with a last notification time of 5000 and events stamped 4000
                                // and 6000, only the 6000 one is shown; the server time is then
                                // broadcast and saved as the next threshold.
                                if (notifications.size() > 0 && since != 0 && message.what == 1059) {
                                    showNewerNotifications(notifications, AppSettings.Platform.getLastNotificationTime());
                                    broadcastLastNotification(data.getServerTime());
                                }

                                // pendingMessages is never null here; the check only matters for
                                // the empty case.
                                if (pendingMessages != null && pendingMessages.size() > 0) {
                                    MediaObjectDownloadManager.getInstance().enqueueMessages(pendingMessages);
                                }

                                // Contact names are synced only when the applet's contact type is
                                // PHONE; otherwise the collected address lists are dropped.
                                if (CoreApplication.getCoreInstance().getAppletConfig().getContactType() == ContactType.PHONE) {
                                    if (phoneAddresses.size() > 0) {
                                        AppLogger.getInstance().log(Level.INFO, "Inbox Manager: updating NUMBER names for conversations. Count: " + phoneAddresses.size());
                                        ConversationContactQueries.syncContacts(phoneAddresses, ContactFactory.ContactType.PHONE);
                                    }
                                    if (usernameAddresses.size() > 0) {
                                        AppLogger.getInstance().log(Level.INFO, "Inbox Manager: updating USERNAMES names for conversations. Count: " + usernameAddresses.size());
                                        ConversationContactQueries.syncContacts(usernameAddresses, ContactFactory.ContactType.USERNAME);
                                    }
                                }
                            } else {
                                AppLogger.getInstance().log(Level.INFO, "Inbox Manager: transaction failed");
                            }
                        } finally {
                            DbUtils.close(database);
                        }
                    }

                    // since moves forward only after a successful store, so a failed transaction
                    // makes the next fetch ask for the same items again.
                    if (success) {
                        if (message.what == 1059) {
                            long newSince = data.getServerTime();
                            AppLogger.getInstance().log(Level.INFO, "Inbox Manager: updating since from: " + AppSettings.Platform.getSince() + " to " + newSince);
                            // The server time of this response, not the device clock, becomes the
                            // next since.
                            AppSettings.Platform.setSince(newSince);

                        } else if (message.what == 1060) {
                            // 1060 results never touch since; they only record that the sync
                            // finished.
                            AppSettings.Platform.markSyncDone(true);
                        }
                    }
                }

                // After release the request fields stay as clearPendingRequest left them, so no
                // deferred fetch is replayed.
                if (isShutdown()) {
                    return;
                }

                // The flag is cleared before the replay, so requestCommunicationsWhenFree sees
                // pendingRequest null and starts a fetch instead of deferring again; if the
                // service is busy at that moment, the deferred fetch is not kept.
                synchronized (lock) {
                    pendingRequest = null;
                    if (hasRequestedAnother) {
                        AppLogger.getInstance().log(Level.INFO, "Inbox Manager: hasRequestedAnother is true, make the request again!");
                        hasRequestedAnother = false;
                        requestCommunicationsWhenFree();
                    }
                }

                break;
            case 1074: {
                // Each non-empty state list marks its rows, then deleteMarkedMessages removes
                // rows; the deleted count is only logged.
                if (!MessageUtils.hasError(message)) {
                    StatusUpdateData statusUpdateData = (StatusUpdateData) message.obj;

                    ConversationDatabase db = null;
                    try {
                        db = ConversationDatabase.getInstance().acquire();

                        if (statusUpdateData.getMessageStates().size() > 0) {
                            db.markTextMessagesNeedSync(statusUpdateData.getMessageStates());
                        }

                        if (statusUpdateData.getCallStates().size() > 0) {
                            db.markMediaMessagesNeedSync(statusUpdateData.getCallStates());
                        }

                        if (statusUpdateData.getVoicemailStates().size() > 0) {
                            db.markVoicemailMessagesNeedSync(statusUpdateData.getVoicemailStates());
                        }

                        final int deleted = db.deleteMarkedMessages();
                        AppLogger.getInstance().log(Level.INFO, "Inbox Manager: Deleting messages in deleted and sync state: " + deleted);
                    } finally {
                        DbUtils.close(db);
                    }
                }
                break;
            }
            case 4007: {
                // Only arg1 values 3 and 1 are handled; every other value ends the branch with no
                // effect.
                if (message.arg1 != 3 && message.arg1 != 1) {
                    break;
                }
                // The payload array holds the MediaObject at index 0, the thread id at index 1 and
                // the message id at index 2, the ids boxed as Long.
                Object[] msgDetails = (Object[]) message.obj;
                long threadId = (Long) msgDetails[1];
                MediaObject firstMediaObject = (MediaObject) msgDetails[0];
                long messageId = (Long) msgDetails[2];
                ParticipantType type = null;

                String payload = firstMediaObject.getLocalPath();

                ConversationDatabase db = null;
                Cursor cursor = null;
                String address;
                try {
                    db = ConversationDatabase.getInstance().acquire();
                    address = db.getThreadAddress(threadId);
                    cursor = db.getMessage(messageId);
                    // Column 9 of the message row holds the participant type code; type stays null
                    // when no row is found.
                    if (cursor != null && cursor.moveToFirst()) {
                        type = ParticipantType.fromDbCode(cursor.getInt(9));
                    }
                } finally {
                    DbUtils.close(cursor);
                    DbUtils.close(db);
                }

                // A NotificationEvent of kind 8 goes to notifier only while the notifications
                // configurator reports itself disabled; an empty thread address selects the
                // constructor without an address.
                if (!CoreApplication.getCoreInstance().getNotificationsConfigurator().isEnabled()) {
                    if (TextUtils.isEmpty(address)) {
                        notifier.onResult(new NotificationEvent(threadId, messageId, payload, 8, type));
                        break;
                    }
                    notifier.onResult(new NotificationEvent(threadId, messageId, payload, 8, address, type));
                }
                break;
            }
            default:
                break;
        }
    }

    // Skipped unless the user is logged in and the timestamp is positive. The broadcast carries
    // the timestamp and account id and is sent with a permission string, so only receivers holding
    // that permission get it; the same timestamp is saved as the last notification time that
    // showNewerNotifications compares against on the next fetch.
    private void broadcastLastNotification(final long timestamp) {
        Assertions.check(DebugFlags.enabled && timestamp > 0, "invalid since!");

        // the result is ignored if the user logged out in the meantime
        if (CoreService.getInstance().isUserLoggedIn()) {
            if (timestamp > 0) {
                Context pingerCtx = CoreApplication.getCoreInstance().getApplicationContext();
                Intent lastNotificationBroadcast = new Intent(pingerCtx.getString(NumericResourceIds.StringIds.last_notification_broadcast_action));
                lastNotificationBroadcast.putExtra("extra_timestamp", timestamp);
                lastNotificationBroadcast.putExtra("extra_account_id", ProfileManager.getInstance().getUserId());
                pingerCtx.sendBroadcast(lastNotificationBroadcast, pingerCtx.getString(NumericResourceIds.StringIds.last_notification_broadcast_permission));
                AppLogger.getInstance().info("Inbox Manager: " + " broadcasting last notification time: " + timestamp);
                AppSettings.Platform.setLastNotificationTime(timestamp);
            }
        } else {
            AppLogger.getInstance().info("Inbox Manager: " + " lastNotification broadcast ignored since the user is not logged in!");
        }
    }

    // Turns one SimpleMessage into a text-message row and returns the thread's ThreadKey plus
    // whether the message counts as new, or null for a failed-send reference. It fills
    // notificationEvents for incoming unread inserts, pendingMessages for media not on disk and
    // phoneAddresses for newly created phone threads; it takes no username list.
    private Pair<ThreadKey, Boolean> insertMessageFromPayload(ConversationDatabase db, SimpleMessage message,
                                                              boolean isSync,
                                                              List<String> phoneAddresses,
                                                              List<NotificationEvent> notificationEvents,
                                                              List<PendingMessage> pendingMessages,
                                                              String groupId,
                                                              String groupMsgStatus) {
        DeliveryMethod deliveryMethod = message.getDeliveryMethod();

        String addrUsername = null, recipientUsername = null, addrPhone = null, recipientPhone = null;

        // The earlier message is searched first among rich messages and then among text messages,
        // -1 meaning not found in either; it is marked with error code 5110 and this message's
        // text. Returning null makes execute skip the item.
        if (CommunicationsRequest.hasFailedMessageId(message)) {
            // this is a notification for a message that we previously sent and failed: mark it as failed
            String text = message.getMessageText();
            String mid = message.getFailedMessageId();
            long originalId = db.getMessageIdByExternalId(mid);
            if (originalId == -1) {
                originalId = db.getTextIdByExternalId(mid);
            }

            if (originalId >= 0) {
                markMessageFailed(originalId, text, 5110);
            }
            AppLogger.getInstance().info("Inbox Manager: " +
                    "have failed message reference. " + (originalId >= 0 ? "Found the original and marked it as failed!" : "Cannot find the original with id: " + mid));
            return null;
        }

        long threadId = -1;
        boolean isNewMessage = false;

        String externalId = message.getMessageId();
        String addrStr = message.getSenderId();
        String simpleIdName = null;
        boolean created = false;

        // address type codes: 10 user id, 11 phone number, 12 email, 13 Instagram id, 14 username
        ParticipantType addrType = message.getSenderType();
        int addrTypeNumber = -1;
        // GROUP shares code 11 with PHONE and also fills addrPhone; an unknown type leaves -1 as
        // the code.
        switch (addrType) {
            case EMAIL:
                addrTypeNumber = 12;
                break;
            case GROUP:
            case PHONE:
                addrTypeNumber = 11;
                addrPhone = addrStr;
                break;
            case USER_ID:
                addrTypeNumber = 10;
                break;
            case INSTAGRAM:
                addrTypeNumber = 13;
                break;
            case USERNAME:
                addrTypeNumber = 14;
                addrUsername = addrStr;
                break;
            default:
                Checks.require(DebugFlags.enabled && false, "invalid sender type: " + addrType);
                break;
        }

        String senderName = message.getSenderName();

        String recipientAddrStr = message.getRecipientId();
        ParticipantType recipientAddrType = message.getRecipientType();
        int recipientAddrTypeNumber = -1;

        // Mirrors the sender table for the recipient, filling recipientPhone or recipientUsername
        // where the sender side fills addrPhone or addrUsername.
        switch (recipientAddrType) {
            case EMAIL:
                recipientAddrTypeNumber = 12;
                break;
            case GROUP:
            case PHONE:
                recipientAddrTypeNumber = 11;
                recipientPhone = recipientAddrStr;
                break;
            case USER_ID:
                recipientAddrTypeNumber = 10;
                break;
            case INSTAGRAM:
                recipientAddrTypeNumber = 13;
                break;
            case USERNAME:
                recipientAddrTypeNumber = 14;
                recipientUsername = recipientAddrStr;
                break;
            default:
                Checks.require(DebugFlags.enabled && false, "invalid recipient type: " + recipientAddrType);
                break;
        }

        MessageType messageType = message.getMessageType();
        int msgType = -1;
        // RICH and NORMAL share code 20; SYSTEM is not mapped here, unlike in
        // insertConversationMessage.
        switch (messageType) {
            case ERROR:
                msgType = 22;
                break;
            case HTML:
                msgType = 21;
                break;
            case INFO:
                msgType = 23;
                break;
            case RICH:
            case NORMAL:
                msgType = 20;
                break;
            default:
                Checks.require(DebugFlags.enabled && false, "invalid message type: " + messageType);
                break;
        }

        MessageStatus messageStatus = message.getMessageStatus();
        int state = -1;
        // isSync, the message's flagged value, changes some codes: READ gives 104 when synced and
        // 106 otherwise, SENT gives 103 or 106. Only UNREAD sets isNewMessage, with state 105, the
        // one state that leads to a notification below.
        switch (messageStatus) {
            case DELIVERED:
                Assertions.check(DebugFlags.enabled && isSync, "inbox item with delivered state!");
                state = 103;
                break;
            case EXPIRED:
                state = 109;
                break;
            case FAILED:
                state = 107;
                break;
            case NOT_DELIVERED:
                state = 110;
                break;
            case READ:
                state = isSync ? 104 : 106;
                break;
            case REJECTED:
                state = 111;
                break;
            case SENT:
                state = isSync ? 103 : 106;
                break;
            case UNREAD:
                Assertions.check(DebugFlags.enabled && !isSync, "sent message with unread state");
                state = 105;
                isNewMessage = true;
                break;
            case DELETED:
                state = 108;
                break;
            default:
                Checks.require(DebugFlags.enabled && false, "invalid message state: " + messageStatus);
                break;
        }

        // 400 = incoming, 401 = synced outgoing
        int direction = isSync ? 401 : 400;
        int method = -1;
        // OFFNET gives 31, ONNET gives 30, and anything else leaves -1.
        switch (deliveryMethod) {
            case OFFNET:
                method = 31;
                break;
            case ONNET:
                method = 30;
                break;
            default:
                Checks.require(DebugFlags.enabled && false, "invalid delivery method: " + deliveryMethod);
                break;
        }

        List<MediaObject> mediaObjectList = null;

        // Each URL becomes a TextMessage media object; the same list is stored with the row and
        // checked further down for missing local files.
        if (message.getMediaObjects() != null && message.getMediaObjects().size() > 0) {

            mediaObjectList = new ArrayList<MediaObject>();
            for (String url : message.getMediaObjects()) {
                mediaObjectList.add(new TextMessage(url, null));
            }
        }

        long timeStamp = message.getTime();

        String messageText = message.getMessageText();

        // The thread id is read before the row is deleted, since both go by the same external id;
        // if none is found threadId stays -1, and the returned key has a null address and created
        // false.
        if (state == 108) {
            long textThreadId = db.getThreadIdByExternalId(externalId);
            db.deleteMessageByExternalId(externalId);
            if (textThreadId >= 0) {
                threadId = textThreadId;
            }
        } else {
            Checks.require(DebugFlags.enabled && (!TextUtils.isEmpty(groupId) || !TextUtils.isEmpty(recipientAddrStr)), "we need recipient id if it's not a group message");

            // Phone numbers are normalized before serving as thread addresses; other address types
            // are used as given.
            if (!TextUtils.isEmpty(recipientAddrStr) && recipientAddrType == ParticipantType.PHONE) {
                recipientAddrStr = AvatarLoader.normalize(recipientAddrStr);
            }

            if (addrType == ParticipantType.PHONE) {
                addrStr = AvatarLoader.normalize(addrStr);
            }

            // The conversation is keyed by the other party: the sender for incoming messages, the
            // recipient for synced outgoing ones.
            if (direction == 400) {
                simpleIdName = addrStr;
            } else {
                simpleIdName = recipientAddrStr;
            }

            final ParticipantType addressType = direction == 400 ? addrType : recipientAddrType;
            String nameHint = null;
            // The special conversation is looked up by the sender address, after any normalization
            // above.
            SpecialConversation specialContact = SpecialConversation.getSpecialConversationByAddress(addrStr);

            // An incoming message from a special sender to a USER_ID recipient takes its display
            // name from the special conversation; matching INSTAGRAM or USER_ID pairs use the
            // trimmed sender name as the hint, and only for incoming messages.
            if (recipientAddrType == ParticipantType.USER_ID && !isSync && specialContact != null) {
                senderName = specialContact.getSenderName(CoreApplication.getCoreInstance());
                nameHint = senderName;
            } else if ((recipientAddrType == ParticipantType.INSTAGRAM && addrType == ParticipantType.INSTAGRAM) ||
                    (recipientAddrType == ParticipantType.USER_ID && addrType == ParticipantType.USER_ID)) {
                nameHint = !TextUtils.isEmpty(senderName) && direction == 400 ? senderName.trim() : null;
            }

            Pair<Long, Boolean> threadInfo;
            // A group id selects the group thread; otherwise the thread is found or created by the
            // other party's address, type code and username or phone. The second Pair value tells
            // whether the thread was created.
            if (!TextUtils.isEmpty(groupId)) {
                threadInfo = db.getOrCreateThread(groupId, null);
            } else {
                String username = direction == 400 ? addrUsername : recipientUsername;
                String phone = direction == 400 ? addrPhone : recipientPhone;
                threadInfo = db.getOrCreateThreadForAddress(simpleIdName,
                        addressType.getDbCode(),
                        nameHint,
                        username,
                        phone);
            }
            threadId = threadInfo.first;
            created = threadInfo.second;

            // A known external id means the message is already stored: only its state and group
            // status change, and no notification, download or contact entry follows.
            long existingTextId = db.getTextIdByExternalId(externalId);
            if (existingTextId >= 0) {
                db.setMessageState(existingTextId, state, groupMsgStatus);
                message.setNewMessage(false);
            } else {
                final unnamed.SimpleMessage simpleMessage =
                        new unnamed.SimpleMessage(threadId, externalId, addrStr, addrTypeNumber, senderName, recipientAddrStr,
                                recipientAddrTypeNumber, msgType, state, direction,
                                method, timeStamp, messageText, mediaObjectList, groupId, groupMsgStatus);
                // The applet's listener sees the message before it is written to the database.
                SimpleMessageListener listener = CoreApplication.getCoreInstance().getAppletConfig().getMessageListener();

                if (listener != null) {
                    listener.simpleMessageAdded(simpleMessage);
                }

                long newTextMessageId = db.insertTextMessage(simpleMessage.getConversationId(), simpleMessage.getExternalId(),
                        simpleMessage.getSenderId(), simpleMessage.getSenderType(), simpleMessage.getSenderName(),
                        simpleMessage.getRecipientId(), simpleMessage.getRecipientType(), simpleMessage.getMessageType(),
                        simpleMessage.getMessageStatus(), simpleMessage.getDirection(), simpleMessage.getDeliveryMethod(), simpleMessage.getTimestamp(),
                        simpleMessage.getBody(), simpleMessage.getTextMediaObjects(), simpleMessage.getGroupId(), simpleMessage.getGroupMsgStatus());

                Preconditions.require(DebugFlags.enabled && newTextMessageId > 0, "insert bears no fruit");

                message.setNewMessage(true);

                // Only an incoming message stored as 105 gets a notification. In a group thread
                // the label is the thread caption, or the joined member names when the caption is
                // empty.
                if (direction == 400 && state == 105) {
                    String label = senderName;

                    if (!TextUtils.isEmpty(groupId)) {
                        Pair<ThreadInfo, List<GroupMember>> data = db.getThreadWithMembers(groupId);
                        label = data.first.getCaption();
                        if (TextUtils.isEmpty(label)) {
                            label = IoUtils.GroupNames.join(data.second);
                        }
                    }
                    // this is an incoming message
                    if (mediaObjectList == null) {
                        NotificationEvent event = new NotificationEvent(messageText, label, messageText,
                                threadId, newTextMessageId, 0, timeStamp,
                                db.countUnreadInThread(threadId),
                                simpleIdName, addrType, label);
                        notificationEvents.add(event);
                    } else {
                        NotificationEvent event = new NotificationEvent(messageText, label, messageText,
                                threadId, newTextMessageId, 3, timeStamp,
                                db.countUnreadInThread(threadId),
                                null, simpleIdName, addrType, label);
                        notificationEvents.add(event);
                    }
                }
                // media objects that are not on disk yet have to be downloaded
                List<MediaObject> mediaToDownload = new ArrayList<MediaObject>();
                if (mediaObjectList != null) {
                    for (MediaObject mediaObject : mediaObjectList) {
                        if (TextUtils.isEmpty(mediaObject.getLocalPath())) {
                            mediaToDownload.add(mediaObject);
                            continue;
                        }
                        if (!new File(mediaObject.getLocalPath()).exists()) {
                            mediaToDownload.add(mediaObject);
                        }
                    }
                }

                if (mediaToDownload.size() > 0) {
                    pendingMessages.add(new PendingMessage(mediaToDownload, newTextMessageId, threadId));
                }

                // A phone address is queued for contact sync only when the thread was just created
                // and the sender name is non-empty.
                if (created && !TextUtils.isEmpty(senderName) && addressType == ParticipantType.PHONE) {
                    phoneAddresses.add(simpleIdName);
                }
            }
        }
        // The group flag follows TextUtils.isEmpty on groupId, so null and an empty string both
        // mean no group.
        return new Pair<ThreadKey, Boolean>(new ThreadKey(threadId, simpleIdName, created, !TextUtils.isEmpty(groupId)), isNewMessage);
    }

    // Passes the event's message type name as eventName, which keeps insertThreadMessageDetailed
    // from raising a notification; the group id comes from the message itself.
    private Pair<ThreadKey, Boolean> insertEventMessage(ConversationDatabase db, GroupRichMessage eventMessage,
                                                        boolean isSync,
                                                        List<String> phoneAddresses,
                                                        List<String> usernameAddresses,
                                                        List<NotificationEvent> notificationEvents,
                                                        List<PendingMessage> pendingMessages,
                                                        String groupMsgStatus) {
        GroupEvent event = eventMessage.getEventType();
        String eventName = event != null ? event.getEventType().getMessageType() : null;

        return insertConversationMessage(db, eventMessage,
                isSync,
                phoneAddresses,
                usernameAddresses,
                notificationEvents,
                pendingMessages,
                eventMessage.getGroupId(),
                groupMsgStatus,
                eventName);
    }

    // Turns a RichMessage into a rich message row: it picks the sender address, resolves the
    // recipient, maps status and type to stored codes, then deletes, stores in the special
    // conversation for SYSTEM messages, or stores in the regular thread. Returns the ThreadKey and
    // whether the message is unread and not synced.
    final Pair<ThreadKey, Boolean> insertConversationMessage(ConversationDatabase db, RichMessage message,
                                                             boolean isSync,
                                                             List<String> phoneAddresses,
                                                             List<String> usernameAddresses,
                                                             List<NotificationEvent> notificationEvents,
                                                             List<PendingMessage> pendingMessages,
                                                             String groupId,
                                                             String groupMsgStatus,
                                                             String eventName) {
        boolean isNewMessage = false;

        String externalId = message.getId();

        String addrStr = null;
        List<RecipientAddress> senderAddressList = message.getSenderAddressList();
        AddressType addrType = null;
        Assertions.check(DebugFlags.enabled && senderAddressList.size() > 0, "invalid SenderIdList size");

        String addrUsername = null, recipientUsername = null, addrPhone = null, recipientPhone = null;
        // With one sender address it is used as given; RN, OFF_NET and OFFNET also fill addrPhone,
        // while PN does not.
        if (senderAddressList.size() == 1) {
            addrStr = senderAddressList.get(0).getValue();
            addrType = senderAddressList.get(0).getType();

            if (addrType == AddressType.USERNAME) {
                addrUsername = addrStr;
            }

            if (addrType == AddressType.RN || addrType == AddressType.OFF_NET || addrType == AddressType.OFFNET) {
                addrPhone = addrStr;
            }
        } else {
            // order of preferred sender address types:
            // 1. USERNAME
            // 2. PN
            // 3. RN
            // 4. Instagram id
            // 5. User id
            // 6. Off net

            String pn = null, rn = null, instagramId = null, userId = null, username = null, offNet = null;

            // When a type repeats, the later value wins. An OFFNET address only fills addrPhone
            // and is never picked as the sender address in this branch.
            for (RecipientAddress address : senderAddressList) {
                if (address.getType() == AddressType.USERNAME) {
                    username = address.getValue();
                    addrUsername = username;
                } else if (address.getType() == AddressType.PN) {
                    pn = address.getValue();
                } else if (address.getType() == AddressType.RN) {
                    rn = address.getValue();
                    addrPhone = rn;
                } else if (address.getType() == AddressType.INSTAGRAM) {
                    instagramId = address.getValue();
                } else if (address.getType() == AddressType.USERID) {
                    userId = address.getValue();
                } else if (address.getType() == AddressType.OFF_NET) {
                    offNet = address.getValue();
                    addrPhone = offNet;
                } else if (address.getType() == AddressType.OFFNET) {
                    addrPhone = address.getValue();
                } else {
                    Checks.require(DebugFlags.enabled && false, "invalid address type: " + address.getType());
                }
            }

            if (!TextUtils.isEmpty(username)) {
                addrStr = username;
                addrType = AddressType.USERNAME;

                // Runs only for non-synced messages carrying both a username and an RN. Example:
                // username u1 with RN r1; if normalized r1 exists locally and u1 does not, u1 is
                // queued for contact sync, the state string maps u1 to r1, and the number thread's
                // photo is copied to u1.
                if (!TextUtils.isEmpty(rn) && !isSync) {
                    final String number = AvatarLoader.normalize(rn);
                    if (DbQueries.existsByPath(number) && !DbQueries.existsByKey(username)) {
                        usernameAddresses.add(username);
                        SettingsStore.getInstance().putStateString(username, number);
                        Cursor photo = db.getThreadPhotoByAddress(number);
                        if (photo.moveToFirst() && !photo.isNull(0)) {
                            db.setThreadPhotoByAddress(username, MediaObject.fromJson(photo.getString(0)));
                        }
                        photo.close();
                    }
                }

            } else if (!TextUtils.isEmpty(pn)) {
                addrStr = pn;
                addrType = AddressType.PN;
            } else if (!TextUtils.isEmpty(rn)) {
                addrStr = rn;
                addrType = AddressType.RN;
            } else if (!TextUtils.isEmpty(instagramId)) {
                addrStr = instagramId;
                addrType = AddressType.INSTAGRAM;
            } else if (!TextUtils.isEmpty(userId)) {
                addrStr = userId;
                addrType = AddressType.USERID;
            } else if (!TextUtils.isEmpty(offNet)) {
                addrStr = offNet;
                addrType = AddressType.OFF_NET;
            }
            Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(addrStr), "senderId is empty!");
            Checks.require(DebugFlags.enabled && addrType != null, "invalid senderAddressType!");
        }

        List<RecipientAddress> recipientIds = message.getRecipientAddressList();

        // resolveRecipient chooses the recipient address and type, while the loop below only
        // gathers the username and phone passed on as conversation hints.
        Pair<String, AddressType> recipientIdAndType = message.resolveRecipient(recipientIds);

        for (RecipientAddress address : recipientIds) {
            switch (address.getType()) {
                case USERNAME:
                    recipientUsername = address.getValue();
                    continue;
                case RN:
                case OFF_NET:
                case OFFNET:
                    recipientPhone = address.getValue();
                    continue;
                default:
                    continue;
            }
        }

        String recipientAddrStr = recipientIdAndType.first;
        AddressType recipientAddrType = recipientIdAndType.second;

        // address type codes: 10 user id, 11 phone number, 13 Instagram id, 14 username
        int addrTypeNumber;
        // Any type other than USERNAME, INSTAGRAM and USERID, including RN, PN, OFF_NET and
        // OFFNET, gets 11.
        switch (addrType) {
            case USERNAME:
                addrTypeNumber = 14;
                break;
            case INSTAGRAM:
                addrTypeNumber = 13;
                break;
            case USERID:
                addrTypeNumber = 10;
                break;
            default:
                addrTypeNumber = 11;
                break;
        }

        int recipientAddrTypeNumber;
        switch (recipientAddrType) {
            case USERNAME:
                recipientAddrTypeNumber = 14;
                break;
            case INSTAGRAM:
                recipientAddrTypeNumber = 13;
                break;
            case USERID:
                recipientAddrTypeNumber = 10;
                break;
            default:
                recipientAddrTypeNumber = 11;
                break;
        }

        MessageType type = message.getType();
        int msgType = -1;
        switch (type) {
            case ERROR:
                msgType = 22;
                break;
            case HTML:
                msgType = 21;
                break;
            case INFO:
                msgType = 23;
                break;
            case RICH:
            case NORMAL:
                msgType = 20;
                break;
            case SYSTEM:
                msgType = 24;
                break;
            default:
                Checks.require(DebugFlags.enabled && false, "invalid message type: " + type);
                break;
        }

        ReadStatus status = message.getStatus();
        int state = -1;
        // Unlike insertMessageFromPayload, a synced UNREAD message is stored as 103 and not
        // counted new; only an unsynced UNREAD gives 105 and isNewMessage.
        switch (status) {
            case READ:
                state = isSync ? 104 : 106;
                break;
            case DELETED:
                state = 108;
                break;
            case UNREAD:
                if (isSync) {
                    state = 103;
                    break;
                }
                state = 105;
                isNewMessage = true;
                break;
            default:
                Checks.require(DebugFlags.enabled && false, "invalid message state: " + status);
                break;
        }

        // 400 = incoming, 401 = synced outgoing
        int direction = isSync ? 401 : 400;

        long timeStamp = message.getTime();

        final String subscript = message.getSubscript();

        final String senderName = message.getSenderName();

        String payload = message.getPayload();

        // Caption, caption kind code, content version, content type label and maximum display
        // duration all come from the message attributes and are stored with the row.
        String caption = message.getAttributes().getCaptionText();
        String kind = message.getAttributes().getCaptionType().getCode();
        int contentVersion = message.getAttributes().getContentVersion();
        String contentLabel = message.getAttributes().getContentType();
        double maxDisplayDuration = message.getAttributes().getMaxDisplayDuration();

        List<MediaObject> mediaObjectList = null;

        // Each media URL becomes a RichMediaMessage; the preview URL, when present, becomes a
        // separate PreviewImageMedia.
        if (message.getMediaUrlsList() != null && message.getMediaUrlsList().size() > 0) {

            mediaObjectList = new ArrayList<MediaObject>();
            for (String url : message.getMediaUrlsList()) {
                mediaObjectList.add(new RichMediaMessage(url, null));
            }
        }

        PreviewImageMedia previewImageMedia = null;

        if (!TextUtils.isEmpty(message.getPreviewMediaUrl())) {
            previewImageMedia = new PreviewImageMedia(message.getPreviewMediaUrl(), null);
        }

        final ThreadKey threadKey;

        // The thread id is read before deletion; the key uses the other party's address and
        // created false.
        if (state == 108) {
            long textThreadId = db.getThreadIdByExternalId(externalId);
            db.deleteMessageByExternalId(externalId);
            String address = direction == 400 ? addrStr : recipientAddrStr;
            threadKey = new ThreadKey(textThreadId, address, false, !TextUtils.isEmpty(groupId));
        } else if (type == MessageType.SYSTEM) {
            // SYSTEM messages go to the special conversation: both ids are its sender id,
            // isSpecialMessage skips normalization and names the thread from a string resource,
            // and no username or phone hint is passed.
            threadKey = insertThreadMessageDetailed(SpecialConversation.PINGER_CONVERSATION.getSenderId(), SpecialConversation.PINGER_CONVERSATION.getSenderId(), direction, db,
                    externalId, state, addrTypeNumber,
                    recipientAddrTypeNumber, msgType, timeStamp, subscript, senderName, payload, caption, kind, contentLabel, contentVersion, previewImageMedia,
                    maxDisplayDuration, mediaObjectList, pendingMessages, notificationEvents,
                    true, phoneAddresses, usernameAddresses, ParticipantType.USER_ID, groupId, groupMsgStatus, eventName, null, null);
        } else {

            ParticipantType participantType = null;
            // The chosen sender address type maps to a ParticipantType for the notification event;
            // OFFNET and any unmatched type leave null.
            switch (addrType) {
                case USERNAME:
                    participantType = ParticipantType.USERNAME;
                    break;
                case RN:
                case OFF_NET:
                case PN:
                    participantType = ParticipantType.PHONE;
                    break;
                case INSTAGRAM:
                    participantType = ParticipantType.INSTAGRAM;
                    break;
                case USERID:
                    participantType = ParticipantType.USER_ID;
                    break;
                default:
                    break;
            }

            // Recipient comes first, matching the parameter order; the username and phone hints
            // belong to the other party, chosen by direction.
            threadKey = insertThreadMessageDetailed(recipientAddrStr, addrStr, direction, db,
                    externalId, state, addrTypeNumber,
                    recipientAddrTypeNumber, msgType, timeStamp, subscript, senderName, payload, caption, kind, contentLabel, contentVersion, previewImageMedia,
                    maxDisplayDuration, mediaObjectList, pendingMessages, notificationEvents,
                    false, phoneAddresses, usernameAddresses, participantType, groupId, groupMsgStatus, eventName,
                    direction == 400 ? addrUsername : recipientUsername,
                    direction == 400 ? addrPhone : recipientPhone);
        }

        return new Pair<ThreadKey, Boolean>(threadKey, isNewMessage);
    }

    // Convenience form that passes null for group status, event name, username and phone hints;
    // insertPingerResponse uses it.
    private ThreadKey insertThreadMessage(String recipientId, String senderId, int direction,
                                          ConversationDatabase database, String externalId, int state,
                                          int addressTypeNumber, int recipientAddrTypeNumber, int messageType,
                                          long timeStamp, String identifier, String senderName, String payload,
                                          String caption, String kind, String contentLabel, int contentVersion,
                                          MediaObject previewImageMedia, double maxDisplayDuration,
                                          List<MediaObject> attachedMedia, List<PendingMessage> pendingMessages,
                                          List<NotificationEvent> notificationEvents, final boolean isSpecialMessage,
                                          List<String> phoneAddresses, List<String> usernameAddresses,
                                          ParticipantType participantType, String groupId) {
        return insertThreadMessageDetailed(recipientId, senderId, direction, database, externalId, state,
                addressTypeNumber, recipientAddrTypeNumber, messageType, timeStamp, identifier, senderName,
                payload, caption, kind, contentLabel, contentVersion, previewImageMedia, maxDisplayDuration,
                attachedMedia, pendingMessages, notificationEvents, isSpecialMessage, phoneAddresses, usernameAddresses,
                participantType, groupId, null, null, null, null);
    }

    // Stores one rich message and returns its ThreadKey. It normalizes phone ids, finds or creates
    // the thread, records a created thread's address for contact sync, inserts or updates the row,
    // queues media, applies content-specific metadata and, for a new incoming unread non-event
    // message, adds a notification event.
    private ThreadKey insertThreadMessageDetailed(String recipientId, String senderId, int direction,
                                          ConversationDatabase database, String externalId, int state,
                                          int addressTypeNumber, int recipientAddrTypeNumber, int messageType,
                                          long timeStamp, String identifier, String senderName, String payload,
                                          String caption, String kind, String contentLabel, int contentVersion,
                                          MediaObject previewImageMedia, double maxDisplayDuration,
                                          List<MediaObject> attachedMedia, List<PendingMessage> pendingMessages,
                                          List<NotificationEvent> notificationEvents, final boolean isSpecialMessage,
                                          List<String> phoneAddresses, List<String> usernameAddresses,
                                          ParticipantType participantType, String groupId, String groupMsgStatus,
                                          String eventName, String conversationUsername, String conversationPhone) {
        // Instagram ids, user ids and usernames are not phone numbers and are not normalized
        if (!isSpecialMessage) {
            // The recipient is normalized only when its code is not 13, 10 or 14 and no group id
            // is given; the sender only when its code is none of those three.
            if (recipientAddrTypeNumber != 13 && recipientAddrTypeNumber != 10 &&
                    recipientAddrTypeNumber != 14 && TextUtils.isEmpty(groupId)) {
                recipientId = AvatarLoader.normalize(recipientId);
            }

            if (addressTypeNumber != 13 && addressTypeNumber != 10 && addressTypeNumber != 14) {
                senderId = AvatarLoader.normalize(senderId);
            }
        }

        String simpleId;
        if (direction == 400) {
            simpleId = senderId;
        } else {
            simpleId = recipientId;
        }
        // addrType and username come from the other party chosen by direction, the same one that
        // supplies simpleId.
        int addrType = direction == 400 ? addressTypeNumber : recipientAddrTypeNumber;
        boolean username = direction == 400 ? addressTypeNumber == 14 : recipientAddrTypeNumber == 14;

        // A name hint is given only for an incoming message whose sender code is 13 or 10, with
        // the sender name trimmed.
        String nameHint = !TextUtils.isEmpty(senderName) && (addressTypeNumber == 13 ||
                addressTypeNumber == 10) && direction == 400 ? senderName.trim() : null;

        final Pair<Long, Boolean> result;
        if (!TextUtils.isEmpty(groupId)) {
            result = database.getOrCreateThread(groupId, null);

            // For incoming group messages the sender becomes the group's last active member; the
            // outcome is only logged.
            if (direction == 400) {
                Pair<Boolean, String> memberAdded = database.updateThreadMember(result.first, senderId, timeStamp);
                String logMessage = "update last active member for group: " + groupId;
                String logResult = memberAdded.first ? logMessage + " is a success"
                        : logMessage + " failed with reason: " + memberAdded.second;

                AppLogger.getInstance().log(Level.INFO, "Inbox Manager: " + logResult);
            }

        } else {
            // a special message is named after the app
            result = database.getOrCreateThreadForAddress(simpleId, addrType,
                    isSpecialMessage ? CoreApplication.getCoreInstance().getApplicationContext().getString(NumericResourceIds.StringIds.pinger) : nameHint,
                    conversationUsername, conversationPhone);
        }

        long threadId = result.first;
        boolean created = result.second;
        // A created thread is recorded for contact sync in the username list when the other
        // party's code is 14, and in the phone list otherwise.
        if (created) {
            if (username) {
                usernameAddresses.add(simpleId);
            } else {
                phoneAddresses.add(simpleId);
            }
        }

        // Lookup is by external id among rich messages; a hit means the message is already stored,
        // so only state and group status are updated and stateIsNew stays false.
        long newMessageId = database.getMessageIdByExternalId(externalId);
        boolean stateIsNew;

        if (newMessageId >= 0) {
            stateIsNew = false;
            database.setMessageState(newMessageId, state, groupMsgStatus);
        } else {
            newMessageId = database.insertRichMessage(threadId, externalId, senderId, addressTypeNumber, recipientId, recipientAddrTypeNumber, messageType,
                    state, direction, timeStamp, identifier, senderName, payload, caption, kind, contentLabel, contentVersion, previewImageMedia,
                    maxDisplayDuration, attachedMedia, groupId, groupMsgStatus, eventName);

            Preconditions.require(DebugFlags.enabled && newMessageId > 0, "insert bears no fruit");

            // Every new row is queued whenever pendingMessages is non-null, even with an empty
            // media list and without checking for files on disk; a null list queues nothing.
            ArrayList<MediaObject> list = new ArrayList<MediaObject>();
            if (previewImageMedia != null) {
                list.add(previewImageMedia);
            }
            if (attachedMedia != null && attachedMedia.size() > 0) {
                list.addAll(attachedMedia);
            }

            if (pendingMessages != null) {
                pendingMessages.add(new PendingMessage(list, newMessageId, threadId));
            }
            stateIsNew = true;
        }

        // Runs for new and existing rows alike; the stateIsNew flag lets applyMessageMetadata act
        // on new rows only where it needs to.
        applyMessageMetadata(database, newMessageId, direction, messageType, contentLabel, contentVersion, payload, stateIsNew);

        // All four conditions are required: incoming, stored as 105, newly inserted and not an
        // event message. An update to an existing row never notifies again.
        if (direction == 400
                && state == 105
                && stateIsNew
                && TextUtils.isEmpty(eventName)) {

            boolean isGroup = !TextUtils.isEmpty(groupId);
            String senderLabel;
            if (isSpecialMessage) {
                senderLabel = CoreApplication.getCoreInstance().getString(NumericResourceIds.StringIds.pinger);
            } else {
                senderLabel = senderName;
            }
            String label = senderLabel;
            if (isGroup) {
                Pair<ThreadInfo, List<GroupMember>> data = database.getThreadWithMembers(groupId);
                label = data.first.getCaption();
                if (TextUtils.isEmpty(label)) {
                    label = IoUtils.GroupNames.join(data.second);
                }
            }
            // this is an incoming message
            NotificationEvent event = new NotificationEvent(caption, label, caption, threadId,
                    newMessageId, timeStamp, database.countUnreadInThread(threadId),
                    simpleId, participantType, groupId, senderLabel);
            event.setType(1);
            // The content-specific event code and extras are set by bindMessageTypeMetadata; a
            // null list drops the event.
            if (notificationEvents != null) {
                notificationEvents.add(bindMessageTypeMetadata(event, contentLabel, kind, payload, contentVersion, caption));
            }
        }

        return new ThreadKey(threadId, simpleId, created, !TextUtils.isEmpty(groupId));
    }

    // Stores per-message metadata for two content types and leaves every other type unchanged.
    private void applyMessageMetadata(final ConversationDatabase database, long messageId, int direction, int messageType, String contentLabel, int contentVersion, String payload, boolean stateIsNew) {
        ContentType contentType = ContentType.fromString(contentLabel);
        switch (contentType) {
            case FREE_STYLE_THEME:
                // a sent disappearing ink message that is synced after a fresh login (since = 0) is marked as consumed
                if (direction == 401 && AppSettings.Platform.getSince() == 0) {
                    // Example: during the first full fetch since is still 0, because
                    // onRequestCompleted saves the new since only after the transaction, so a
                    // synced outgoing disappearing-ink message is stored as consumed at once. A
                    // parse failure is logged and nothing is stored.
                    try {
                        FreeStyleTheme freestyleTheme = ((FreeStyleApplet) ParserRegistry.getParser(contentType).parse(new JSONObject(payload), contentVersion)).getTheme();
                        if (freestyleTheme != null && TextAnimation.getTextAnimationByCode(freestyleTheme.getAnimationCode()) == TextAnimation.DISAPPEARING_INK) {
                            database.setMessageMetadata(messageId, new ConsumedResponse(true));
                            AppLogger.getInstance().info("Inbox Manager: " + "Dissapearing ink message that was sent has to have a consumable metadata because since = 0");
                        }
                    } catch (JSONException e) {
                        AppLogger.getInstance().log(Level.WARNING, "return from bindFreeStyleThemeItemView(): " + e);
                        return;
                    }
                }
                break;
            case CHATAGRAM:
                // Only a newly inserted incoming message is tagged. The relationship stores the
                // encoded owner user id with 0 when the owner is private and 3 otherwise; a parse
                // failure is logged and leaves no metadata.
                if (direction == 400 && stateIsNew) {
                    try {
                        ChatagramPayload finalPayload = (ChatagramPayload) ParserRegistry.getParser(contentType).parse(new JSONObject(payload), contentVersion);
                        if (finalPayload.isOwnerPrivate()) {
                            database.setMessageMetadata(messageId, new InstagramRelationship(0L, 0, InstagramRelationship.encodeUserId(finalPayload.getOwnerUserId())));
                            break;
                        }
                        database.setMessageMetadata(messageId, new InstagramRelationship(0L, 3, InstagramRelationship.encodeUserId(finalPayload.getOwnerUserId())));
                    } catch (JSONException e) {
                        AppLogger.getInstance().log(Level.WARNING, e);
                    }
                }
                break;
            default:
                break;
        }
    }

    // Sets the caption kind and an event code chosen by content type, and returns the same event
    // object. CHATAGRAM also copies the owner username, thumbnail URL, caption and owner id from
    // the parsed payload; if parsing fails it falls back to 7, the code also used for unlisted
    // types.
    private NotificationEvent bindMessageTypeMetadata(NotificationEvent event, String contentLabel, String kind, String payload, int contentVersion, String caption) {
        final ContentType contentType = ContentType.fromString(contentLabel);
        event.setKind(CaptionType.fromString(kind));

        switch (contentType) {
            case FREE_STYLE_THEME:
                event.setEvent(10);
                return event;
            case CHATAGRAM:
                try {
                    final ChatagramPayload finalPayload = (ChatagramPayload) ParserRegistry.getParser(contentType).parse(new JSONObject(payload), contentVersion);
                    event.setEvent(12);
                    event.setDetail(finalPayload.getOwnerUsername());
                    event.setPicturePath(finalPayload.getImageThumbUrl());
                    event.setTickerText(caption);
                    event.setExtraText(caption);
                    event.setTargetUserId(finalPayload.getOwnerUserId());
                } catch (JSONException e) {
                    AppLogger.getInstance().log(Level.WARNING, e);
                    event.setEvent(7);
                }
                return event;
            case FREE_STYLE_STICKER:
                event.setEvent(4);
                return event;
            case GIF_CHAT:
                event.setEvent(6);
                return event;
            case JUKE_VOX:
                event.setEvent(5);
                return event;
            case VIDEO_CHAT:
                event.setEvent(11);
                return event;
            case MANGO_VIDEO:
            case MANGO_IMAGE:
                event.setEvent(13);
                return event;
            case MANGO_LIGHT:
                event.setEvent(14);
                return event;
            default:
                event.setEvent(7);
                return event;
        }
    }

    // Member additions and removals collect group ids, deduplicated in a TreeSet; name and picture
    // updates trigger one GroupsHelper.getGroups call. Ids of groups that call returned are then
    // removed, and whatever is left goes to GroupsHelper.leaveGroups, with another getGroups call
    // if that returns false.
    private void handleGroupEvents(List<GroupEvent> groupEvents, List<NotificationEvent> notificationEvents) {
        Assertions.check(DebugFlags.enabled && groupEvents.size() > 0, "invalid group events list");

        boolean shouldTriggerChange = false;
        Set<String> groupIds = new TreeSet<String>();

        for (GroupEvent groupEvent : groupEvents) {
            AppLogger.getInstance().log(Level.INFO, "Inbox Manager: Handling group event: " + groupEvent.getEventType().getMessageType() + ", for group: " + groupEvent.getGroupId());
            switch (groupEvent.getEventType()) {
                case MEMBER_ADDED:
                case MEMBER_DELETED:
                    groupIds.add(groupEvent.getGroupId());
                    break;
                case GROUP_NAME_UPDATE:
                case GROUP_PICTURE_UPDATE:
                    shouldTriggerChange = true;
                    break;
                default:
                    break;
            }
        }

        AppLogger.getInstance().info("Inbox Manager: " + "group events are triggering a change!");

        // Without a name or picture update no group list is fetched, and every collected
        // member-change id is passed on below.
        if (shouldTriggerChange) {
            final List<GroupMember> changedGroups = GroupsHelper.getGroups();

            AppLogger.getInstance().info("Inbox Manager: " + "groups were requested. changed count: " + changedGroups.size());
            if (changedGroups.size() > 0) {

                String groupName = IoUtils.GroupNames.join(changedGroups);
                // Notification events are matched by extra text equal to a group id; the outer
                // loop stops after the first match, so at most one event gets the joined name.
                for (NotificationEvent event : notificationEvents) {
                    boolean updated = false;
                    for (GroupEvent groupEvent : groupEvents) {
                        if (event.getExtraText() != null && event.getExtraText().equals(groupEvent.getGroupId())) {
                            event.setTitleText(groupName);
                            updated = true;
                            break;
                        }
                    }
                    if (updated) {
                        break;
                    }
                }
            }

            if (groupIds.size() > 0) {
                AppLogger.getInstance().info("Inbox Manager: " + "need additional group members requests. Total before: " + groupIds.size());
                // Groups already returned by getGroups need no further member request. Example:
                // ids {a, b} with group a fetched leaves {b}.
                for (GroupMember member : changedGroups) {
                    groupIds.remove(member.getGroupId());
                }
                AppLogger.getInstance().info("Inbox Manager: " + "After substracting fetched members. Count: " + groupIds.size());
            }
        }

        if (groupIds.size() > 0) {
            AppLogger.getInstance().info("Inbox Manager: " + "Updating members: Count: " + groupIds.size());
            if (!GroupsHelper.leaveGroups(groupIds)) {
                AppLogger.getInstance().info("Inbox Manager: " + "At least one group member update with no thread. Request groups manually.");
                GroupsHelper.getGroups();
            }
        }
    }

    /**
     * Shows the notifications that are newer than the given time and discards the rest.
     *
     * @param notificationEvents the messages
     */
    private void showNewerNotifications(final List<NotificationEvent> notificationEvents, long since) {
        // Only strictly newer events are shown: an event stamped exactly at since is discarded.
        for (NotificationEvent event : notificationEvents) {
            if (event.getTimestamp() > since) {
                AppLogger.getInstance().info("Inbox Manager: " + "show event because it's newer");
                showNotification(event);
                continue;
            }
            AppLogger.getInstance().info("Inbox Manager: " + "discard notification event because it's older: " + event);
        }
    }

    // Fills a missing title or footer before handing the event on. With no extra text the title
    // becomes the configurator's text, or the formatted number when the address is a valid phone
    // number; with extra text but no footer, the footer gets that text or the formatted number.
    // The configurator's transform decides what notifier receives.
    private void showNotification(NotificationEvent notificationEvent) {
        final String contentDescription = getNotificationText(notificationEvent.getAddress(), notificationEvent.getPayload());

        if (TextUtils.isEmpty(notificationEvent.getExtraText())) {
            if (!TextUtils.isEmpty(contentDescription)) {
                notificationEvent.setTitleText(contentDescription);
            } else if (AvatarLoader.isValidPhoneNumber(notificationEvent.getAddress())) {
                notificationEvent.setTitleText(AvatarLoader.formatNumber(notificationEvent.getAddress(),
                        ProfileManager.getInstance().getProfile().getCountryCode()));
            }
        } else if (TextUtils.isEmpty(notificationEvent.getFooter())) {
            if (!TextUtils.isEmpty(contentDescription)) {
                notificationEvent.setFooter(contentDescription);
            } else {
                notificationEvent.setFooter(AvatarLoader.formatNumber(notificationEvent.getAddress(),
                        ProfileManager.getInstance().getProfile().getCountryCode()));
            }
        }
        notifier.onResult(CoreApplication.getCoreInstance().getNotificationsConfigurator().transform(notificationEvent));
    }

    // Delegates to the notifications configurator's filter, so the text depends on the applet's
    // configuration.
    private String getNotificationText(String address, ParticipantType participantType) {
        return CoreApplication.getCoreInstance().getNotificationsConfigurator().filter(address, participantType);
    }

    // For a logged-in user the registered number is preferred over the second number, with null
    // when neither exists. Without login the result is an empty string in both remaining cases.
    public String getUserAddress() {
        if (CoreService.getInstance().isUserLoggedIn()) {
            final String rn = ProfileManager.getInstance().getRegisteredNumber();
            final String pn = ProfileManager.getInstance().getPingerNumber();
            if (!TextUtils.isEmpty(rn)) {
                return rn;
            }
            if (!TextUtils.isEmpty(pn)) {
                return pn;
            }
            Checks.require(DebugFlags.enabled && false, "User has no PN nor a RN!");
            return null;
        }
        if (CoreService.getInstance().isUnaddressableAccount()) {
            return "";
        }
        Checks.require(DebugFlags.enabled && false, "should never end up here!");
        return "";
    }

    // Each id becomes a ThreadKey with an empty address; a null list is passed on as null. Refresh
    // is never forced.
    public void notifyConversationsChanged(List<Long> keys) {
        List<ThreadKey> converted = null;

        if (keys != null) {
            converted = new ArrayList<ThreadKey>();
            for (Long id : keys) {
                converted.add(new ThreadKey(id.longValue(), "", false, false));
            }
        }
        notifyConversationsUpdated(converted, false);
    }

    public void notifyConversationsUpdated(List<ThreadKey> keys, boolean shouldForceRefresh) {
        notifyConversationsUpdated(keys, shouldForceRefresh, false);
    }

    // Posts code 4006 with arg1 1 for an update. arg2 is -1 for groups whatever the refresh flag,
    // otherwise 1 when forced and 0 when not: isGroup false with force true gives 1.
    public void notifyConversationsUpdated(final List<ThreadKey> keys, boolean shouldForceRefresh, boolean isGroup) {
        Message m = new Message();
        m.what = 4006;
        m.arg1 = 1;
        m.arg2 = isGroup ? -1 : (shouldForceRefresh ? 1 : 0);
        m.obj = keys;

        EventBus.getInstance().post(m);
    }

    // Same code with arg1 2; arg2 is not set, so it keeps the Message default of 0.
    public void notifyConversationsRemoved(List<Long> keys) {
        Message m = new Message();
        m.what = 4006;
        m.arg1 = 2;
        List<ThreadKey> converted = null;
        if (keys != null) {
            converted = new ArrayList<ThreadKey>();
            for (Long id : keys) {
                converted.add(new ThreadKey(id.longValue(), "", false, false));
            }
        }
        m.obj = converted;
        EventBus.getInstance().post(m);
    }

    /**
     * Posts the removal of the given threads on event 4006 (arg1 2); arg2 is set as for an
     * update.
     */
    public void notifyConversationsDeleted(List<ThreadKey> keys, boolean shouldForceRefresh, boolean isGroup) {
        Message m = new Message();
        m.what = 4006;
        m.arg1 = 2;
        m.arg2 = isGroup ? -1 : (shouldForceRefresh ? 1 : 0);
        m.obj = keys;
        EventBus.getInstance().post(m);
    }

    /**
     * Deletes a conversation thread with its messages, then reports the marked rows to the server.
     */
    public boolean deleteConversation(long threadId) {
        // Marks before deleting and reports last, so processPendingMessages reads the sync state
        // the marking left. Returns true whenever it returns; a failing database call throws
        // instead.
        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().acquire();
            db.markThreadForDeletion(threadId);
            db.deleteThread(threadId);
            notifyConversationsDeleted(Collections.singletonList(new ThreadKey(threadId, false)), false, false);
            processPendingMessages();
        } finally {
            DbUtils.close(db);
        }
        return true;
    }

    // Stores the error with code 0.
    public void markMessageFailed(long messageId, String errorMessage) {
        markMessageFailed(messageId, errorMessage, 0);
    }

    public void markMessageFailed(long messageId, String errorMessage, int errorCode) {
        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().acquire();
            // Listeners get a general change event, with null keys, only when a row was actually
            // updated.
            boolean updated = db.setMessageError(messageId, errorMessage, errorCode);

            if (updated) {
                notifyConversationsChanged((List<Long>) null);
            }

            Preconditions.require(DebugFlags.enabled && updated, "Update was not successful! messageId: " + messageId + ", errorMessage: " + errorMessage);
        } finally {
            DbUtils.close(db);
        }
    }

    public void setExternalMessageId(long messageId, String externalMessageId, long timestamp) {
        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().acquire();
            // Stores the server id and timestamp on the local row; a change event follows only on
            // a real update.
            boolean updated = db.setMessageExternalId(messageId, externalMessageId, timestamp);

            if (updated) {
                notifyConversationsChanged((List<Long>) null);
            }

            Preconditions.require(DebugFlags.enabled && updated, "Update was not successful! messageId: " + messageId + ", externalMessageId: " + externalMessageId);
        } finally {
            DbUtils.close(db);
        }
    }

    /**
     * Deletes the message
     *
     * @param messageId the message to delete
     * @return always false
     */
    public boolean deleteMessage(long messageId) {
        // The row is marked, then deleted through deleteMarkedMessage; a general change event and
        // a sync pass follow. Returns false in every case.
        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().acquire();

            db.markMessageForDeletion(messageId);
            db.deleteMarkedMessage(messageId);
            notifyConversationsChanged((List<Long>) null);

            processPendingMessages();
        } finally {
            DbUtils.close(db);
        }
        return false;
    }


    public boolean deleteThreadMessages(long threadId) {
        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().acquire();

            // Only marks the thread's messages, passing true; the thread itself is not deleted
            // here, and the method returns false in every case.
            db.markThreadMessagesForDeletion(threadId, true);

            notifyConversationsChanged(Collections.singletonList(Long.valueOf(threadId)));

            processPendingMessages();
        } finally {
            DbUtils.close(db);
        }
        return false;
    }

    public void deleteMessageInThread(long messageId, long threadId) {
        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().acquire();

            // delete the files on disk
            deleteLocalFiles(db, messageId);

            // The files go first because deleteLocalFiles reads their paths from the message row,
            // which removeMessage deletes.
            db.removeMessage(messageId);

            notifyConversationsChanged(Collections.singletonList(Long.valueOf(threadId)));

            processPendingMessages();
        } finally {
            DbUtils.close(db);
        }
    }

    // Replaces a message with a marked copy that records it as consumed: the copy gets a new id
    // and the metadata, the original is removed, listeners are told, a sync pass runs, and the
    // files listed on the copy are deleted last. Existing metadata must be a ConsumedResponse or
    // the cast fails.
    public void consumeMessage(long messageId, long threadId) {
        final long absTime = System.currentTimeMillis();
        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().acquire();

            // The copy's id is used from here on; the original id serves only for removal and
            // logging.
            long newMessageId = db.markMessageForDeletionCopy(messageId);
            Action action = db.getMessageMetadata(newMessageId);
            ConsumedResponse metadata;
            if (action == null) {
                metadata = new ConsumedResponse(true);
            } else {
                metadata = (ConsumedResponse) action;
                metadata.setConsumed(true);
            }

            db.setMessageMetadata(newMessageId, metadata);

            db.removeMessage(messageId);
            notifyConversationsChanged(Collections.singletonList(Long.valueOf(threadId)));
            processPendingMessages();

            // files are deleted after the metadata is set
            deleteLocalFiles(db, newMessageId);
        } finally {
            DbUtils.close(db);
        }

        AppLogger.getInstance().log(Level.INFO, "Inbox Manager: Consumed message: " + messageId + ", after: " + (System.currentTimeMillis() - absTime) + " ms");
    }

    // Marks a message consumed in place, with no copy and no sync pass, then deletes its files.
    // Existing metadata must be a ConsumedResponse for the cast to succeed.
    public void markConsumedMessage(long messageId, long threadId) {
        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().acquire();

            Action action = db.getMessageMetadata(messageId);

            ConsumedResponse metadata;
            if (action == null) {
                metadata = new ConsumedResponse(true);
            } else {
                metadata = (ConsumedResponse) action;
                metadata.setConsumed(true);
            }

            db.setMessageMetadata(messageId, metadata);

            notifyConversationsChanged(Collections.singletonList(Long.valueOf(threadId)));

            // delete files after setting the metadata
            deleteLocalFiles(db, messageId);
        } finally {
            DbUtils.close(db);
        }
    }

    // Records that the message has been animated; existing metadata must be an AnimatedMedia for
    // the cast to succeed. Files are kept and no sync pass runs.
    public void markAnimatedMessage(long messageId, long threadId) {
        final long absTime = System.currentTimeMillis();
        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().acquire();

            Action action = db.getMessageMetadata(messageId);

            AnimatedMedia metadata;
            if (action == null) {
                metadata = new AnimatedMedia(true);
            } else {
                metadata = (AnimatedMedia) action;
                metadata.setWasAnimated(true);
            }

            db.setMessageMetadata(messageId, metadata);
            notifyConversationsChanged(Collections.singletonList(Long.valueOf(threadId)));
        } finally {
            DbUtils.close(db);
        }

        AppLogger.getInstance().log(Level.INFO, "Inbox Manager: Animated message: " + messageId + ", after: " + (System.currentTimeMillis() - absTime) + " ms");
    }

    // Deletes the preview file named in column 19 and every media file listed in column 17 of the
    // message row; a missing row does nothing. Example: three paths of which two exist and delete
    // successfully log 3 identified and 2 deleted.
    private void deleteLocalFiles(final ConversationDatabase db, final long messageId) {
        Cursor c = null;
        try {
            c = db.getMessage(messageId);
            if (c.moveToFirst()) {
                // collect the files of the preview media and of the media objects
                List<String> filesOnDisk = new ArrayList<String>();
                int totalFound = 0;

                String strMetadata = c.getString(19);

                if (!TextUtils.isEmpty(strMetadata)) {
                    PreviewImageMedia previewImageMedia = (PreviewImageMedia) PreviewImageMedia.fromJson(strMetadata);
                    if (!TextUtils.isEmpty(previewImageMedia.getLocalPath())) {
                        filesOnDisk.add(previewImageMedia.getLocalPath());
                    }
                }

                String strObjMedia = c.getString(17);
                if (!TextUtils.isEmpty(strObjMedia)) {
                    for (MediaObject object : MediaObject.fromJsonArray(strObjMedia)) {
                        if (!TextUtils.isEmpty(object.getLocalPath())) {
                            filesOnDisk.add(object.getLocalPath());
                        }
                    }
                }

                if (filesOnDisk.size() > 0) {
                    for (String path : filesOnDisk) {
                        File file = new File(path);
                        if (file.exists() && file.delete()) {
                            totalFound++;
                        }
                    }
                }
                AppLogger.getInstance().log(Level.INFO, "Inbox Manager: " + "deleteLocalFiles() identified " + filesOnDisk.size() + " files. Successfully deleted: " + totalFound);
            }
        } finally {
            DbUtils.close(c);
        }
    }

    // Must be called before any notification is shown; each call replaces the stored listener.
    public void setNotifier(NotificationEventListener notifier) {
        this.notifier = notifier;
    }

    // Inserts a response as an incoming message in the special conversation with state 106, type
    // 21, an empty external id and the current time. Null pending and notification lists mean no
    // download queueing and no notification, and the two new address lists are discarded
    // afterwards; only the result's thread is reported changed.
    private void insertPingerResponse(AbstractMediaMessage response) {
        Assertions.check(DebugFlags.enabled && response != null, "response is null");

        ConversationDatabase db = null;
        try {
            db = ConversationDatabase.getInstance().acquire();

            String fromAddr = SpecialConversation.PINGER_CONVERSATION.getSenderId();
            String toAddr = SpecialConversation.PINGER_CONVERSATION.getSenderId();

            long timeStamp = System.currentTimeMillis();

            ContentAttributes status = response.getStatus();
            String subscript = response.getSubscript();
            String payload = response.getPayload();

            String caption = status.getCaptionText();
            String kind = status.getCaptionType().getCode();
            String contentLabel = status.getContentType();
            int contentVersion = status.getContentVersion();
            PreviewImageMedia mediaSource = response.getMediaSource();
            double maxDisplayDuration = status.getMaxDisplayDuration();
            final List<MediaObject> mediaObjects = response.getMediaObjects();

            ThreadKey threadKey = insertThreadMessage(fromAddr, toAddr,
                    400, db, "", 106, 11, 11,
                    21, timeStamp, subscript,
                    CoreApplication.getCoreInstance().getApplicationContext().getString(NumericResourceIds.StringIds.pinger),
                    payload, caption, kind, contentLabel, contentVersion, mediaSource, maxDisplayDuration,
                    mediaObjects, null, null, true,
                    new ArrayList<String>(), new ArrayList<String>(),
                    ParticipantType.USER_ID, null);

            notifyConversationsChanged(Collections.singletonList(Long.valueOf(threadKey.getThreadId())));
        } finally {
            DbUtils.close(db);
        }
    }

    // Only AbstractMediaMessage responses are inserted; any other type is not stored.
    public void insertResponse(ConsumedResponseBase consumableResponse) {
        if (consumableResponse instanceof AbstractMediaMessage) {
            insertPingerResponse((AbstractMediaMessage) consumableResponse);
        } else {
            Checks.require(DebugFlags.enabled && false, "cannot insert this type of pinger response");
        }
    }

    // Called by insertMessageFromPayload before each new text message is written, and only when
    // the applet configures a listener.
    public interface SimpleMessageListener {
        void simpleMessageAdded(unnamed.SimpleMessage simpleMessage);
    }

    // Identifies a conversation by thread id; the address, created flag and group flag travel with
    // it to listeners. equals compares thread ids only.
    public static class ThreadKey {

        private String address;
        boolean created;
        private long threadId;
        private boolean group;

        /**
         * Leaves address null and created false; used where only the id and group flag matter, as
         * in deleteConversation.
         */
        public ThreadKey(long id, boolean group) {
            this.threadId = id;
            this.group = group;
        }

        public ThreadKey(long conversationId, String address, boolean created, boolean group) {
            this(conversationId, group);
            this.address = address;
            this.created = created;
        }

        public long getThreadId() {
            return threadId;
        }

        public String getAddress() {
            return address;
        }

        public boolean isGroup() {
            return group;
        }

        @Override
        public boolean equals(Object o) {
            // For null and for any object that is not a ThreadKey this returns false, since
            // Object.equals is identity and this is a ThreadKey.
            if (o != null && o instanceof ThreadKey) {
                return ((ThreadKey) o).getThreadId() == getThreadId();
            }
            return super.equals(o);
        }
    }

}
