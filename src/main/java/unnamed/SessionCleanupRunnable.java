package unnamed;

class SessionCleanupRunnable implements Runnable {
    final UnaddressableAccountManager owner;

    SessionCleanupRunnable(final UnaddressableAccountManager owner) {
        this.owner = owner;
    }

    /**
     * Only resets the location tracker; the owner is held but not used here.
     */
    @Override
    public void run() {
        LocationTracker.getInstance().reset();
    }
}
