package unnamed;

/**
 * Syncs the groups while holding GroupsHelper.lock, as DeleteKeyTask does for one group.
 */
final class LockReleaser implements Runnable {
    @Override
    public void run() {
        synchronized (GroupsHelper.lock) {
            GroupsHelper.getGroups();
        }
    }
}
