/*
 * Writes one contact_address row per PhoneBookAddress, in list order, passing each field to
 * insertContactAddress. An empty list writes nothing.
 */
package unnamed;

import java.util.List;

/**
 * Inserts every address of the list as a new contact_address row. Always returns true.
 */
final class InsertAllTask implements AsyncOperations.WorkUnit {
    final List<PhoneBookAddress> items;
    final ContactDatabase database;

    InsertAllTask(List<PhoneBookAddress> items, ContactDatabase database) {
        this.items = items;
        this.database = database;
    }

    @Override
    public Object call() {
        for (PhoneBookAddress a : items) {
            // Ids and versions come from the items as given; what happens with duplicate ids
            // depends on insertContactAddress.
            database.insertContactAddress(a.getId(), a.getContactId(), a.getRawAddress(), a.getAddressE164(),
                    a.getOldAddressE164(), a.getLabelType(), a.getLabelName(), a.getNetworkStatus(),
                    a.getVersion(), a.getState(), a.getAddressType());
        }
        return true;
    }
}
