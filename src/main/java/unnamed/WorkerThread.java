/*
 * Computes a LazyValue's result on a named thread and publishes it under the owner's lock.
 */
package unnamed;

class WorkerThread extends Thread {
    final LazyValue owner;

    WorkerThread(LazyValue owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void run() {
        // While the lock is held, value is set before ready, and notifyAll wakes every thread
        // waiting on the lock. Calling notifyAll outside the monitor would throw
        // IllegalMonitorStateException.
        synchronized (owner.lock) {
            owner.value = owner.compute();
            owner.ready = true;
            owner.lock.notifyAll();
        }
    }
}
