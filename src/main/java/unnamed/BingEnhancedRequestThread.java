/*
 * Refreshes the stored search results for a set of image categories on a background thread, then
 * tells the caller through RequestCallback. Each category's stored search index in
 * MangoSettings.BingSettings picks the next term from its list of names; GIF goes through
 * requestCustomProvider and every other category through a Bing request made with SearchService.
 * Results are only persisted, the indexes only advanced and thumbnails only replaced when at least
 * one category returned results and none threw. The static index helpers are public, so other code
 * reads the same stored index that run() advances.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.mango.store.preferences.MangoSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * onComplete is called once at the end of run() whether or not anything was stored, unless an
 * unchecked exception escapes first.
 */
public class BingEnhancedRequestThread extends Thread {

    public interface RequestCallback {
        void onComplete();
    }

    private SearchService context;

    private BingCategories.BingCategory[] categories;

    private RequestCallback callback;

    public BingEnhancedRequestThread(SearchService context, BingCategories.BingCategory[] categories, RequestCallback callback) {
        this.context = context;
        this.categories = categories;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<CategoryResults> listResults = new ArrayList<>();
        boolean failed = false;

        // The term comes from the next index, but that index is not saved here; it is saved only
        // in advanceCategoryIndex after a successful run, so a failed run retries the same terms
        // next time.
        for (BingCategories.BingCategory category : categories) {
            // get query from next index
            String query = getSearchTerm(category);

            if (isCustomProvider(category)) {
                try {
                    CategoryResults results = requestCustomProvider(category, query);
                    if (results != null)
                        listResults.add(results);

                } catch (ImageException e) {
                    failed = true;
                    AppLogger.getLogger().logException(Level.WARNING, e);
                }
            } else {
                SearchRequest request = ImageSearchLoader.buildBingQuery(context, query, 25, 0, true);
                String raw = null;
                long start = System.currentTimeMillis();
                try {
                    // A failure in execute or parseResults lands in the catch below, which records
                    // a failed event with whatever raw text was already read, possibly null.
                    raw = context.execute(request);
                    Pair<List<ImageSearchResult>, String> response = new Pair<>(context.parseResults(raw), raw);

                    MiscHelpers.AnalyticsTracker.trackEvent(ImageSearchLoader.SearchNetwork.BING.getTrackThirdPartyServiceName(),
                            true, raw, null, start);

                    List<ImageSearchResult> results = response.first;
                    // A null or empty result list is skipped silently and does not set failed, so
                    // a category with no hits keeps its old index.
                    if (results != null && results.size() > 0) {
                        listResults.add(new CategoryResults(category, query, results));
                    }
                } catch (AppException e) {
                    failed = true;
                    MiscHelpers.AnalyticsTracker.trackEvent(ImageSearchLoader.SearchNetwork.BING.getTrackThirdPartyServiceName(),
                            false, raw, null, start);
                    AppLogger.getLogger().logException(Level.WARNING, e);
                }
            }
        }

        // One failed category discards the results of every category in this run, including those
        // that succeeded, and leaves all indexes and stored data unchanged.
        if (listResults.size() > 0 && !failed) {
            List<String> mediaUrls = new ArrayList<>();
            // store the results in settings
            for (CategoryResults catResults : listResults) {

                AppLogger.getLogger().info("BingEnhancedRequestThread: category:  " + catResults.getCategory() + "  successfully updated! increment index...");

                // Only categories that produced results are advanced, so a category with no hits
                // is queried with the same term again next time.
                advanceCategoryIndex(catResults.getCategory());

                for (int i = 0; i < catResults.getResults().size(); i++) {
                    // category page thumbs use the thumb urls
                    mediaUrls.add(catResults.getResults().get(i).getThumbMediaUrl());
                }
            }

            // The whole stored result set is replaced, so categories with no results this run are
            // dropped from storage. The timestamp records when this refresh happened.
            MangoSettings.BingSettings.setResults(CategoryResults.toJsonArray(listResults).toString());
            MangoSettings.BingSettings.setSince(System.currentTimeMillis());

            // Starts thumb download procedure
            downloadThumbs(mediaUrls);
        }

        callback.onComplete();
    }

