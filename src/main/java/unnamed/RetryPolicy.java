package unnamed;

/**
 * How the trace manager retries sending what it collected; handed to TraceManagerBase.
 */
public interface RetryPolicy {
}
