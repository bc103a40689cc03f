package unnamed;

/**
 * A value computed once on its own WorkerThread; ready turns true, under lock, once value is set.
 */
abstract class LazyValue<T> {
    final Object lock = new Object();
    boolean ready;
    T value;

    LazyValue(String name) {
        new WorkerThread(this, name).start();
    }

    abstract T compute();
}
