package unnamed;

/**
 * Holder of the task type that AsyncOperations.execute runs in one transaction.
 */
public final class DatabaseTaskRunner {
    public interface Callable extends java.util.concurrent.Callable<Object> {
        @Override
        Object call();
    }

    private DatabaseTaskRunner() {
    }
}
