package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the groups of a groups result as threads, inside the caller's transaction. Each group's
 * id and thread id go into groupsWithMembers, so that its members can be fetched; the thread ids
 * are returned.
 */
final class IdResolver implements AsyncOperations.WorkUnit {
    private final GroupsRequest.GroupsResult results;
    private final ConversationDatabase database;
    private final List<Pair<String, Long>> groupsWithMembers;

    IdResolver(GroupsRequest.GroupsResult results, ConversationDatabase database, List<Pair<String, Long>> groupsWithMembers) {
        this.results = results;
        this.database = database;
        this.groupsWithMembers = groupsWithMembers;
    }

    @Override
    public Object call() {
        List<Long> threadIds = new ArrayList<Long>();
        for (ThreadInfo group : results.getGroups()) {
            long threadId = database.getOrCreateThread(group.getId(), group.getCaption()).first;
            database.updateThreadInfo(group);
            threadIds.add(threadId);
            groupsWithMembers.add(new Pair<String, Long>(group.getId(), threadId));
        }
        return threadIds;
    }
}
