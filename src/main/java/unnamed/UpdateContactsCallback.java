/*
 * Updates each listed contact's username, names, photo URL and state by account id as one work
 * unit, and reports true only if every update changed a row.
 */
package unnamed;

import java.util.List;

final class UpdateContactsCallback implements AsyncOperations.WorkUnit {

	final List contacts;
	final MangoContactStore store;

	UpdateContactsCallback(List contacts, MangoContactStore store) {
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
			// updateContact returns false when no row has the account id; the loop still goes on
			// to the remaining contacts.
			if (!store.updateContact(
					contact.getAccountId(),
					contact.getUsername(),
					contact.getFirstName(),
					contact.getLastName(),
					contact.getPhotoUrl(),
					contact.getState())) {
				success = false;
			}
		}

		return success;
	}

}
