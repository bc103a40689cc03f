/*
 * Builds search result rows through ContactCursorTask, then stores the cursor on the controller
 * reached through the runnable. It reports SUCCESS only when a listener is set.
 */
package unnamed;

import android.database.MatrixCursor;

class SearchCursorTask extends ContactCursorTask {
	final SearchResultRunnable owner;

	SearchCursorTask(SearchResultRunnable ownerInListener) {
		owner = ownerInListener;
	}

	@Override
	protected void onPostExecute(MatrixCursor result) {
		onCursorLoaded(result);
	}

	protected void onCursorLoaded(MatrixCursor cursor) {
		owner.owner.cursor = cursor;
		if (owner.owner.listener != null) {
			owner.owner.listener.onStatusChanged(ContactSearchController.SearchResultCode.SUCCESS);
		}
	}
}
