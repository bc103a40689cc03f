package unnamed;

/**
 * Notifies the manager that the user has become idle.
 */
class UserInteractionIdleRunnable implements Runnable {

    final UserInteractionManager manager;

    UserInteractionIdleRunnable(UserInteractionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Runs when the idle timer fires and moves the manager to IDLE.
        manager.resumeFromIdle();
    }
}
