/*
 * Inserts each contact of a list through MangoContactStore.insertContact as one work unit for
 * runOperation, and reports true only if no insert returned -1.
 */
package unnamed;

import java.util.List;

final class AddContactsCallback implements AsyncOperations.WorkUnit {

	final List contacts;
	final MangoContactStore store;

	AddContactsCallback(List contacts, MangoContactStore store) {
		this.contacts = contacts;
		this.store = store;
	}

	@Override
	public Object call() {
		return execute();
	}

	public Boolean execute() {
		boolean success = true;
		for (MangoContact contact : (List<MangoContact>) contacts) {
			// A failed insert does not stop the loop, so later contacts are still written.
			if (-1 == store.insertContact(
					contact.getAccountId(),
					contact.getUsername(),
					contact.getFirstName(),
					contact.getLastName(),
					contact.getPhotoUrl())) {
				success = false;
			}
		}

		return success;
	}

}
