/*
 * Writes one contact_name row per ContactName, in list order, passing id, contact id, names,
 * version and state. An empty list writes nothing, and the result is always true.
 */
package unnamed;

import java.util.List;

/**
 * Inserts one contact_name row per contact, with each contact's own state.
 */
final class InsertContactsTask implements AsyncOperations.WorkUnit {
    final List<ContactName> items;
    final ContactDatabase database;

    InsertContactsTask(List<ContactName> items, ContactDatabase database) {
        this.items = items;
        this.database = database;
    }

    @Override
    public Object call() {
        for (ContactName c : items) {
            database.insertContactName(c.getId(), c.getContactId(), c.getFirstName(), c.getLastName(),
                    c.getVersion(), c.getState());
        }
        return true;
    }
}
