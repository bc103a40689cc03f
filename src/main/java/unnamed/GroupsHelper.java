/*
 * Synchronises group chats between the server and the local conversation database. Most operations
 * run a request synchronously, post its response Message on the EventBus, and only on a non-error
 * response open the ConversationDatabase, write the change, notify InboxManager and close the
 * database in a finally block. getGroups pulls group changes since the stored sync time and
 * batches member fetches for the groups that need them. fetchGroupMembers and storeGroupMembers
 * form the shared path that writes a member list to a thread. Group-change events go out as
 * message code 1101 carrying an array of ids, and the two refresh methods hand work to new
 * threads.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.core.app.CoreApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class GroupsHelper {
    static final Object lock = new Object();

    /**
     * Returns the list handed to GroupMemberFetchTask, so it stays empty when the groups request
     * fails or no group needs its members fetched.
     */
    public static List<GroupMember> getGroups() {
        // Get the last synchronized timestamp and retrieve all
        // the groups changes since that timestamp
        long timestamp = AppSettings.Platform.getLastSyncTime();
        List<GroupMember> groups = new ArrayList<GroupMember>();
        GroupsRequest getGroupsRequest = new GroupsRequest(timestamp);
        Message response = getGroupsRequest.execute();
        // On an error response no database work is done and the sync time is not advanced, but the
        // response is still posted at the end.
        if (!MessageUtils.isError(response)) {
            GroupsRequest.GroupsResult results = (GroupsRequest.GroupsResult) response.obj;
            Assertions.check(results != null, "get groups response should not be null");
            ConversationDatabase conversationDatabase = ConversationDatabase.getInstance();
            List<Pair<String, Long>> groupWithMembers = new ArrayList<Pair<String, Long>>();
            try {
                conversationDatabase.open();
                // The resolver runs inside a single transaction, fills groupWithMembers with pairs
                // of server group id and a since-timestamp, and returns the ids of the threads it
                // modified.
                List<Long> modifiedThreads = (List<Long>) conversationDatabase.runInTransaction(new IdResolver(results, conversationDatabase, groupWithMembers));
                if (groupWithMembers.size() > 0) {
                    List groupRequests = new ArrayList();
                    for (Pair<String, Long> group : groupWithMembers) {
                        GroupMembersRequest groupMemberRequest = new GroupMembersRequest(group.first, 0L);
                        // The pair's timestamp replaces the 0L given to the constructor, so each
                        // fetch only asks for member changes after that time.
                        groupMemberRequest.setSince(group.second.longValue());
                        groupRequests.add(groupMemberRequest);
                    }
                    AppLogger.getLogger().info("GroupsHelper: created batch request for group members of size: " + groupRequests.size());
                    // All member requests go out together in one batch rather than one call per
                    // group.
                    BatchRequest batchRequest = new BatchRequest(groupRequests);
                    Message batchResponse = batchRequest.execute();
                    // Stick it on the event bus at once
                    EventBus.getInstance().post(batchResponse);
                    if (batchResponse != null) {
                        AppLogger.getLogger().info("GroupsHelper: batch request for group members completed");
                        List<GroupMembersRequest.GroupMembersResult> groupResults = (List<GroupMembersRequest.GroupMembersResult>) batchResponse.obj;
                        if (groupResults != null && !groupResults.isEmpty()) {
                            // Execute this inside database transaction
                            boolean isSuccess = ((Boolean) conversationDatabase.runInTransaction(new GroupMemberFetchTask(groupResults, batchResponse, modifiedThreads, groups))).booleanValue();
                            Preconditions.require(DebugFlags.enabled && isSuccess, "update with no success");
                        }
                    }
                }
                // update the sync time
                // store the latest time stamp
                AppSettings.Platform.setLastSyncTime(results.getTimestamp());
                // Notifications go out only when the resolver reported modified threads; each id
                // is wrapped as a ThreadKey for the update notice, while the raw ids go to the
                // removal notice.
                if (modifiedThreads.size() > 0) {
                    List<InboxManager.ThreadKey> threads = new ArrayList<InboxManager.ThreadKey>();
                    for (long threadId : modifiedThreads) {
                        threads.add(new InboxManager.ThreadKey(threadId, true));
                    }
                    InboxManager.getInstance().notifyConversationsUpdated(threads, false);
                    InboxManager.getInstance().notifyConversationsRemoved(modifiedThreads);
                }
            } finally {
                // The database is closed even when a transaction or notification throws.
                IoUtils.DbUtils.close(conversationDatabase);
            }
        }
        // The groups response is posted after the local writes, so subscribers see it once the
        // database already holds the changes.
        EventBus.getInstance().post(response);
        return groups;
    }

    /**
     * Remove the current user from the group with the provided idendifier.
     *
     * @param groupId the group identifier currently referenced on the server.
     * @return `true` if the user successfully left the group; `false` otherwise.
     */
    public static boolean leaveGroup(String groupId) {
        boolean success = false;
        GroupMemberDeleteRequest request = new GroupMemberDeleteRequest(groupId);
        Message response = request.execute();
        // The response is posted before any local change, whatever the outcome.
        EventBus.getInstance().post(response);
        if (!MessageUtils.isError(response)) {
            // remove this group from the conversation list!
            ConversationDatabase writableDatabase = null;
            try {
                // The database is opened only after the server confirmed that the user left.
                writableDatabase = ConversationDatabase.getInstance().open();
                long threadId = writableDatabase.getGroupThreadIdByAddress(groupId);
                // The thread is marked for deletion before it is deleted, and listeners are told
                // about the deletion afterwards.
                writableDatabase.markThreadForDeletion(threadId);
                writableDatabase.deleteThread(threadId);
                List<InboxManager.ThreadKey> keys = new ArrayList<InboxManager.ThreadKey>();
                keys.add(new InboxManager.ThreadKey(threadId, true));
                InboxManager.getInstance().notifyConversationsDeleted(keys, false, true);
                success = true;
            } finally {
                IoUtils.DbUtils.close(writableDatabase);
            }
            // Pending messages are processed only on the success path and after the database has
            // been closed.
            InboxManager.getInstance().processPendingMessages();
        }
        return success;
    }

    /**
     * Attempt to rename a group chat. The {@link String} {@code groupName} will be used
     * for the new group name.
     *
     * @param groupId   the group identifier.
     * @param groupName the new group name.
     * @return `true` if the group name change was successful; `false` otherwise.
     */
    public static boolean renameGroup(String groupId, String groupName) {
        GroupUpdateRequest request = new GroupUpdateRequest(groupId, groupName);
        Message response = request.execute();
        // The local name is written only when the server call succeeded.
        EventBus.getInstance().post(response);
        if (MessageUtils.isError(response)) {
            return false;
        }
        ConversationDatabase writableDatabase = null;
        try {
            writableDatabase = ConversationDatabase.getInstance().open();
            // Only the name is written; the image part of ThreadInfo is passed as null.
            writableDatabase.updateThreadInfo(new ThreadInfo(groupId, groupName, null));
            long threadId = writableDatabase.getGroupThreadIdByAddress(groupId);
            // Listeners get a removal notice for the thread and then a separate group-changed
            // event.
            InboxManager.getInstance().notifyConversationsRemoved(Collections.singletonList(Long.valueOf(threadId)));
            notifyGroupChanged(groupId);
        } finally {
            IoUtils.DbUtils.close(writableDatabase);
        }
        return !MessageUtils.isError(response);
    }

    /**
     * @param groupId    the group identifier.
     * @param mediaPhoto the photo to set as the group image.
     * @return the {@link MediaObject} that was attempted to be set if the attempt did not fail, otherwise null.
     */
    public static MediaObject updateGroupImage(String groupId, PhotoMedia mediaPhoto) {
        // The photo is uploaded from its local path.
        GroupImageRequest request = new GroupImageRequest(mediaPhoto.getLocalPath(), groupId);
        MediaObject returnedMediaObject = null;
        Message response = request.execute();
        EventBus.getInstance().post(response);
        if (!MessageUtils.isError(response)) {
            GroupImageRequest.GroupImageResult groupImageResult = (GroupImageRequest.GroupImageResult) response.obj;
            Assertions.check(groupImageResult != null, "update group image response should not be null");
            // The server URL is set on the photo object before it is stored, so the thread info
            // written below carries that URL.
            mediaPhoto.setServerUrl(groupImageResult.getUrl());
            ConversationDatabase writableDatabase = null;
            try {
                writableDatabase = ConversationDatabase.getInstance().open();
                writableDatabase.updateThreadInfo(new ThreadInfo(groupId, null, mediaPhoto));
                long threadId = writableDatabase.getGroupThreadIdByAddress(groupId);
                InboxManager.getInstance().notifyConversationsChanged(Collections.singletonList(Long.valueOf(threadId)));
                notifyGroupChanged(groupId);
            } finally {
                IoUtils.DbUtils.close(writableDatabase);
            }
            // The same photo object, now holding the server URL, is returned; on an error response
            // the method returns null.
            returnedMediaObject = mediaPhoto;
        }
        return returnedMediaObject;
    }

    /**
     * Fetch the members of multiple specified groups and notify that the groups changed.
     *
     * @param groupIds the group id's to be refreshed.
     * @return `true` if the members of all of the specified groups were stored; `false` otherwise.
     */
    public static boolean leaveGroups(Collection<String> groupIds) {
        Assertions.check(DebugFlags.enabled && groupIds.size() > 0, "invalid group id list");
        boolean success = true;
        // Every id is tried even after a failure; the result is false if any single fetch failed,
        // e.g. three ids with one failure give false.
        for (String groupId : groupIds) {
            // The -1L thread id makes storeGroupMembers look the thread up by group id.
            if (!fetchGroupMembers(groupId, -1L)) {
                success = false;
            }
        }
        // Change events go out for every id given, including those whose fetch failed.
        notifyGroupsChanged(groupIds.toArray(new String[0]));
        return success;
    }

    /**
     * Attempts to retrieve the group members and store them into the local database.
     *
     * @param groupId the server-side group identifier.
     * @param group   the local thread id of the group, or a negative value to look it up.
     * @return `true` if the group members were fetched and stored; `false` otherwise.
     */
    public static boolean fetchGroupMembers(String groupId, long group) {
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(groupId), "group id must never be empty!");
        GroupMembersRequest request = new GroupMembersRequest(groupId, 0L);
        Message response = request.execute();
        EventBus.getInstance().post(response);
        if (!MessageUtils.isError(response)) {
            GroupMembersRequest.GroupMembersResult result = (GroupMembersRequest.GroupMembersResult) response.obj;
            Assertions.check(result != null, "get group members response should not be null");
            // The thread id is passed through unchanged, so a negative value is resolved by
            // address in storeGroupMembers.
            return storeGroupMembers(result.getMembers(), groupId, group);
        }
        return false;
    }

    static boolean storeGroupMembers(List<GroupMember> groupMembers, String groupId, long group) {
        boolean success = false;
        ConversationDatabase conversationDatabase = null;
        try {
            conversationDatabase = ConversationDatabase.getInstance().open();
            // A negative id is replaced by the thread found for the group address; for example, -1
            // with a lookup result of 42 writes the members to thread 42.
            if (group < 0) {
                group = conversationDatabase.getGroupThreadIdByAddress(groupId);
            }
            // If the lookup also gives a negative id, nothing is written and false is returned.
            if (group >= 0) {
                // Names are filled in before the write so the stored members carry them.
                normaliseContacts(groupMembers);
                success = conversationDatabase.setThreadMembers(group, groupMembers);
            }
        } catch (JSONException e) {
            // the members could not be stored
        } finally {
            IoUtils.DbUtils.close(conversationDatabase);
        }
        return success;
    }

    /**
     * Only members whose address type is RN, PN, OFF_NET or OFFNET are touched, and then only when
     * they have an address and lack a first or last name.
     */
    private static void normaliseContacts(List<GroupMember> groupMembers) {
        for (GroupMember groupMember : groupMembers) {
            switch (groupMember.getAddressType()) {
                case RN:
                case PN:
                case OFF_NET:
                case OFFNET:
                    String address = groupMember.getPrimaryAddress();
                    // When either name is missing, both are overwritten from the lookup, including
                    // one that was already set.
                    boolean needsName = TextUtils.isEmpty(groupMember.getFirstName()) || TextUtils.isEmpty(groupMember.getLastName());
                    if (!TextUtils.isEmpty(address) && needsName) {
                        Pair<String, String> nameInfo = DbQueries.findNameInfo(address);
                        // A null lookup leaves the member's names as they were.
                        if (nameInfo != null) {
                            String firstName = nameInfo.first;
                            String lastName = nameInfo.second;
                            groupMember.setFirstName(firstName);
                            groupMember.setLastName(lastName);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The returned record holds the server group id as primary name, the local thread id in its
     * timestamp field and the group name as secondary name; if creation fails it is returned
     * empty, and if adding members fails only the primary name is set.
     */
    public static DataRecord createGroup(String groupName, List<ContactAddress> membersToAdd) {
        DataRecord assertionRecord = new DataRecord();
        // The product name from the applet config is sent along with the group name.
        GroupCreateRequest request = new GroupCreateRequest(groupName, CoreApplication.getCoreInstance().getAppletConfig().getProductName());
        Message response = request.execute();
        EventBus.getInstance().post(response);
        if (!MessageUtils.isError(response)) {
            GroupCreateRequest.GroupInfoResult groupInfo = (GroupCreateRequest.GroupInfoResult) response.obj;
            Assertions.check(groupInfo != null, "create group response should not be null");
            String groupId = groupInfo.getGroupId();
            assertionRecord.setPrimaryName(groupId);
            AddGroupMembersRequest addMembersRequest = new AddGroupMembersRequest(groupId, membersToAdd);
            response = addMembersRequest.execute();
            EventBus.getInstance().post(response);
            if (!MessageUtils.isError(response)) {
                AddGroupMembersRequest.AddMembersResult addMembersResult = (AddGroupMembersRequest.AddMembersResult) response.obj;
                Assertions.check(addMembersResult != null, "add group member response should not be null");
                if (addMembersResult.getHasRejections()) {
                    // Rejected members only trigger a toast on the main thread; the group is still
                    // created and stored locally.
                    CoreApplication.getCoreInstance().getMainThreadHandler().post(new CenteredToastRunnable());
                }
                ConversationDatabase db = null;
                try {
                    db = ConversationDatabase.getInstance().open();
                    // The first element of the returned pair is the thread id, which is then used
                    // for the member fetch and the message lookup.
                    long threadId = db.getOrCreateThread(groupId, groupName).first.longValue();
                    assertionRecord.setTimestamp(threadId);
                    // The known thread id is passed, so no address lookup is needed when the
                    // members are stored.
                    fetchGroupMembers(groupId, threadId);
                    db.getOrInsertMessage(threadId, groupId);
                    assertionRecord.setSecondaryName(groupName);
                    List<InboxManager.ThreadKey> keys = new ArrayList<InboxManager.ThreadKey>();
                    keys.add(new InboxManager.ThreadKey(threadId, true));
                    InboxManager.getInstance().notifyConversationsUpdated(keys, false);
                } finally {
                    IoUtils.DbUtils.close(db);
                }
            }
        }
        return assertionRecord;
    }

    public static void notifyGroupChanged(String groupId) {
        notifyGroupsChanged(new String[]{groupId});
    }

    /**
     * Notify that one or more groups have been changed.
     *
     * @param groupIds the array of group id's that were changed.
     */
    public static void notifyGroupsChanged(String[] groupIds) {
        for (String id : groupIds) {
            Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(id), "Group id should not be null when notifying that it changed!");
        }
        Message message = Message.obtain();
        // Listeners recognise group changes by code 1101; obj is the id array itself.
        message.what = 1101;
        message.obj = groupIds;
        EventBus.getInstance().post(message);
    }

    public static void addGroupMembers(String groupId, long receiptId, List<ContactAddress> contactsToAdd) {
        AddGroupMembersRequest request = new AddGroupMembersRequest(groupId, contactsToAdd);
        Message response = request.execute();
        // Unlike the other operations, this response is not posted on the EventBus.
        if (!MessageUtils.isError(response)) {
            AddGroupMembersRequest.AddMembersResult addMembersResult = (AddGroupMembersRequest.AddMembersResult) response.obj;
            Assertions.check(addMembersResult != null, "add group member response should not be null");
            if (addMembersResult.getHasRejections()) {
                CoreApplication.getCoreInstance().getMainThreadHandler().post(new AddMembersFailedToast());
            }
            // The receipt id is used as the thread id for storing members; a negative value makes
            // storeGroupMembers look it up.
            fetchGroupMembers(groupId, receiptId);
            notifyGroupChanged(groupId);
        }
    }

    public static void refreshGroups() {
        // The caller does not wait; the work runs on a newly started thread.
        new Thread(new LockReleaser()).start();
    }

    public static void refreshGroupMembers(String groupId) {
        // Runs on its own new thread, so the call returns at once.
        new Thread(new DeleteKeyTask(groupId)).start();
    }
}
