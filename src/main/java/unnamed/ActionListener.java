/*
 * Declares start, cancel, stop and reset callbacks, with start and cancel variants that take a
 * session event or a payload.
 */
package unnamed;

interface ActionListener {

    void start();

    void startWith(SessionEvent sessionEvent);

    void startWithPayload(ExecutorFactory executorFactory,
                          String payload);

    void cancel();

    void cancelWith(SessionEvent sessionEvent);

    void stop();

    void reset();
}
