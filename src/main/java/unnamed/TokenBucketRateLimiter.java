/*
 * Limits call rates with a token bucket. Each tryAcquire spends one token and first refills tokens
 * in proportion to the time elapsed, all under a single lock.
 */
package unnamed;

class TokenBucketRateLimiter implements RateLimiter {

    private final int maxTokens;
    private double tokens;
    private final long refillIntervalMillis;
    // time of the last acquire attempt.
    private long lastRefillTime;
    private final Object lock = new Object();
    private final String name;

    public TokenBucketRateLimiter(String name) {
        // The defaults allow a burst of 60 calls, then refill one token per 2000 ms.
        this(60, 2000, name);
    }

    public TokenBucketRateLimiter(int maxTokens, long refillIntervalMillis, String name) {
        this.maxTokens = maxTokens;
        this.tokens = maxTokens;
        this.refillIntervalMillis = refillIntervalMillis;
        this.name = name;
    }
    @Override
    public boolean tryAcquire() {
        synchronized (lock) {
            long now = System.currentTimeMillis();
            if (tokens < maxTokens) {
                // refill tokens (fractions included) for the time elapsed since the last call.
                double newTokens = (double)(now - lastRefillTime) / (double)refillIntervalMillis;
                if (newTokens > 0) {
                    tokens = Math.min(maxTokens, tokens + newTokens);
                }
            }
            lastRefillTime = now;
            if (tokens >= 1) {
                tokens--;
                return true;
            }
            // A refused call spends nothing and is logged under the limiter's name.
            AppLogger.getLogger().warning("Excessive " + name + " detected; call ignored.");
            return false;
        }
    }
}
