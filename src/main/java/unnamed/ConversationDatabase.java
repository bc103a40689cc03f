package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.core.app.CoreApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationDatabase extends AsyncOperations<ConversationDatabase> {

    private static final byte[] EMPTY_BYTES = {};

    public interface MessageColumns {
        /**
         * copyMessage copies every column of this projection by name except _id and external_id,
         * so adding a column here also adds it to copies.
         */
        String[] COLUMNS = new String[] {
                "_id",
                "external_id",
                "thread_id",
                "type",
                "state",
                "direction",
                "body",
                "timestamp",
                "sender_id",
                "sender_type",
                "sender_name",
                "recipient_id",
                "recipient_type",
                "delivery_method",
                "callId",
                "category",
                "error_message",
                "media_urls",
                "sync_state",
                "rich_preview_url",
                "rich_payload",
                "rich_content_type",
                "rich_content_version",
                "rich_caption_text",
                "rich_caption_type",
                "rich_display_duration",
                "group_member_message_status",
                "message_metadata",
                "group_id",
                "group_event_type",
                "message_error_code"
        };
    }

    public interface ThreadColumns {
        /**
         * "_id" appears twice, at index 0 for the thread and at index 12 for its message.
         */
        String[] COLUMNS = new String[] {
                "_id",
                "thread_type",
                "address",
                "address_type",
                "addresses",
                "contact_name",
                "message_id",
                "unread",
                "timestamp",
                "direction",
                "state",
                "body",
                "_id",
                "type",
                "category",
                "media_urls",
                "rich_preview_url",
                "rich_content_type",
                "rich_content_version",
                "rich_caption_text",
                "rich_display_duration",
                "message_metadata",
                "thread_pinger_photo",
                "rich_payload",
                "members",
                "thread_extra",
                "group_id",
                "group_event_type",
                "sender_id",
                "recipient_type",
                "external_id"
        };

        /**
         * Must stay position-aligned with ThreadColumns.COLUMNS. Index 12 is message._id, which
         * appears under the same name as the thread id, so read it by position, not by name.
         */
        String[] JOINED_COLUMNS = new String[] {
                "thread._id AS _id",
                "thread.thread_type",
                "thread.address",
                "thread.address_type",
                "thread.addresses",
                "thread.contact_name",
                "thread.message_id",
                "thread.unread",
                "message.timestamp",
                "message.direction",
                "message.state",
                "message.body",
                "message._id",
                "message.type",
                "message.category",
                "message.media_urls",
                "message.rich_preview_url",
                "message.rich_content_type",
                "message.rich_content_version",
                "message.rich_caption_text",
                "message.rich_display_duration",
                "message.message_metadata",
                "thread.thread_pinger_photo",
                "message.rich_payload",
                "thread.members",
                "thread.thread_extra",
                "message.group_id",
                "message.group_event_type",
                "message.sender_id",
                "message.recipient_type",
                "message.external_id"
        };
    }

    ///////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////
    public static long NOT_FOUND_ID = -1l;

    ///////////////////////////////////////////////////////
    // Singleton instance
    ///////////////////////////////////////////////////////
    private static volatile ConversationDatabase instance;

    public static ConversationDatabase getInstance() {
        if(null == instance) {
            synchronized (ConversationDatabase.class) {
                if(null == instance) {
                    Context context = CoreApplication.getCoreInstance().getApplicationContext();
                    Checks.require(DebugFlags.enabled && (null != context),
                            "application context cannot be null!");
                    instance = new ConversationDatabase(context);
                }
            }
        }

        return instance;
    }

    /**
     * After close, the next getInstance builds a fresh instance.
     */
    public static void release(Context context) {
        synchronized (ConversationDatabase.class) {
            if(null != instance) {
                instance.close(context);
                instance = null;
            }
        }
    }

    private ConversationDatabase(Context context) {
        super("conversation.db", new ConversationDatabaseHelper(context));
    }

    ///////////////////////////////////////////////////////
    // Basic queries
    ///////////////////////////////////////////////////////
    /**
     * Finds a message by id, skipping deleted messages.
     *
     * @param id message id.
     * @return cursor with the message columns.
     */
    public Cursor getMessage(long id) {
        // State 108 rows are marked for deletion and are excluded here even before they are
        // physically removed.
        String[] selection = {String.valueOf(id), Integer.toString(108)};
        return database.query("message", MessageColumns.COLUMNS, "_id = ? AND state != ? ", selection, null, null, null);
    }

    /**
     * Finds the outgoing, non-deleted messages in the given thread.
     *
     * @param threadId thread id.
     * @return cursor with the message columns.
     */
    public Cursor getThreadMessages(long threadId) {
        // Only direction 401 rows, the direction the short insert overloads write.
        String[] selection = {String.valueOf(threadId),
                String.valueOf(401), String.valueOf(108) };
        return database.query("message", MessageColumns.COLUMNS,
                "thread_id = ? AND direction = ? AND state != ? ", selection, null, null, null);
    }

    /**
      * Get thread extra info
      *
      * @param threadId thread id.
      * @return extra info or null.
      */
     public byte[] getThreadExtra(long threadId) {
         String[] columns=new String[]{"thread_extra"};
         String[] selection={ Long.toString(threadId) };

         Cursor cursor = database.query( "thread", columns, "_id = ? ", selection, null, null, null );

         // Null means there is no such thread; a thread whose column is empty also yields null.
         try {
             if(cursor.moveToNext()) {
               return cursor.getBlob(0);
             }
         } finally {
             IoUtils.DbUtils.close(cursor);
         }

         return null;
     }

    /**
     * Returns the address and address type of a thread.
     * @param threadId thread id.
     * @return cursor with address and address type.
     */
    public Cursor getThreadAddresses(long threadId) {
        String[] columns = {"address", "address_type"};
        String[] selection = { Long.toString(threadId) };

        return database.query("thread", columns, "_id = ? ", selection, null, null, null);
    }

     /**
     * Save thread extra info
     *
     * @param threadId thread id.
     */
    public boolean setThreadExtra(long threadId,byte[] extra) {
         int affectedRows = -1;
         ContentValues values = new ContentValues();

         values.put("thread_extra",extra);

         String[] filter = {Long.toString(threadId)};
         affectedRows=database.update("thread", values, "_id = ?", filter );

         return (affectedRows>0);
     }

    public boolean setMessageState(long messageId, int messageState) {
        return setMessageState(messageId, messageState, null);
    }

    /**
     * Sets the message state
     * @param messageId message id
     * @param messageState new message state
     * @return true if the message state was set
     */
    public boolean setMessageState( long messageId, int messageState, String memberMessageStatus ) {
        int affectedRows = 0;
        ContentValues values = new ContentValues();

        values.put("state", messageState);

        // A null status leaves the stored status unchanged; it does not clear it.
        if( memberMessageStatus != null ) {
            values.put( "group_member_message_status", memberMessageStatus );
        }

        String[] filter = new String[]{ Long.toString( messageId ) };
        affectedRows = database.update( "message", values, "_id = ?", filter );

        return (affectedRows > 0);
    }

    /**
     * Updates message timestamp.
     * @param messageId message id.
     * @param timestamp updated timestamp.
     * @return true if the message was updated
     */
    public boolean setMessageTimestamp(long messageId, long timestamp) {
        int affectedRows = 0;
        ContentValues values = new ContentValues();

        values.put("timestamp", timestamp);

        String[] filter = new String[]{Long.toString(messageId)};
        affectedRows = database.update("message", values, "_id = ?", filter);

        return (affectedRows > 0);
    }

    /**
     * Sets the message state to error with optional error message
     * @param messageId message id
     * @param errorMessage error message
     * @return true if the message state was set to error
     */
    public boolean setMessageError( long messageId, String errorMessage, int rcode ) {
        int affectedRows = 0;
        ContentValues values = new ContentValues();

        // State 107 is always written, together with the code. An empty message keeps any previous
        // error_message.
        values.put("state", 107);

        if (!TextUtils.isEmpty(errorMessage)) {
            values.put("error_message", errorMessage);
        }

        values.put( "message_error_code", rcode );

        String[] filter = new String[] { Long.toString( messageId ) };
        affectedRows = database.update( "message", values, "_id = ?", filter );

        return affectedRows > 0;
    }

    /**
     * Changes the message state to sent and adds external id.
     * @param messageId message id
     * @param externalId external id
     * @return true if the message was updated
     */
    public boolean setMessageExternalId( long messageId, String externalId, long timestamp ) {
        int affectedRows = 0;
        ContentValues values = new ContentValues();

        // The row moves to state 103 and gets the external id and timestamp.
        values.put("state", 103);
        values.put("external_id", externalId);
        values.put("timestamp", timestamp);

        String[] filter = new String[] { Long.toString( messageId ) };
        affectedRows = database.update( "message", values, "_id = ?", filter );

        return affectedRows > 0;
    }

    /**
     * Updates media object in the message.
     *
     * @param messageId message id
     * @param textMessage replacement media object
     * @return true if the message was updated
     */
    public boolean updateMediaObject(long messageId, TextMessage textMessage) {
        // Only category 1001 and 1004 rows are found. Other categories return false.
        Cursor cursor = queryMediaUrls(messageId);

        try {
            if (cursor.moveToFirst()) {
                List<MediaObject> mediaUrls = MediaObject.fromJsonArray(cursor.getString(0));

                // Unparsable media JSON gives null and leaves the row unchanged.
                if (mediaUrls == null) {
                    return false;
                }

                int index = -1;
                for (int i = 0; i < mediaUrls.size(); i++) {
                    // Entries still waiting for upload ("pending" server URL) are matched by local
                    // path; uploaded ones are matched by server URL.
                    if ("pending".equals(mediaUrls.get(i).getServerUrl())) {
                        if (mediaUrls.get(i).getLocalPath().equals(textMessage.getLocalPath())) {
                            index = i;
                            break;
                        }
                    } else {
                        if (mediaUrls.get(i).getServerUrl().equals(textMessage.getServerUrl())) {
                            index = i;
                            break;
                        }
                    }
                }

                Checks.require(DebugFlags.enabled &&
                        (index != -1), "not found!");

                if (index != -1) {
                    // The replacement goes to the end of the list, so the order of media entries
                    // changes.
                    mediaUrls.remove(index);
                    mediaUrls.add(textMessage);

                    if (mediaUrls != null && mediaUrls.size() > 0) {
                        Checks.require(DebugFlags.enabled &&
                                (mediaUrls.contains(textMessage)), "the list doesn't contain the object!");
                        ContentValues values = new ContentValues();
                        JSONObject array = MediaObject.toMediaObjectsJson(mediaUrls);
                        if (null != array) {
                            values.put("media_urls", array.toString());
                            String[] selection = new String[]{Long.toString(messageId)};
                            return (database.update("message", values, "_id = ?", selection) > 0);
                        }
                    }
                } else {
                    return false;
                }
            } else {
                boolean debug = DebugFlags.enabled;
                Checks.require(false, "you tried to update a non-existing media object");
            }

            return false;

        } finally {
            IoUtils.DbUtils.close(cursor);
        }
    }

    /**
     * Updates media object in the message.
     *
     * @param messageId message id
     * @param media replacement media object
     * @return true if the message was updated
     */
    public boolean updateMediaObject(long messageId, MediaObject media) {
        Cursor cursor = queryMediaUrls(messageId);
        try {
            if( cursor.moveToFirst() ) {
                List<MediaObject> mediaUrls = MediaObject.fromJsonArray(cursor.getString(0));

                if (mediaUrls == null) {
                    return false;
                }

                int index = -1;
                for (int i = 0; i < mediaUrls.size(); i++) {
                    if ("pending".equals(mediaUrls.get(i).getServerUrl())) {
                        if (mediaUrls.get(i).getLocalPath().equals(media.getLocalPath())) {
                            index = i;
                            break;
                        }
                    } else {
                        if (mediaUrls.get(i).getServerUrl().equals(media.getServerUrl())) {
                            index = i;
                            break;
                        }
                    }
                }

                Checks.require(DebugFlags.enabled &&
                        (index != -1), "not found!");

                if (index != -1) {
                    mediaUrls.remove(index);
                    mediaUrls.add(media);

                    if (mediaUrls != null && mediaUrls.size() > 0) {
                        Checks.require(DebugFlags.enabled &&
                                (mediaUrls.contains(media)), "the list doesn't contain the object!");
                        ContentValues values = new ContentValues();
                        JSONObject array = MediaObject.toMediaObjectsJson(mediaUrls);
                        if (null != array) {
                            values.put("media_urls", array.toString());
                            String[] selection = new String[]{Long.toString(messageId)};
                            return (database.update("message", values, "_id = ?", selection) > 0);
                        }
                    }
                } else {
                    return false;
                }
            } else {
                boolean debug = DebugFlags.enabled;
                Checks.require(false, "you tried to update a non-existing media object");
            }

            return false;

        } finally{
            IoUtils.DbUtils.close( cursor );
        }
    }

    /**
     * Updates rich preview
     *
     * @param messageId message id
     * @param mediaObject description information
     * @return true if the message was updated
     */
    public boolean setRichPreview(long messageId, PreviewImageMedia mediaObject ) {
        // A preview that does not serialize leaves the row untouched and returns false.
        JSONObject data = MediaObject.toJsonOrNull( mediaObject );

        if(data != null) {
            String json = data.toString();
            ContentValues values = new ContentValues();
            values.put("rich_preview_url", json);
            String[] selection = new String[]{Long.toString(messageId)};
            return (database.update("message", values, "_id = ?", selection) > 0);
        } else {
            return false;
        }
    }

    /**
     * Stores metadata for the message.
     * @return true if the message was updated
     */
    public boolean setMessageMetadata(long messageId, Action action) {
        try {
            JSONObject data = action.toJson();

            if( data != null ) {
                String json = data.toString();
                ContentValues values = new ContentValues();
                values.put( "message_metadata", json );
                String[] selection = new String[]{ Long.toString( messageId ) };
                return (database.update( "message", values, "_id = ?", selection) > 0);
            }
        } catch (JSONException e) {
            AppLogger.get().log(Level.SEVERE, e);
        }

        return false;

    }

    private Cursor queryMediaUrls(long messagesId) {
        String[] filter = new String[] {"media_urls"};
        // Categories 1001 and 1004 are the ones insertTextMessage and insertRichMessage write.
        String[] selection = new String[] {Long.toString(messagesId), Integer.toString(1001), Integer.toString(1004)};

        return database.query("message", filter, "_id = ? AND category IN (?,?)", selection, null, null, null);
    }



    /**
     * @param messageId message id.
     * @return returns message meta data.
     */
    public Action getMessageMetadata( long messageId ) {
        String[] filter = new String[] {"message_metadata"};
        String[] selection = new String[] {Long.toString(messageId), Integer.toString(1001), Integer.toString(1004) };
        Cursor cursor = database.query( "message", filter, "_id = ? AND category IN (?,?)", selection, null, null, null );
        String json;

        try {
            if( cursor.moveToFirst() ) {
                json = cursor.getString( 0 );

                try {
                    // Null is returned when there is no row in category 1001 or 1004 or when
                    // parsing fails.
                    return ResponseParser.parseResponse( json );
                } catch( JSONException e ) {
                    AppLogger.get().log( Level.SEVERE, e );
                }
            }
        } finally {
            IoUtils.DbUtils.close( cursor );
        }

        return null;
    }

    /**
     * Deletes message with given external id value.
     *
     * @param externalId external id.
     */
    public void deleteMessageByExternalId( String externalId ) {
        String[] selection = new String[] { externalId };
        // All rows with this external id are deleted, in any category and state.
        database.delete( "message", "external_id = ?", selection );
    }

    /**
     * Finds a row id for text message with given external id.
     *
     * @param externalId external id value
     * @return database id or -1
     */
    public long getTextIdByExternalId(String externalId) {
        // An empty or null id returns -1 without querying. With duplicates, the first row found is
        // returned.
        if(!TextUtils.isEmpty(externalId)) {
            String[] filter = new String[] {"_id"};
            String[] selection = new String[] {externalId, Integer.toString(1001)};

            Cursor cursor = database.query("message", filter, "external_id = ? AND category = ?", selection, null, null, null);

            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                IoUtils.DbUtils.close(cursor);
            }
        }

        return -1L;
    }

    /**
     * Finds a row id for rich message with given external id.
     *
     * @param externalId external id value
     * @return database id or -1
     */
    public long getRichIdByExternalId(String externalId) {
        if(!TextUtils.isEmpty(externalId)) {
            String[] filter = new String[] {"_id"};
            String[] selection = new String[] {externalId, Integer.toString(1004)};

            Cursor cursor = database.query("message", filter, "external_id = ? AND category = ?", selection, null, null, null);

            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                IoUtils.DbUtils.close(cursor);
            }
        }

        return -1L;
    }

    /**
     * Marks all messages in the thread for deletion.
     *
     * @param threadId thread id.
     */
    public void markThreadForDeletion( long threadId ) {
        markThreadMessagesForDeletion( threadId, false );
    }

    /**
     * Marks all messages in the thread for deletion.
     *
     * @param threadId thread id.
     * @param excludeQueuedMessages skip messages in state 101
     */
    public void markThreadMessagesForDeletion(long threadId, boolean excludeQueuedMessages) {
        String where = "thread_id = ?";

        String[] selection;
        // Queued messages (state 101) can be left out so that drafts survive.
        if( excludeQueuedMessages ) {
            where += " AND state != ?";
            selection = new String[] { Long.toString( threadId ), Integer.toString( 101 ) };
        } else {
            selection = new String[] { Long.toString( threadId ) };
        }

        ContentValues values = new ContentValues();
        // This is a soft delete. State 108 hides the row from the message and inbox queries, and
        // sync_state 1100 makes it eligible for getMessagesToSync. deleteMarkedMessages only
        // removes it after sync_state has become 1101.
        values.put( "state", 108);
        values.put("sync_state", 1100);

        database.update( "message", values, where, selection );
    }

    /**
     * Marks message with given id for deletion.
     *
     * @param id message id
     */
    public void markMessageForDeletion( long id ) {
        String[] selection = new String[] { Long.toString(id) };

        ContentValues values = new ContentValues();
        values.put( "state", 108 );
        values.put( "sync_state", 1100 );
        database.update( "message", values, "_id = ?", selection );
    }

    /**
     * Copies all message properties from given id to a new row.
     *
     * @param id message id
     * @return inserted row id or -1
     */
    public long copyMessage(long id) {
        Cursor cursor = null;
        try {
            cursor = getMessage( id );
            boolean moved = cursor.moveToFirst();
            Checks.require(DebugFlags.enabled &&
                    (moved), "must have at least one match: " + id);

            int columns = cursor.getColumnCount();
            ContentValues values = new ContentValues();

            for (int column = 0; column < columns; column++) {
                String name = cursor.getColumnName( column );
                String value = cursor.getString( column );
                // _id and external_id are skipped so the copy gets a new row id and no external
                // id. Null columns are skipped and take the table defaults. Values are read back
                // as text. The id must name an existing message that is not in state 108.
                if( value != null && !"_id".equals( name ) && !"external_id".equals( name ) ) {
                    values.put( name, value );
                }
            }

            return database.insert( "message", null, values );
        } finally {
            IoUtils.DbUtils.close(cursor);
        }
    }


    /**
     * Finds all queued messages for a given thread id
     *
     * @param threadId thread id.
     * @return {@link android.database.Cursor}.
     */
    public Cursor getQueuedMessages(long threadId) {
        String[] selection = new String[] { Long.toString(threadId), Integer.toString(101) };
        return database.query( "message", MessageColumns.COLUMNS, "thread_id = ? AND state = ?", selection, null, null, null);
    }

    /**
     * mark all messages with the given ids as sending
     *
     * @param messages message ids to update state
     * @param threadId Thread id.
     * @return true if any row was updated
     */
    public boolean markMessagesSending( List<Long> messages, long threadId ) {
        ContentValues values = new ContentValues();
        values.put( "state", 106 );
        values.put( "sync_state", 1100);

        List<String> placeholders = new ArrayList<String>();
        List<String> args = new ArrayList<String>();

        args.add( Long.toString( threadId ) );
        args.add( Integer.toString( 105 ) );
        args.add( Integer.toString( 400 ) );
        args.add( Integer.toString( 1001 ) );
        args.add( Integer.toString( 1004 ) );

        // Only messages of this thread that are still in state 105 with direction 400 change, even
        // if more ids are passed.
        for( long id : messages ) {
            placeholders.add( "?" );
            args.add( Long.toString( id ) );
        }

        // The bind arguments must stay in the same order as the placeholders: thread id, 105, 400,
        // 1001, 1004, then one id per "?". An empty id list gives "IN ()", which SQLite treats as
        // matching nothing, so the result is false.
        String where =
                "thread_id = ? AND state = ? AND direction = ? AND category IN(?,?) AND _id IN ("
                        + TextUtils.join( ",", placeholders ) + ")";

        String[] array = args.toArray( new String[args.size()]);

        return database.update( "message", values, where, array) > 0;
    }

    /**
     * Updates the state of the pending messages of a thread.
     *
     * @param threadId thread id
     * @return updated message count
     */
    public long markThreadMessagesQueued(long threadId) {
        long updated = 0;
        ContentValues values = new ContentValues();
        values.put( "state", 106 );
        values.put("sync_state", 1100);

        // Only messages in state 105 with direction 400 move to 106, and all of them get
        // sync_state 1100.
        String[] selection = new String[] { Long.toString( threadId ), Integer.toString( 105 ), Integer.toString( 400 ), Integer.toString( 1001 ), Integer.toString( 1004 ) };
        // The three updates run separately and their counts are added together. Each category has
        // its own from-state and to-state pair: 105→106, 221→223 and 253→252.
        int count = database.update("message", values, "thread_id = ? AND state = ? AND direction = ? AND category IN(?,?)", selection);
        updated += count;

        values = new ContentValues();
        values.put( "state", 223 );
        values.put( "sync_state", 1100 );

        selection = new String[] { Long.toString( threadId ), Integer.toString( 221 ), Integer.toString( 400 ), Integer.toString( 1002 ) };
        count = database.update("message", values, "thread_id = ? AND state = ? AND direction = ? AND category = ?", selection);
        updated += count;

        values = new ContentValues();
        values.put( "state", 252 );
        values.put( "sync_state", 1100 );

        selection = new String[] { Long.toString( threadId ), Integer.toString( 253 ), Integer.toString( 400 ), Integer.toString( 1003 ) };
        count = database.update("message", values, "thread_id = ? AND state = ? AND direction = ? AND category = ?", selection);
        updated += count;

        return updated;
    }

    /**
     * Marks the text and rich messages with the given external id and state as needing sync.
     *
     * @param messages external id and state pairs
     * @return number of updated rows
     */
    public int markTextMessagesNeedSync( List<Pair<String, StatusUpdateRequest.MessageState> > messages ) {
        String inClause = " IN (";
        for(Pair<String, StatusUpdateRequest.MessageState> pair : messages) {
          // Each entry becomes a quoted literal "externalId-state" that is compared with
          // external_id || '-' || state. For example, ("a1", state 106) gives 'a1-106'. Rows with
          // a null external_id never match, because the concatenation is null.
          inClause += DatabaseUtils.sqlEscapeString(pair.first + "-" + pair.second.getState()) + ", ";
        }

        // This drops the trailing ", " and closes the list. The list must not be empty, or this
        // cut removes part of " IN (" itself.
        inClause = inClause.substring(0, inClause.length() - 2) + ")";

        ContentValues values = new ContentValues();
        values.put("sync_state", 1101);

        // The categories are inlined as numbers; 1001 and 1004 are the categories the text and
        // rich inserts write.
        String where=" (external_id || '-' || state) "+inClause+" AND category IN (1001,1004)";
        return database.update("message", values, where, null);
    }

    /**
     * Marks the category 1002 messages with the given external id and state as needing sync.
     *
     * @param messages external id and state pairs
     * @return number of updated rows
     */
    public int markMediaMessagesNeedSync( List<Pair<String, StatusUpdateRequest.CallState> > messages ) {
        String inClause = " IN (";
        for(Pair<String, StatusUpdateRequest.CallState> pair : messages) {
            inClause+=DatabaseUtils.sqlEscapeString(pair.first+"-"+pair.second.getState())+", ";
        }

        inClause = inClause.substring(0, inClause.length()-2)+")";

        ContentValues values = new ContentValues();
        values.put("sync_state", 1101);

        String where=" (external_id || '-' || state) "+inClause+" AND category = 1002";
        return database.update("message", values, where, null );
    }

    /**
     * Marks the voicemail messages with the given external id and state as needing sync.
     *
     * @param messages external id and state pairs
     * @return number of updated rows
     */
    public int markVoicemailMessagesNeedSync( List<Pair<String, StatusUpdateRequest.VoicemailState> > messages ) {
        String inClause = " IN (";
        for(Pair<String, StatusUpdateRequest.VoicemailState> pair : messages) {
            inClause+=DatabaseUtils.sqlEscapeString(pair.first+"-"+pair.second.getState())+", ";
        }

        inClause = inClause.substring(0, inClause.length()-2)+")";

        ContentValues values = new ContentValues();
        values.put("sync_state", 1101);

        String where = " (external_id || '-' || state) " + inClause + " AND category = 1003";
        return database.update( "message", values, where, null );
    }

    /**
     * Returns messages from given thread.
     *
     * @param threadId Thread id.
     * @return Messages.
     */
    public Cursor getMessages(long threadId) {
        return queryMessages(threadId, 0);
    }

    /**
     * Returns messages from given thread based on
     * limit.
     *
     * @param threadId thread id.
     * @param limit message max count
     * @return Messages.
     */
    public Cursor getMessages(long threadId, int limit) {
        return queryMessages(threadId, limit);
    }

    public Cursor queryMessages(long threadId, int limit) {
        final String sql =
                "SELECT " + TextUtils.join(", ", MessageColumns.COLUMNS) +
                        ", CASE state WHEN 100 THEN 1 ELSE 0 END AS unsent_priority FROM message WHERE thread_id = " + threadId +
                        " AND state NOT IN ('" + Integer.toString(101) + "','" + Integer.toString(108) +
                        "') ORDER BY timestamp ASC";

        // LIMIT is applied after the ascending sort, so it keeps the oldest messages. A limit of 0
        // or less means no limit.
        String query = (limit > 0) ? sql + " LIMIT " + limit : sql;

        Cursor messages = new AsyncCloseCursor("getMessages", this,
                database.rawQuery(query, null));

        return messages;
    }

    /**
     * return all messages which are now need sync
     *
     * @return Cursor
     */
    public Cursor getMessagesToSync() {
        String[] columns={"external_id","state","category"};
        String[] selection = { Integer.toString(1100), Integer.toString(106), Integer.toString(108) };

        // Only rows with an external id are returned. Marked rows without one never reach this
        // list.
        Cursor messages=database.query("message", columns, "sync_state = ? AND state IN (?, ?) AND external_id IS NOT NULL", selection, null, null, null);

        return messages;
    }


    /**
     * Retrieve all threads sorted by timestamp.
     *
     * @return inbox with unread messages on top
     */
    public Cursor getInbox() {
        final String sql =
                "SELECT " + TextUtils.join(", ", ThreadColumns.JOINED_COLUMNS) + " " +
                        "FROM thread INNER JOIN ( " +
                        "SELECT * FROM (" +
                        "SELECT *, CASE message.state WHEN 105 THEN 1 ELSE 0 END AS unread_priority " +
                        " FROM message " +
                        "WHERE state != 108 AND state != 101 " +
                        "ORDER BY unread_priority ASC, timestamp ASC " +
                        ") " +
                        "GROUP BY thread_id " +
                        ") " +
                        "AS message ON (thread._id = message.thread_id) " +
                        "INNER JOIN ( " +
                        "SELECT MAX(timestamp) AS time_order, thread_id FROM message WHERE state != 108 AND state != 101 GROUP BY thread_id" +
                        ") " +
                        "AS order_subtable " +
                        " ON (thread._id = order_subtable.thread_id) " +
                        "GROUP BY thread._id " +
                        "ORDER BY order_subtable.time_order DESC";

        return new AsyncCloseCursor("getInbox", this, database.rawQuery(sql, null));
    }

    public Cursor getInboxUnfiltered() {
        return searchInbox("");
    }


    /**
     * @param searchString search phrase.
     * @return {@link android.database.Cursor}
     */
    public Cursor searchInbox(String searchString) {
        String sql_filter="";

        if(!TextUtils.isEmpty(searchString)) {
            // sqlEscapeString quotes the term but does not escape % or _ in it, so those still act
            // as LIKE wildcards. SQLite LIKE ignores ASCII case.
            sql_filter = " AND (thread.contact_name LIKE " + DatabaseUtils.sqlEscapeString("%" + searchString + "%")
                    + " OR thread.members LIKE " + DatabaseUtils.sqlEscapeString("%" + searchString + "%") + ")";
        }

        final String sql =
                "SELECT " + TextUtils.join(", ", ThreadColumns.JOINED_COLUMNS) +
                        " FROM thread,message WHERE thread.message_id = message._id AND message.state != 108 AND thread.thread_type = 2" +
                        sql_filter +
                        " ORDER BY message.timestamp DESC";

        return new AsyncCloseCursor("getInbox", this, database.rawQuery(sql, null));
    }

    /**
     * Returns all thread addresses with messages.
     *
     * @return cursor with the thread addresses
     */
    public Cursor getThreadAddressesWithMessages() {
        StringBuilder builder = new StringBuilder("SELECT ")
                .append("thread.address")
                .append(" FROM ").append("thread")
                .append(",").append("message")
                .append(" WHERE ")
                .append("thread").append(".").append("message_id")
                .append(" = ")
                .append("message").append(".").append("_id");

        return database.rawQuery(builder.toString(), null);
    }

    /**
     * Return number of unread messages.
     *
     * @return number of unread messages, -1 if error
     */
    public int countUnreadMessages() {
        Cursor cursor = null;

        try {
            StringBuilder builder = new StringBuilder("SELECT COUNT(*) FROM ")
                    .append("message")
                    .append(" WHERE ")
                    .append("state").append(" = ?")
                    .append(" AND ")
                    .append("direction").append(" = ?");

            // COUNT(*) always yields one row, so a zero count returns 0, not -1.
            String[] selection= { Integer.toString(105), Integer.toString(400) };

            cursor = database.rawQuery(builder.toString(), selection);

            if(cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {
            IoUtils.DbUtils.close(cursor);
        }

        return -1;
    }

    /**
     * Get number of unread messages.
     *
     * @param threadId thread id
     */
    public int countUnreadInThread(long threadId) {
        Cursor cursor = null;

        try {
            String[] selection = new String[] { Long.toString(threadId), Integer.toString(105), Integer.toString(400)};
            StringBuilder builder = new StringBuilder("SELECT COUNT(*) FROM ")
                    .append("message")
                    .append(" WHERE ")
                    .append("thread_id").append(" = ?")
                    .append(" AND ")
                    .append("state").append(" = ?")
                    .append(" AND ")
                    .append("direction").append(" = ?");

            cursor = database.rawQuery(builder.toString(), selection);

            if(cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {
            IoUtils.DbUtils.close(cursor);
        }

        boolean debug = DebugFlags.enabled;
        Checks.require(false, "Unread count was not found for : " + threadId);

        return -1;
    }

    /**
     * Returns thread.
     *
     * @param primaryAddress address
     * @param secondaryAddress contact name
     * @param tertiaryAddress user name
     * @param additionalAddress phone number
     * @return thread id and whether it was created
     */
    public Pair<Long, Boolean> getOrCreateThreadForAddress(String primaryAddress, int addressType, String secondaryAddress, String tertiaryAddress, String additionalAddress) {

        // When no phone is given, it is looked up by the tertiary value. Only a non-empty phone is
        // normalized; an empty one is passed on as is.
        if( TextUtils.isEmpty( additionalAddress ) ) {
            additionalAddress = DbQueries.findValueByKey( tertiaryAddress );
        }

        // Thread type 1: the secondary value becomes the contact name, and the tertiary and
        // additional values become the user-name and phone tokens.
        return findOrCreateThread( primaryAddress, addressType, secondaryAddress, 1, tertiaryAddress, TextUtils.isEmpty( additionalAddress ) ? additionalAddress : IoUtils.AvatarLoader.normalize( additionalAddress ) );
    }

    /**
     * Creates a new group conversation.
     *
     * @return thread id and whether it was created
     */
    public Pair<Long, Boolean> getOrCreateThread( String address, String contactName ) {
        // Group threads are matched only by exact type and address, never by tokens.
        int addressType = 14;
        int threadType = 2;

        return findOrCreateThread(address, addressType, contactName, threadType, null, null);
    }

    /**
     * Builds the token string stored in thread.addresses. For user "bob" and no phone it gives
     * ":un_bob_un:"; with a phone it appends ":pn_<normalized phone>_pn:"; with both empty it
     * gives "". The markers let LIKE look for a whole token instead of a substring of another
     * name.
     */
    private static String buildAddresses(String secondaryAddress, String tertiaryAddress) {
        return (TextUtils.isEmpty(secondaryAddress) ? "" : ":un_" + secondaryAddress + "_un:")
                + (TextUtils.isEmpty(tertiaryAddress) ? "" : ":pn_" + IoUtils.AvatarLoader.normalize(tertiaryAddress) + "_pn:");
    }

    private static String buildThreadSelection(String primaryAddress, String secondaryAddress, String tertiaryAddress) {
        // All matches are restricted to single threads. An empty primary address becomes the
        // always-false term 0, so only the LIKE terms can match. With all three empty the clause
        // is "thread_type = 1 AND ( 0 )" and matches nothing.
        String where = "thread_type = 1 AND (";

        where += TextUtils.isEmpty( primaryAddress ) ? " 0 " : "address = " + DatabaseUtils.sqlEscapeString( primaryAddress );
        where += ( TextUtils.isEmpty( secondaryAddress ) )
                ? ""
                : " OR addresses LIKE " + DatabaseUtils.sqlEscapeString( "%:un_" + secondaryAddress + "_un:%" );
        where += ( TextUtils.isEmpty( tertiaryAddress ) )
                ? ""
                : " OR addresses LIKE " + DatabaseUtils.sqlEscapeString( "%:pn_" + IoUtils.AvatarLoader.normalize( tertiaryAddress ) + "_pn:%" );
        where += ")";
        return where;
    }

    /**
     * Merges the single threads that match the user name or the phone number into the first one found
     * and sets its address to the user name.
     *
     * @param userName user name.
     * @param phoneNumber phone number.
     * @return True if a matching thread was found, false otherwise.
     */
    public boolean mergeThreads(String userName, String phoneNumber) {
        Assertions.check(DebugFlags.enabled
                &&!TextUtils.isEmpty(userName)
                &&!TextUtils.isEmpty(phoneNumber), "need both user name and phone number to do a merge of conversations");

        String[] columns = new String[] { "_id", "address" };
        String selection = buildThreadSelection(null, userName, phoneNumber);
        // Rows are sorted by address descending, and the first row becomes the surviving thread.
        Cursor cursor = database.query("thread", columns, selection, null, null, null, "address DESC ", null);

        try {
        if(cursor.moveToFirst()) {
            long safeThreadId = cursor.getLong(0);
            if (cursor.getCount() > 1) {
                while (cursor.moveToNext()) {
                    long unsafeThreadId = cursor.getLong(0) ;

                    // Only the messages move. The emptied thread rows stay in the table. Each
                    // statement runs on its own, so an error partway leaves earlier moves in
                    // place.
                    String mergeSql = "UPDATE message SET thread_id = " + safeThreadId + " WHERE thread_id = " + unsafeThreadId;
                    database.execSQL( mergeSql );
                }
            }

            // The surviving thread is rewritten to the user name with address type 14, and its
            // tokens are rebuilt from both values.
            String updateSql = "UPDATE thread SET address = " + DatabaseUtils.sqlEscapeString(String.valueOf(userName)) + ", address_type = 14,addresses = " + DatabaseUtils.sqlEscapeString(buildAddresses(userName, phoneNumber)) + " WHERE _id = " + safeThreadId;
            database.execSQL(updateSql);
            return true;
        }
        } finally {
            IoUtils.DbUtils.close(cursor);
        }

        return false;
    }

    /**
     * Returns a row with given properties.
     *
     * @param primaryAddress primary address.
     * @param addressType address type.
     * @param secondaryAddress contact name.
     * @param threadType thread type.
     * @param tertiaryAddress user name.
     * @param additionalAddress phone number.
     * @return thread id and whether it was created
     */
    public Pair<Long, Boolean> findOrCreateThread( String primaryAddress, int addressType, String secondaryAddress, int threadType, String tertiaryAddress, String additionalAddress ) {
        Cursor cursor = null;
        try {
            String[] selectionColumns = new String[] { "_id", "contact_name", "address", "addresses" };

            String selectionClause;
            if( 1 == threadType ) {
                // For single threads the tertiary value is matched as the user-name token and the
                // additional value as the phone token, which is the same order buildAddresses uses
                // below.
                selectionClause = buildThreadSelection( primaryAddress, tertiaryAddress, additionalAddress);
            } else {
                // String.valueOf turns a null address into the literal text "null", so a null
                // address only matches a row stored with that text.
                selectionClause = "thread_type = " + Integer.toString( threadType ) + " AND address = " + DatabaseUtils.sqlEscapeString( String.valueOf( primaryAddress ) );
            }

            // The eighth argument of this query comes after the null orderBy, so in the 8-argument
            // query form this string is the row limit, not a sort order. Only the first matching
            // row is read anyway.
            String sortOrder = unscrambleText(0, 0, 0);
            cursor = database.query("thread", selectionColumns, selectionClause, null, null, null, null, sortOrder);
            if(cursor.moveToNext()) {
                ContentValues updateContentValues = new ContentValues();

                if( !TextUtils.isEmpty( secondaryAddress ) && !secondaryAddress.equals( cursor.getString( 1 ) ) ) {
                    updateContentValues.put( "contact_name", secondaryAddress );
                }

                // A differing user name replaces the address and switches the address type to 14.
                // The addresses tokens are rebuilt at the same time, but only written when they
                // change.
                if( !TextUtils.isEmpty( tertiaryAddress ) && !tertiaryAddress.equals( cursor.getString( 2 ) ) ) {
                    updateContentValues.put( "address", tertiaryAddress );
                    updateContentValues.put( "address_type", 14 );

                    String addresses = buildAddresses( tertiaryAddress, additionalAddress );
                    if( !TextUtils.isEmpty( addresses ) && !addresses.equals( cursor.getString( 3 ) ) ) {
                        updateContentValues.put( "addresses", addresses );
                    }
                }

                if( updateContentValues.size() > 0 ) {
                    // This update changes only the row whose id is returned below.
                    database.update( "thread", updateContentValues, "_id = ?", new String[] { Long.toString( cursor.getLong( 0 ) ) } );
                }

                long id = cursor.getLong(0);
                Checks.require(DebugFlags.enabled &&
                        (id >= 0), "thread id must be valid for address " + primaryAddress + " and thread type " + threadType );

                return new Pair<Long, Boolean>(id, false);
            } else {
                ContentValues values = new ContentValues();
                values.put("address", primaryAddress);
                values.put("address_type", addressType);
                // A new thread has no last message yet. searchInbox and
                // getThreadAddressesWithMessages join on message_id, so this thread stays out of
                // them until message_id is set to a real message.
                values.put("message_id", -1);
                values.put("unread", 0);
                values.put("thread_type", threadType);
                values.put("addresses", buildAddresses(tertiaryAddress, additionalAddress));

                // Contact name is set only when non-empty; the addresses tokens are always
                // written, possibly as "".
                if( !TextUtils.isEmpty( secondaryAddress ) ) {
                    values.put( "contact_name", secondaryAddress );
                }

                long rowId = database.insert("thread", null, values);
                Checks.require(DebugFlags.enabled &&
                        (rowId >= 0), "thread id must be valid for address " + primaryAddress);

                return new Pair<Long, Boolean>(rowId, true);
            }
        } finally {
            IoUtils.DbUtils.close(cursor);
        }
    }

    /**
     * Returns thread's address
     *
     * @param threadId thread id.
     * @return address
     */
    public String getThreadAddress(long threadId) {
        Cursor cursor = null;
        try {
            String[] selectionColumns = new String[] { "address" };
            String[] selectionArgs = new String[] { "" + threadId };

            // Only group threads (type 2) are found; other ids give null.
            String selectionClause = "_id = ? AND thread_type = 2";
            String sortOrder = unscrambleText(0, 0, 0);
            cursor = database.query("thread", selectionColumns, selectionClause, selectionArgs, null, null, null, sortOrder);
            if(cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            IoUtils.DbUtils.close( cursor );
        }

        return null;
    }

    /**
     * Updates thread info.
     *
     * @param thread thread information.
     * @return number of updated rows
     */
    public int updateThreadInfo(ThreadInfo thread) {
        // A missing group thread is created first, with the thread id as its address. The count
        // returned is 0 when there is nothing to write, even if a thread was just created.
        long id = getOrCreateThread( thread.getId(), thread.getCaption() ).first;
        ContentValues values = new ContentValues();

        if(!TextUtils.isEmpty( thread.getCaption())) {
            values.put("contact_name", thread.getCaption());
        }

        if( thread.getPhoto() != null ) {
            try {
                // A photo is stored only if it has a URL or a local path. A JSON error skips the
                // photo but still writes the caption.
                if( !TextUtils.isEmpty( thread.getPhoto().getUrl() ) ||
                        !TextUtils.isEmpty( thread.getPhoto().getLocalPath() ) ) {
                    values.put("thread_pinger_photo", thread.getPhoto().toJson().toString());
                }
            } catch (JSONException e) {
              AppLogger.get().log(Level.SEVERE, e);
            }
        }


        if(values.size() > 0) {
            return database.update("thread", values, "_id = ?", new String[]{"" + id});
        }

        return 0;
    }

    /**
     * Returns thread information with members for a given address.
     *
     * @param address group address.
     * @return thread information.
     */
    public Pair<ThreadInfo, List<GroupMember>> getThreadWithMembers( String address ) {
        return getThreadWithMembers( address, GroupMember.class );
    }

    /**
     * Loads thread info.
     *
     * @param address address
     * @param memberClass group member class.
     * @param <T> group member type.
     * @return thread info
     */
    @SuppressWarnings("unchecked")
    public <T extends GroupMember> Pair<ThreadInfo, List<T>> getThreadWithMembers( String address, Class<T> memberClass ) {
        Cursor cursor = null;
        try {
            String[] selectionColumns = new String[]{ "contact_name", "members", "thread_pinger_photo" };
            String[] selectionArgs = new String[]{ address };

            String selectionClause = "address = ? AND thread_type = 2";
            String sortOrder = unscrambleText(0, 0, 0);
            cursor = database.query("thread", selectionColumns, selectionClause, selectionArgs, null, null, null, sortOrder);
            if(cursor.moveToNext()) {
                String name = cursor.getString( 0 );
                String memberList = cursor.getString( 1 );
                String jsonString = cursor.getString( 2 );
                PhotoMedia photoMedia = null;
                try {
                    if( !TextUtils.isEmpty( jsonString ) ) {
                        photoMedia = new PhotoMedia(new JSONObject(jsonString));
                        // A stored photo without either URL is treated as no photo. Unparsable
                        // photo JSON is logged and also gives null.
                        if( TextUtils.isEmpty( photoMedia.getUrl() ) && TextUtils.isEmpty( photoMedia.getLocalPath() ) ) {
                            photoMedia = null;
                        }
                    }
                } catch (JSONException e) {
                    AppLogger.get().log(Level.SEVERE, e);
                }

                ThreadInfo threadInfo = new ThreadInfo( address, name, photoMedia );
                List<T> members = GroupMember.parseList( memberList, memberClass );
                return new Pair<ThreadInfo, List<T>>( threadInfo, members );
            }

            // Null means there is no group thread with this address.
            return null;
        } finally {
            IoUtils.DbUtils.close(cursor);
        }
    }

    /**
     * Returns thread members.
     *
     * @param id row id.
     * @return member list or null.
     */
    public List<GroupMember> getThreadMembers(long id) {
        String[] selection = new String[] {"members"};
        String[] selectionArguments = {String.valueOf(id)};
        Cursor cursor = null;

        try {
            cursor = database.query("thread", selection, "_id = ?", selectionArguments, null, null, null, null);
            if(cursor.moveToFirst()) {
                String members = cursor.getString(0);
                return GroupMember.parseList(members, GroupMember.class);
            }
        } finally {
            IoUtils.DbUtils.close(cursor);
        }

        return null;
    }

    /**
     * Sets thread members, keeping the later last active timestamp of members already stored.
     *
     * @param id thread id.
     * @param members member list.
     * @return true if updated, false otherwise.
     */
    public boolean setThreadMembers(long id, List<GroupMember> members) throws JSONException {

        // Read and write are separate steps with no transaction around them.
        final List<GroupMember> memberList = getThreadMembers( id );

        if( memberList != null && memberList.size() > 0 ) {
            for( GroupMember member: members ) {
                for( GroupMember dbMember: memberList ) {
                    // Members are matched by primary address, ignoring case. The later last-active
                    // time wins; for example, stored 500 and incoming 300 writes 500. This changes
                    // the caller's member objects.
                    if( member.getPrimaryAddress().equalsIgnoreCase( dbMember.getPrimaryAddress() ) ) {
                        if( dbMember.getLastActiveTimestamp() > member.getLastActiveTimestamp() ) {
                            member.setLastActiveTimestamp( dbMember.getLastActiveTimestamp() );
                        }
                        break;
                    }
                }
            }
        }

        ContentValues values = new ContentValues();
        JSONArray array = new JSONArray();
        for (GroupMember member : members) {
            array.put(member.toJson());
        }

        // The members column is replaced wholesale, so stored members absent from the given list
        // are dropped.
        values.put("members", array.toString());
        return database.update("thread", values, "_id = ?", new String[]{"" + id}) > 0;
    }

    /**
     * Finds a row id that has ExternalId value with value.
     *
     * @param externalId external id.
     * @return NOT_FOUND_ID or valid entry.
     */
    public long getMessageIdByExternalId(String externalId) {
        Cursor cursor = null;
        try {
            String[] selectionColumns = new String[] { "_id" };
            String[] selectionArgs = new String[] { externalId };
            String selectionClause = "external_id = ?";
            // This is the limit slot again. It matches any category, unlike the text and rich id
            // lookups.
            String sortOrder = unscrambleText(0, 0, 0);
            cursor = database.query("message", selectionColumns, selectionClause, selectionArgs, null, null, null, sortOrder);
            if(cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            IoUtils.DbUtils.close( cursor );
        }

        return NOT_FOUND_ID;
    }

    /**
     * Finds thread id.
     *
     * @param address address
     * @return thread id or NOT_FOUND_ID
     */
    public long getThreadIdByAddress(String address) {
        return queryThreadId(address, 1);
    }

    /**
     * Finds thread id.
     *
     * @param address address
     * @return thread id or NOT_FOUND_ID
     */
    public long getGroupThreadIdByAddress(String address) {
        return queryThreadId(address, 2);
    }

    /**
     * Queries thread id.
     *
     * @param address address.
     * @param threadType thread type.
     * @return thread id or NOT_FOUND_ID
     */
    private long queryThreadId(String address, int threadType) {

        Cursor cursor = null;
        try {
            String[] selectionColumns = new String[] { "_id" };
            // The thread type is a method-controlled int, so it is inlined safely as a number.
            String selectionClause = "address = ? AND thread_type = " + threadType;
            String[] selectionArgs = new String[] { address };
            String sortOrder = unscrambleText(0, 0, 0);
            cursor = database.query("thread", selectionColumns, selectionClause, selectionArgs, null, null, null, sortOrder);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            IoUtils.DbUtils.close(cursor);
        }

        return NOT_FOUND_ID;
    }

    /**
     * Returns contact name.
     *
     * @param threadId thread id
     * @return contact name or null
     */
    public String getThreadContactName(long threadId) {
        String[] selection = new String[] {"contact_name"};
        String[] selectionArgs = {String.valueOf(threadId)};
        Cursor cursor = null;
        try {
            cursor = database.query("thread", selection, "_id = ?", selectionArgs, null, null, null, null);
            if(cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            IoUtils.DbUtils.close(cursor);
        }

        return null;
    }

    /**
     * Sets contact name.
     *
     * @return true if exactly one row was updated.
     */
    public boolean setThreadContactName(long threadId, String contactName) {
        ContentValues newValue = new ContentValues();
        newValue.put("contact_name", contactName);
        String[] threadFilter = {String.valueOf(threadId)};
        // The result is false when no thread has this id.
        return database.update("thread", newValue, "_id = ?", threadFilter) == 1;
    }

    /**
     * Sets thread photo.
     *
     * @param threadId thread id.
     * @param mediaObject photo object.
     * @return true if exactly one row was updated.
     */
    public boolean setThreadPhoto(long threadId, MediaObject mediaObject) {
        ContentValues newValue = new ContentValues();
        JSONObject data = MediaObject.toJsonOrNull(mediaObject);

        if( data != null ) {
            newValue.put( "thread_pinger_photo", data.toString() );
            String[] threadFilter = {String.valueOf( threadId )};
            return database.update( "thread", newValue, "_id = ?", threadFilter ) == 1;
        } else {
            return false;
        }
    }

    /**
     * Sets thread photo.
     *
     * @param address thread address.
     * @param mediaObject photo object.
     * @return true if exactly one row was updated.
     */
    public boolean setThreadPhotoByAddress(String address, MediaObject mediaObject) {
        ContentValues newValue = new ContentValues();
        JSONObject data = MediaObject.toJsonOrNull(mediaObject);

        if( data != null ) {
            newValue.put( "thread_pinger_photo", data.toString() );
            String[] threadFilter = { address };
            // The address can match several threads, for example a single and a group thread with
            // the same address. In that case the rows are updated but the result is false.
            return database.update( "thread", newValue, "address = ?", threadFilter ) == 1;
        } else {
            return false;
        }
    }

    /**
     * Returns thread photo.
     *
     * @param threadId thread id
     * @return cursor with the photo column
     */
    public Cursor getThreadPhoto(long threadId) {
        String[] threadColumns = {"thread_pinger_photo"};
        String[] threadFilter = {String.valueOf(threadId)};
        return database.query("thread", threadColumns, "_id = ?", threadFilter, null, null, null);
    }

    /**
     * Returns thread photo by address.
     *
     * @param address thread address
     * @return cursor with the photo column
     */
    public Cursor getThreadPhotoByAddress( String address) {
        String[] threadFilter = { address };
        return database.query("thread", new String[]{"thread_pinger_photo"}, "address = ?", threadFilter, null, null, null);
    }

    /**
     * Insert text message.
     *
     * @param threadId Thread id.
     * @param senderId Sender id.
     * @param recipientId Recipient id.
     * @param timestamp Timestamp.
     * @param body Text body.
     * @param mediaObjects Media list
     * @return inserted row or -1
     */
    public long insertTextMessage(long threadId, String senderId, String recipientId, long timestamp, String body, List<MediaObject> mediaObjects, String groupId) {
        // Fixed defaults: no external id, sender and recipient type 11, type 20, state 100 and
        // direction 401.
        return insertTextMessage(threadId, null, senderId, 11, null, recipientId, 11, 20, 100, 401, 30, timestamp, body, mediaObjects, groupId );
    }

    /**
     * Insert text message.
     *
     *
     * @param threadId Thread id.
     * @param externalId external id.
     * @param senderId Sender id.
     * @param senderType Sender type
     * @param senderName Sender name.
     * @param recipientId Recipient id
     * @param recipientType recipient type.
     * @param type message type.
     * @param state message state.
     * @param direction message direction
     * @param deliveryMethod Delivery method
     * @param timestamp Timestamp.
     * @param body Text body.
     * @param mediaObjects Media list
     * @return inserted row or -1
     */
    public long insertTextMessage(long threadId, String externalId, String senderId, int senderType, String senderName, String recipientId, int recipientType, int type, int state, int direction, int deliveryMethod, long timestamp, String body, List<MediaObject> mediaObjects, String groupId ) {
        return insertTextMessage( threadId, externalId, senderId, senderType, senderName, recipientId, recipientType, type, state, direction, deliveryMethod, timestamp, body, mediaObjects, groupId, null );
    }

    /**
    * Insert text message.
    *
    *
    * @param threadId Thread identifier.
    * @param externalId Protocol external identifier.
    * @param senderId Sender identifier.
    * @param senderType Sender address type.
    * @param senderName Sender name.
    * @param recipientId Recipient identifier.
    * @param recipientType Recipient address type.
    * @param type Message type.
    * @param state Message state.
    * @param direction Message direction.
    * @param deliveryMethod Delivery method.
    * @param timestamp Message delivery timestamp.
    * @param body Text message body.
    * @param mediaObjects Media list.
    * @param groupId group id, stored only if not empty.
    * @param memberMessageStatus The status of the member message if available or null
    * @return inserted row or -1
    */
    public long insertTextMessage( long threadId, String externalId, String senderId, int senderType, String senderName, String recipientId, int recipientType, int type, int state, int direction, int deliveryMethod, long timestamp, String body, List<MediaObject> mediaObjects, String groupId, String memberMessageStatus ) {
        ContentValues values = new ContentValues();
        values.put("category", 1001);
        values.put("thread_id", threadId);
        // A null external id is stored as NULL. getMessagesToSync never returns such rows.
        values.put("external_id", externalId);
        values.put("sender_id", senderId);
        values.put("sender_type", senderType);
        values.put("sender_name", senderName);
        values.put("recipient_id", recipientId);
        values.put("recipient_type", recipientType);
        values.put("type", type);
        values.put("state", state);
        values.put("direction", direction);
        values.put("delivery_method", deliveryMethod);
        values.put("timestamp", timestamp);
        values.put("body", body);
        // Media is stored only for a non-empty list that serializes. Otherwise media_urls keeps
        // the table default.
        if(mediaObjects != null && mediaObjects.size() > 0) {
            JSONObject array = MediaObject.toMediaObjectsJson(mediaObjects);
            if(null != array) {
                values.put("media_urls", array.toString());
            }
        }

        // A null status is written explicitly as NULL.
        values.put( "group_member_message_status", memberMessageStatus );
        // New rows start at sync_state 1101, not 1100.
        values.put("sync_state", 1101);

        if( !TextUtils.isEmpty( groupId ) ) {
            values.put( "group_id", groupId );
        }

        long rowId = database.insert("message", null, values);

        return rowId;
    }

    /**
     * Insert a rich message from a call.
     *
     * @param threadId Thread id.
     * @param sender Sender.
     * @param recipient Recipient.
     * @param timestamp Timestamp.
     * @param type rich payload
     * @param externalId stored as the message body
     * @param accesscode stored as the caption text
     * @param callId stored as the caption type
     * @param mimeType content type.
     * @param mediaObjects Media list
     * @return inserted row or -1
     */
    public long insertCallMessage( long threadId, ContactIdentifier sender, ContactIdentifier recipient, long timestamp, String type, String externalId, String accesscode, String callId, String mimeType, int version, MediaObject payload, double duration, List<MediaObject> mediaObjects, String groupId) {
        // No external id or sender name is stored. The message is always state 100 and direction
        // 401, and callId goes into the caption type, not the callId column.
        return insertRichMessage(threadId, null, sender.getAddress(), sender.getType().getDbType(), recipient.getAddress(), recipient.getType().getDbType(), 20, 100, 401, timestamp, externalId, null, type, accesscode, callId, mimeType, version, payload, duration, mediaObjects, groupId );
    }


    /**
     * Insert rich message.
     *
     *
     * @param threadId Thread id.
     * @param externalId external id.
     * @param senderId Sender id.
     * @param senderType sender type.
     * @param recipientId Recipient id
     * @param recipientType Recipient type
     * @param type type
     * @param state state
     * @param direction direction
     * @param timestamp Timestamp.
     * @param body Text body
     * @param senderName sender name
     * @param richPayloadType rich payload
     * @param captionText caption text
     * @param captionType caption type
     * @param duration duration
     * @param mediaObjects media list.
     * @param groupId group id
     * @return inserted row or -1
     */
    public long insertRichMessage( long threadId, String externalId, String senderId, int senderType, String recipientId, int recipientType, int type, int state, int direction, long timestamp, String body, String senderName, String richPayloadType, String captionText, String captionType, String mimeType, int version, MediaObject payload, double duration, List<MediaObject> mediaObjects, String groupId ) {
        return insertRichMessage( threadId, externalId, senderId, senderType, recipientId, recipientType, type, state, direction, timestamp, body, senderName, richPayloadType, captionText, captionType, mimeType, version, payload, duration, mediaObjects, groupId, null, null );
    }

    /**
     * Insert rich message.
     *
     *
     * @param threadId Thread id.
     * @param externalId Protocol external id.
     * @param senderId Sender id.
     * @param senderType Sender address type.
     * @param recipientId recipient id.
     * @param recipientType recipient type.
     * @param type Message type
     * @param state Message state
     * @param direction Message direction.
     * @param timestamp Message delivery timestamp.
     * @param body Message body.
     * @param senderName sender name
     * @param richPayloadType rich payload
     * @param captionText Caption.
     * @param captionType Caption type.
     * @param mimeType mime type.
     * @param version version.
     * @param payload preview media object
     * @param duration display duration
     * @param mediaObjects list of media objects
     * @param groupId group id if available
     * @param groupMemberStatus the initial status member message if available or null
     * @param groupEventType group event type, stored only if not empty
     * @return inserted row or -1
     */
    public long insertRichMessage( long threadId, String externalId, String senderId, int senderType, String recipientId, int recipientType, int type, int state, int direction, long timestamp, String body, String senderName, String richPayloadType, String captionText, String captionType, String mimeType, int version, MediaObject payload, double duration, List<MediaObject> mediaObjects, String groupId, String groupMemberStatus, String groupEventType ) {

        ContentValues values = new ContentValues();
        values.put("category", 1004);
        values.put("thread_id", threadId);
        values.put("external_id", externalId);
        values.put("sender_id", senderId);
        values.put("sender_type", senderType);
        values.put("sender_name", senderName);
        values.put("recipient_id", recipientId);
        values.put("recipient_type", recipientType);
        values.put("type", type);
        values.put("state", state);
        values.put("direction", direction);
        // The delivery method is always 30 for rich messages, whatever the caller wants.
        values.put("delivery_method", 30);
        values.put("timestamp", timestamp);
        values.put("body", body);

        if(mediaObjects != null && mediaObjects.size() > 0) {
            JSONObject array = MediaObject.toMediaObjectsJson(mediaObjects);
            if(null != array) {
                values.put("media_urls", array.toString());
            }
        }

        values.put("sync_state", 1101);

        values.put("rich_payload", richPayloadType);
        values.put("rich_caption_text", captionText);
        values.put("rich_caption_type", captionType);
        values.put("rich_content_type", mimeType);
        values.put("rich_content_version", version);

        JSONObject data = MediaObject.toJsonOrNull(payload);

        // rich_preview_url is set only when the payload serializes.
        if(data != null) {
            values.put( "rich_preview_url", data.toString() );
        }

        values.put("rich_display_duration", duration);

        // Unlike the text insert, group_id is written even when it is null or empty.
        values.put( "group_id", groupId );

        values.put( "group_member_message_status", groupMemberStatus );

        if( !TextUtils.isEmpty( groupEventType ) ) {
            values.put( "group_event_type", groupEventType );
        }

        long rowId = database.insert("message", null, values);
        return rowId;
    }

    /**
     * Deletes all marked entries.
     *
     * @return number of rows deleted.
     */
    public int deleteMarkedMessages() {
        // Rows still at sync_state 1100 are kept, so marked messages stay until they are flagged
        // 1101.
        String[] selection = new String[] { Long.toString( 108L ), Long.toString( 1101L ) };
        return database.delete("message", "state = ? AND sync_state = ?", selection );
    }

    /**
     * Deletes thread with given id.
     *
     * @param threadId thread id.
     */
    public void deleteThread(long threadId) {
        // Only the thread row is removed; its messages keep their thread_id.
        database.delete("thread", "_id = ?", new String[]{Long.toString(threadId)});
    }

    /**
     * Returns the first queued message of the thread, or inserts an empty one.
     *
     * @param threadId thread id
     * @return message row id
     */
    public long getOrInsertMessage(long threadId, String groupId) {
        Cursor cursor = null;
        try {
            cursor = getQueuedMessages( threadId );
            // Queued messages (state 101) are hidden from queryMessages and getInbox. The
            // placeholder inserted below is also state 101, so the next call returns it instead of
            // inserting again.
            if (cursor.moveToFirst()) {
                long mid = cursor.getLong(0);
                Preconditions.require(DebugFlags.enabled &&
                        (mid >= 0),"this should always be a valid id!");
                return mid;
            } else {
                // This is a placeholder rich message with empty strings, version 1, no preview and
                // no media, timestamped now.
                return insertRichMessage(threadId, "", "", 11, "", 11, 20, 101, 401, System.currentTimeMillis(), "", "", "", "", "", "", 1, null, 0.0, null, groupId);
            }
        } finally {
            IoUtils.DbUtils.close( cursor );
        }
    }

    /**
     * Updates the last active timestamp of a thread member
     *
     * @param threadId thread id
     * @param address member address
     * @return whether the member was updated, and an error message otherwise
     */
    public Pair<Boolean, String> updateThreadMember( long threadId, String address, long lastActiveTimestamp ) {
        Assertions.check(DebugFlags.enabled && (threadId>=0), "invalid conversation");
        boolean result = false;
        String error = "Member with id: " + address + " was not found in thread: " + threadId;
        List<GroupMember> threadMembers = getThreadMembers( threadId );
        if( threadMembers != null && threadMembers.size() > 0 ) {
            for( int i = 0; i< threadMembers.size(); i++ ) {
                GroupMember m = threadMembers.get( i );
                // Only the first member holding the address is updated.
                if( m.hasAddressIn(new String[]{ address }) ) {
                    m.setLastActiveTimestamp( lastActiveTimestamp );
                    result = true;
                    break;
                }
            }

            if( result ) {
                try {
                    setThreadMembers( threadId, threadMembers );
                    // A null error means success. Otherwise the message explains whether the
                    // member was missing or the write failed.
                    error = null;
                } catch (JSONException e) {
                    AppLogger.get().log(Level.SEVERE, e);
                    result = false;
                    error = "Member with id: " + address + " could not be updated. Exception is logged.";
                }
            }
        }

        return new Pair<Boolean, String>( result, error );
    }

    // Builds length + 1 chars starting at start + 49, stepping by the table bytes from offset.
    private static String unscrambleText(int length, int start, int offset) {
        // Callers pass length 0, so exactly one char is written and the method returns before
        // reading the table. A larger length needs the table to hold at least that many steps.
        int size = length + 1;
        int index = 0;
        byte[] table = EMPTY_BYTES;
        int value = start + 49;
        byte[] chars = new byte[size];

        if(table == null) {
            value = size + offset++;
        }

        while(true) {
            chars[index] = (byte) value;

            if(++index >= size) {
                return new String(chars, 0);
            }

            // Each further char is the previous one plus the next table byte, starting at the
            // given offset.
            byte step = table[offset];
            offset++;
            value += step;
        }
    }

    /**
     * Finds the thread of the message with the given external id.
     *
     * @return thread id or NOT_FOUND_ID
     */
    public long getThreadIdByExternalId(String externalId) {
        Cursor cursor = database.query("message", new String[] {"thread_id"}, "external_id = ?",
                new String[] {externalId}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : NOT_FOUND_ID;
        } finally {
            IoUtils.DbUtils.close(cursor);
        }
    }

    /** Deletes the message with the given id if it is marked for deletion (state 108). */
    public void deleteMarkedMessage(long id) {
        database.delete("message", "_id = ? AND state = ?", new String[] {Long.toString(id), Integer.toString(108)});
    }

    /** Deletes the message row with the given id. */
    public void removeMessage(long id) {
        database.delete("message", "_id = ?", new String[] {Long.toString(id)});
    }

    /**
     * Copies the message to a new row and marks the copy for deletion.
     *
     * @return the copy's row id
     */
    public long markMessageForDeletionCopy(long id) {
        long copyId = copyMessage(id);
        markMessageForDeletion(copyId);
        return copyId;
    }
}
