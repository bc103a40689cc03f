package unnamed;

/**
 * Syncs the groups while holding GroupsHelper.lock, as GroupMembersRefreshTask does for one group.
 */
final class GroupsRefreshTask implements Runnable {
    @Override
    public void run() {
        synchronized (GroupsHelper.lock) {
            GroupsHelper.getGroups();
        }
    }
}
