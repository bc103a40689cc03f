/*
 * Sets the address state to 1 for each E.164 number in the list, run as a
 * DatabaseTaskRunner.Callable.
 */
package unnamed;

import java.util.List;

final class StringMatchTask implements DatabaseTaskRunner.Callable {

	final List<String> e164Numbers;
	final ContactDatabase contactDatabase;
	
	StringMatchTask(List<String> e164Numbers, ContactDatabase contactDatabase) {
			this.e164Numbers = e164Numbers;
			this.contactDatabase = contactDatabase;
	}
		
	@Override
	public Object call() {
		return updateAll();
	}

	public Boolean updateAll() {
		boolean update = true;
		for(String number : e164Numbers) {
			// A failed update doesn't stop the loop; the result is false if any update failed and
			// true for an empty list.
			if (!contactDatabase.updateAddressStateByE164(number, 1)) {
				update = false;
			}
		}
		return update;
	}
}
