/*
 * Deletes each listed contact by username as one work unit, and reports false if any delete
 * removed no row.
 */
package unnamed;

import java.util.List;

final class DeleteContactsCallback implements AsyncOperations.WorkUnit {

	final List contacts;
	final MangoContactStore store;

	DeleteContactsCallback(List contacts, MangoContactStore store) {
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
			// Every contact is attempted even after a failure.
			if (!store.deleteByUsername(contact.getUsername())) {
				success = false;
			}
		}

		return success;
	}

}
