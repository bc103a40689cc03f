/*
 * Forwards state changes to its owner, passing the new state together with the owner's
 * currentState as read at call time.
 */
package unnamed;

class ToggleListener implements StateListener {
    final ToggleHost owner;

    ToggleListener(ToggleHost owner) {
        this.owner = owner;
    }

    public void onStateChanged(boolean state) {
        owner.applyState(state, owner.currentState);
    }
}
