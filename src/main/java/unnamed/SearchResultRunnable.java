/*
 * Handles a finished search reply once it has been posted to the main thread. For event 11603
 * without a server error, it starts a SearchCursorTask over the returned users, and other codes do
 * nothing. On a server error it reports NO_INTERNET_ACCESS when offline and OTHER_ERROR otherwise.
 */
package unnamed;

import android.os.Message;

import java.util.List;

class SearchResultRunnable implements Runnable {
	final Message message;
	final ContactSearchController owner;

	SearchResultRunnable(ContactSearchController inOwner, Message msg) {
		owner = inOwner;
		message = msg;
	}

	@Override
	public void run() {
		final boolean error = MessageUtils.hasServerError(message);
		final boolean hasNetwork = IoUtils.AudioFeature.isNetworkConnected();
		if (!error) {
			switch (message.what) {
			case 11603:
				new SearchCursorTask(SearchResultRunnable.this)
						.execute(new List[]{((UserSearchRequest.UserSearchResponse) message.obj).getUsers()});
				break;
			}
		} else {
			owner.listener.onStatusChanged(hasNetwork
					? ContactSearchController.SearchResultCode.OTHER_ERROR
					: ContactSearchController.SearchResultCode.NO_INTERNET_ACCESS);
		}
	}
}
