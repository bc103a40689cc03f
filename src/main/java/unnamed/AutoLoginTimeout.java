package unnamed;

/**
 * Fires when the wait for other apps' credential responses is over: the auto login goes on with
 * whatever credentials have arrived (finish runs at most once, see AutoLoginManager).
 */
class AutoLoginTimeout implements Runnable {
    private final AutoLoginManager manager;

    AutoLoginTimeout(AutoLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.onResultsGathered();
    }
}