    private static CategoryResults requestCustomProvider(BingCategories.BingCategory category, String query) throws GiphyException {
        // The check only applies when DebugFlags.enabled is true, so in other builds a non-custom
        // category reaches the default branch instead.
        Assertions.check(DebugFlags.enabled && isCustomProvider(category), "cannot make custom provider request for: " + category);

        // For now, BingCategories.BingCategory.GIF
        switch (category) {
            case GIF:
                long start = System.currentTimeMillis();
                Pair<List<ImageSearchResult>, String> giphyResponse = ImageSearchLoader.searchGiphy(query, 0, 25);
                List<ImageSearchResult> imageSearchResults = giphyResponse.first;
                String raw = giphyResponse.second;
                MiscHelpers.AnalyticsTracker.trackEvent(ImageSearchLoader.SearchNetwork.GIPHY.getTrackThirdPartyServiceName(),
                        true, raw, null, start);

                if (imageSearchResults != null) {
                    return new CategoryResults(category, query, imageSearchResults);
                }
                // When searchGiphy gives null results, the method falls through to return null and
                // run() adds nothing, without marking the run as failed.
                break;
            default:
                Checks.require(false, "invalid category: " + category);
                break;
        }

        return null;
    }

    private static boolean isCustomProvider(BingCategories.BingCategory category) {
        return BingCategories.BingCategory.GIF == category;
    }

    private static void downloadThumbs(List<String> mediaUrls) {
        AppLogger.getLogger().info("BingEnhancedRequestThread: deleting all previous thumbs");
        // Old thumbnails are deleted before any download starts, so a download that fails leaves
        // that thumbnail missing rather than stale.
        MiscHelpers.TempFileHelper.deleteTempFile("cat_thumb");

        AppLogger.getLogger().info("BingEnhancedRequestThread: downloading thumbs for categories! Count: " + mediaUrls.size());
        for (int i = 0; i < mediaUrls.size(); i++) {
            String mediaUrl = mediaUrls.get(i);
            if (!TextUtils.isEmpty(mediaUrl)) {
                String filePath = MiscHelpers.ImageKeyHelper.getThumbnailFilePath(mediaUrl, true);
                // URLs with no usable file path are skipped without a log line, so the logged
                // count can be larger than the number of download attempts.
                if (!TextUtils.isEmpty(filePath)) {

                    AppLogger.getLogger().info("BingEnhancedRequestThread:  starting download of thumb " + (i + 1) + "/" + mediaUrls.size());
                    FileDownloadRequest req = new FileDownloadRequest(mediaUrl, filePath);
                    if (MessageUtils.hasError(req.execute())) {
                        AppLogger.getLogger().log(Level.WARNING, "Download for enhanced preview thumb didn't work: " + mediaUrl);
                    } else {
                        AppLogger.getLogger().info("BingEnhancedRequestThread: downloaded thumb: " + mediaUrl + ", in: " + filePath);
                    }
                }

            }
        }
    }

    /**
     * Returns the name at the stored index, which is the term last used successfully. It does not
     * return the next one. An index outside the list, such as 4 for three names or a negative
     * value, falls back to the first name.
     */
    public static String getCategoryName(BingCategories.BingCategory category) {
        int currentIndex = MangoSettings.BingSettings.getCategorySearchIndex(category);
        List<String> categoryNames = category.getCategoryNames();
        if (currentIndex >= categoryNames.size() || currentIndex < 0) {
            currentIndex = 0;
        }

        return category.getCategoryNames().get(currentIndex);
    }

    private static String getSearchTerm(BingCategories.BingCategory category) {
        int nextIndex = getNextIndex(category);
        return category.getCategoryNames().get(nextIndex);
    }

    /**
     * Wraps the stored index around the name list. With three names, 0 gives 1, 1 gives 2, and 2
     * gives 0. Any stored value at or past the last position, such as 7, also gives 0.
     */
    private static int getNextIndex(BingCategories.BingCategory category) {
        int currentIndex = MangoSettings.BingSettings.getCategorySearchIndex(category);
        if (currentIndex < category.getCategoryNames().size() - 1)
            currentIndex++;
        else
            currentIndex = 0;

        return currentIndex;
    }

    /**
     * Persists the same value getSearchTerm used during the run, so the next refresh moves one
     * term further along the list.
     */
    public static void advanceCategoryIndex(BingCategories.BingCategory category) {
        int nextIndex = getNextIndex(category);

        MangoSettings.BingSettings.setCategorySearchIndex(category, nextIndex);
        AppLogger.getLogger().info("BingEnhancedRequestThread: updating category search terms for " + "category: " + category + ", to: " + nextIndex);
    }
}
