/*
 * Writes each PhoneBookAddress in the list to a ContactDatabase as a DatabaseTaskRunner.Callable;
 * call() delegates to writeAll, which issues one updateContactAddress per entry.
 */
package unnamed;

import java.util.List;

final class BulkWriteTask implements DatabaseTaskRunner.Callable {

	final List<PhoneBookAddress> items;
	final ContactDatabase writer;
	final boolean forceState;
	
    BulkWriteTask(List<PhoneBookAddress> items, ContactDatabase writer, boolean forceState) {
        this.items = items;
        this.writer = writer;
        this.forceState = forceState;
    }

    @Override
    public Object call() {
    	return writeAll();
    }
    
    public Boolean writeAll() {
		for (PhoneBookAddress contactAddress : items) {
			// Every field is copied from the entry, except that when forceState is set the stored
			// state is 3 for all entries instead of each entry's own getState().
			writer.updateContactAddress(contactAddress.getId(),
					contactAddress.getContactId(), contactAddress.getRawAddress(),
					contactAddress.getAddressE164(),
					contactAddress.getOldAddressE164(),
					contactAddress.getLabelType(),
					contactAddress.getLabelName(),
					contactAddress.getNetworkStatus(),
					contactAddress.getVersion(),
					forceState ? 3
							: contactAddress.getState());

		}	

		// Returns true whatever the updates did; an empty list writes nothing and still returns
		// true.
		return true;
    }
}
