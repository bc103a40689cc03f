package unnamed;

/**
 * A runnable unit of background work; subclasses write either run or execute.
 */
abstract class Job implements Runnable {
    @Override
    public void run() {
        execute();
    }

    public void execute() {
        run();
    }
}
