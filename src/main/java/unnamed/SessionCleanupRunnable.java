package unnamed;

class SessionCleanupRunnable implements Runnable {
    final UnaddressableAccountManager owner;

    SessionCleanupRunnable(final UnaddressableAccountManager owner) {
        this.owner = owner;
    }

    /**
     * Only asks the location tracker for a fresh location (on the main thread); the owner is held but not used here.
     */
    @Override
    public void run() {
        LocationTracker.getInstance().requestLocation();
    }
}
