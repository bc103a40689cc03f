/*
 * When run, shuts down the executor of the TaskRunner it holds.
 */
package unnamed;

class ShutdownRunnable implements Runnable {
  final TaskRunner owner;

  ShutdownRunnable(TaskRunner owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.executor.shutdown();
  }
}
