/*
 * Runs remote user searches for typed queries and keeps the latest result rows as a cursor, which
 * the suggestion filter pulls through provideRows. search starts a UserSearchRequest, and the
 * finished reply arrives in onRequestCompleted. That method posts a SearchResultRunnable to the
 * main-thread handler, which it gets by reflection from the application object. The runnable, and
 * the cursor task it starts, fill cursor and call listener. The constructor registers for event
 * 11603 with the EventBus, and unregister is the matching call that drops it.
 */
package unnamed;

import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galvidex.coreui.view.PTextView;
import com.pop.messenger.R;

public class ContactSearchController implements ContactSuggestionFilter.ExtraRowsProvider, RequestCallback {

	public ContactSearchController(ResultListener inListener) {
		listener = inListener;
		EventBus.getInstance().register(11603, this);
	}

	public void unregister() {
		EventBus.getInstance().unregister(this);
	}

	@Override
	public MatrixCursor provideRows() {
		return cursor;
	}

	public void reset() {
		// Cancels any stored task and clears lastQuery to "", so afterwards any non-empty query
		// counts as new.
		if (searchTask != null) {
			searchTask.cancel();
		}
		cursor = null;
		lastQuery = "";
	}

	public enum SearchResultCode {
		SUCCESS, NO_INTERNET_ACCESS, OTHER_ERROR
	}

	public interface ResultListener {
		void onStatusChanged(SearchResultCode code);
	}

	MatrixCursor cursor;
	private String lastQuery;
	ContactSearchController.ResultListener listener;
	private UserSearchRequest searchTask;

	@Override
	public void onRequestCompleted(AbstractRequest responseBase, final Message result) {
		final Class<?> clazz;
		final Object app;
		try {
			clazz = Class.forName("com.galvidex.mango.app.MangoApplication");
			app = clazz.getMethod("getInstance").invoke(null);
			final Handler h = (Handler) clazz.getMethod("getMainThreadHandler").invoke(app);
			h.post(new SearchResultRunnable(this, result));
		} catch (Throwable e) {
			// Reflection or posting failures are rethrown unchecked, without being wrapped.
			throw sneakyThrow(e);
		}
	}

	public void search(String query) {
		// A query equal to the previous one does nothing. Queries shorter than 3 characters clear
		// the results without a request: "ab" clears, while "abc" starts a search. lastQuery is
		// updated in either case.
		if (!TextUtils.equals(lastQuery, query)) {
			if (TextUtils.isEmpty(query) || query.length() < 3) {
				cursor = null; // clear search results
			} else {
				// The previous task is cancelled before it is replaced unless its status code is
				// -100.
				if (searchTask != null && searchTask.getStatusCode() != -100) {
					searchTask.cancel();
				}

				searchTask = new UserSearchRequest(query);
				searchTask.start();
			}
		}

		lastQuery = query;
	}

	public void showStatus(SearchResultCode code, View footerView) {
		footerView.setVisibility(View.VISIBLE);
		final View progressContainer = footerView.findViewById(R.id.footer_view_container);
		// SUCCESS hides the error container; any other code shows it, with the text chosen by
		// whether the code is NO_INTERNET_ACCESS.
		if (code == SearchResultCode.SUCCESS) {
			progressContainer.setVisibility(View.GONE);
		} else {
			progressContainer.setVisibility(View.VISIBLE);
			final int resid = code == SearchResultCode.NO_INTERNET_ACCESS
					? R.string.error_no_network_mango_contact_search
					: R.string.error_server_unreachable_mango_contact_search;
			((PTextView) footerView.findViewById(R.id.contact_search_error_text_view)).setText(resid);
		}
	}

	public void showSpinner(boolean show, View footerView) {
		final View progressBar = footerView.findViewById(R.id.annoying_orange);
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
