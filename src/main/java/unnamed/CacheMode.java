/*
 * Enumerates three modes for how a request uses cached responses.
 */
package unnamed;

enum CacheMode {

    USE_CACHE,

    SKIP_CACHE_LOOKUP,

    IGNORE_CACHE_EXPIRATION
}
