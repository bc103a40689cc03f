package unnamed;

final class DeleteKeyTask implements Runnable {
    final String key;

    DeleteKeyTask(String key) {
        this.key = key;
    }

    @Override
    public void run() {
        // Holds GroupsHelper.lock across both the fetch and the change notice for this key.
        synchronized (GroupsHelper.lock) {
            GroupsHelper.fetchGroupMembers(this.key, -1L);
            GroupsHelper.notifyGroupsChanged(new String[]{this.key});
        }
    }
}
