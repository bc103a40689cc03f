/*
 * Abstraction for running a Runnable; threading and timing belong to each implementation.
 */
package unnamed;

interface TaskExecutor {
    void execute(Runnable task);
}
