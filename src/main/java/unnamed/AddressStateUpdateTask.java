/*
 * Background work unit that writes one state value to the stored record of every address in a
 * list, through ContactDatabase.
 */
package unnamed;

import java.util.List;

final class AddressStateUpdateTask implements AsyncOperations.WorkUnit {
    final List items;
    final ContactDatabase store;
    final int state;

    AddressStateUpdateTask(List items, ContactDatabase store, int state) {
        this.items = items;
        this.store = store;
        this.state = state;
    }

    @Override
    public Object call() {
        return this.execute();
    }

    public Boolean execute() {
        for (PhoneBookAddress address : (List<PhoneBookAddress>) this.items) {
            this.store.updateContactAddressState(address.getId(), this.state);
        }

        // Returns true unconditionally, even for an empty list; the results of the update calls
        // are not checked.
        return true;
    }
}
