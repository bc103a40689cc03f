package unnamed;

/**
 * Something shown and hidden as an on/off state changes.
 */
abstract class ToggleHost {

    /** Whether it is shown now. */
    boolean currentState;

    abstract void show(boolean animate);

    /** Shows it with its flag (highlighted). */
    abstract void showFlagged(boolean animate);

    abstract void hide(boolean animate);

    /** Shows or hides it when {@code state} differs from {@code current}. */
    void applyState(boolean state, boolean current) {
        if (state != current) {
            if (state) {
                show(true);
            } else {
                hide(true);
            }
            currentState = state;
        }
    }
}
