/*
 * Background work unit that processes a batch of group-member responses. Each successful result is
 * stored through GroupsHelper. When storing reports a change, the result's since value and its
 * members are appended to the caller-supplied lists. The method returns false if any response
 * carried an error, but it still processes all the others.
 */
package unnamed;

import android.os.Message;

import java.util.List;

final class GroupMemberFetchTask implements AsyncOperations.WorkUnit {
        final List messages;
        final Message message;
        final List groupIds;
        final List memberIds;

        GroupMemberFetchTask(List messages, Message message, List groupIds, List memberIds) {
            this.messages = messages;
            this.message = message;
            this.groupIds = groupIds;
            this.memberIds = memberIds;
        }

        @Override
        public Object call() {
            return this.processResponses();
        }

        public Boolean processResponses() {
            boolean success = true;

            // An error is logged and skipped rather than aborting the loop, so one failed request
            // does not discard the results of the other groups.
            for (Message response : (List<Message>) this.messages) {
                if (MessageUtils.hasError(response)) {
                    AppLogger.getLogger().info("GroupsHelper: ERROR in individual group members request!");
                    success = false;
                    continue;
                }
                GroupMembersRequest.GroupMembersResult result = (GroupMembersRequest.GroupMembersResult) response.obj;
                long since = result.getRequest().getSince();
                String groupId = result.getGroupId();
                boolean changed = GroupsHelper.storeGroupMembers(result.getMembers(), groupId, since);
                AppLogger.getLogger().info("GroupsHelper: individual group member response is sucessful. Changed: " + changed);
                if (changed) {
                    // Adds each since value at most once; contains autoboxes the long to Long,
                    // which matches the Long.valueOf form that is added.
                    if (!this.groupIds.contains(since)) {
                        this.groupIds.add(Long.valueOf(since));
                    }

                    this.memberIds.addAll(result.getMembers());
                }
            }

            return success;
        }
    }
