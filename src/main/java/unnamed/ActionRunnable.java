/*
 * Adapts a BaseTask to Runnable, so that a thread or executor can call its perform method.
 */
package unnamed;

final class ActionRunnable implements Runnable {

    private BaseTask target;

    ActionRunnable(BaseTask action) {
        this.target = action;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        target.perform();
    }

}
