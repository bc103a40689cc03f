/*
 * Background work unit that sets the same state value on every contact name in a list through
 * ContactDatabase, one update call per item.
 */
package unnamed;

import java.util.List;

final class ItemUpdateTask implements AsyncOperations.WorkUnit {
    final List items;
    final ContactDatabase store;
    final int state;

    ItemUpdateTask(List items, ContactDatabase store, int state) {
        this.items = items;
        this.store = store;
        this.state = state;
    }

    @Override
    public Object call() {
        return this.execute();
    }

    public Boolean execute() {
        for (ContactName contactName : (List<ContactName>) this.items) {
            this.store.updateContactNameState(contactName.getId(), this.state);
        }

        // The result is always true; an empty list does nothing.
        return true;
    }
}
