package unnamed;

/**
 * Told when an on/off state changes.
 */
interface StateListener {
    void onStateChanged(boolean state);
}
