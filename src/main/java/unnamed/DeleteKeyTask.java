package unnamed;

final class DeleteKeyTask implements Runnable {
    final String groupId;

    DeleteKeyTask(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void run() {
        // Holds GroupsHelper.lock across both the fetch and the change notice for this group.
        synchronized (GroupsHelper.lock) {
            GroupsHelper.fetchGroupMembers(this.groupId, -1L);
            GroupsHelper.notifyGroupsChanged(new String[]{this.groupId});
        }
    }
}
