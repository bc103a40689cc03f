package unnamed;

/**
 * Told by TimeoutHandler when its timeout message arrives.
 */
interface TimeoutListener {
    void onTimeout();
}
