/*
 * Marks contacts as sent: for each pending result that is a ContactFieldValue with code 2, it sets
 * state 1 on the row whose account id equals the result's name.
 */
package unnamed;

import java.util.List;

final class MarkPendingSentCallback implements AsyncOperations.WorkUnit {

	final List pendingItems;
	final MangoContactStore store;

	MarkPendingSentCallback(List pendingItems, MangoContactStore store) {
		this.pendingItems = pendingItems;
		this.store = store;
	}

	@Override
	public Object call() {
		return execute();
	}

	public Boolean execute() {
		for (StatusResult statusResult : (List<StatusResult>) pendingItems) {
			if (statusResult instanceof ContactFieldValue
					&& statusResult.getCode() == 2) {

				// A false result from updateState is ignored, so execute returns true whatever
				// happens.
				store.updateState(statusResult.getName(), 1);
			}
		}

		return true;
	}

}
