/*
 * Loads iTunes song search results for one search term taken from the loader's bundle. A load runs
 * searchItunes on a background thread, which builds the request, runs it, records a success
 * analytics event with the start time and returns the song list. A failed request, or the
 * forced-crash tools setting, goes to handleSearchError, which notifies the optional failure
 * listener, records a failure event, logs and leaves the result null. The loading flag is raised
 * in forceLoad and searchItunes, and cleared when deliverResult passes through finishDelivery.
 */
package unnamed;

import android.support.v4.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.galvidex.mango.store.preferences.MangoSettings;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Level;

public class ITunesSearchLoader extends AsyncTaskLoader<List<Song>> {

    private String searchTerm;
    private boolean loading;
    private SearchFailureListener listener;
    private long startTime;

    public ITunesSearchLoader(Context context, Bundle bundle) {
        super(context);
        // The term is null if the bundle lacks this key, and it is handed to the request
        // unchanged.
        searchTerm = bundle.getString("extra_itunes_search_term");
    }

    /**
     * Deliver the results to the registered listener.
     *
     * @param items List of items to be delivered.
     */
    @Override
    public void deliverResult(List<Song> items) {
        finishDelivery(items);
    }

    /**
     * Search iTunes on a background thread
     *
     * @return items found
     */
    @Override
    public List<Song> loadInBackground() {
        try {
            return searchItunes();
        } catch (ReflectiveOperationException e) {
            // The request looks the application class up by name, and that class is always there.
            throw new IllegalStateException(e);
        }
    }

    public List<Song> searchItunes()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        loading = true;
        List<Song> items = null;

        ITunesSearchRequest itunesRequest = new ITunesSearchRequest(searchTerm);
        String url = itunesRequest.getSearchQuery();
        boolean forceCrash = MangoSettings.ToolsSettings.getItunesForceCrash();

        // Kept in a field so that handleSearchError reports the same start time for a failed
        // search.
        startTime = System.currentTimeMillis();

        try {

            // The tools setting simulates a failure through the normal error path, so the
            // listener, the failure event and the null result are all exercised.
            if (forceCrash) {
                throw new ImageException("Forced iTunes search exception");
            }

            items = requestItunes(itunesRequest);

            MiscHelpers.AnalyticsTracker.trackEvent("itunes song search", true, url, null, startTime);

        } catch (ImageException e) {
            handleSearchError(e, url);
        }

        if (items != null) {
            AppLogger.getLogger().info("ITunesSearchLoader: Loader finished work. New results size: " + items.size());
        }

        return items;
    }

    private static List<Song> requestItunes(ITunesSearchRequest task) throws ImageException {

        Message response = task.execute();
        // An error message and a missing payload both become an ImageException, which searchItunes
        // turns into a null result.
        if (MessageUtils.isErrorMessage(response) || response.obj == null) {
            throw new ImageException("ITunes request failed!");
        }

        List<Song> list = ((ITunesSearchRequest.SearchResult) response.obj).getSongs();

        return list;
    }

    /**
     * @param items List of items found
     */
    public void finishDelivery(List<Song> items) {
        loading = false;
        // The flag is cleared before super.deliverResult, so it is already false when the
        // registered listener receives the items.
        super.deliverResult(items);
    }

    /**
     * Begin an asynchronous load.
     */
    @Override
    public void forceLoad() {
        loading = true;
        super.forceLoad();
    }

    /**
     * Let listener know of the error.
     */
    private void handleSearchError(Exception e, String url) {

        // The listener is optional; without one, failures are still tracked and logged.
        if (listener != null) {
            listener.onFailure();
        }

        MiscHelpers.AnalyticsTracker.trackEvent("itunes song search", false, url, e.getMessage(), startTime);

        AppLogger.getLogger().log(Level.SEVERE, e);
    }

    public void setListener(SearchFailureListener listener) {
        this.listener = listener;
    }

    public interface SearchFailureListener {
        void onFailure();
    }

}
