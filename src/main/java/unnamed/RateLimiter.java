package unnamed;

/**
 * Grants or refuses one more call.
 */
public interface RateLimiter {
    boolean tryAcquire();
}
