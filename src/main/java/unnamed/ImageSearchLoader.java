/*
 * Loads image search results page by page from Bing or Giphy, chosen by a numeric code in the
 * bundle. Each background load first looks for saved category results that match the current
 * category and term. These are used only for the first page, and only when at least 20 are saved.
 * Otherwise the loader queries the network, using the current result count as offset, and tracks a
 * success event; on failure it notifies the listener, tracks a failure event and returns null.
 * resultCount and firstPage carry paging state across reloads, and the loading flag is set by
 * forceLoad and cleared in finishDelivery.
 */
package unnamed;

import android.support.v4.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * An <code>AsyncLoader</code> that searches images from external web image engines.
 */
public class ImageSearchLoader extends AsyncTaskLoader<List<ImageSearchResult>> {

    /**
     * Each network pairs its analytics service name with the integer code that is stored in the
     * bundle.
     */
    public enum SearchNetwork {
        BING("bing image search", 0),
        GIPHY("giphy search", 1);
        private String trackThirdPartyServiceName;
        private int code;

        SearchNetwork(String trackThirdPartyServiceName, int code) {
            this.trackThirdPartyServiceName = trackThirdPartyServiceName;
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public String getTrackThirdPartyServiceName() {
            return trackThirdPartyServiceName;
        }

        /**
         * Scans the values linearly; for example, code 1 maps to GIPHY. An unknown code fails the
         * Checks.require call, and if that call returns, BING is used.
         */
        public static SearchNetwork fromCode(int code) {
            for (SearchNetwork sn : SearchNetwork.values()) {
                if (code == sn.getCode())
                    return sn;
            }
            boolean debug = DebugFlags.enabled;
            Checks.require(false, "sn not found for code: " + code);
            return BING;
        }
    }

    private String searchTerm;
    private SearchNetwork network;
    private BingCategories.BingCategory category;
    /**
     * Number of results loaded so far. It is the offset of the next page, and zero means no page
     * has been loaded yet.
     */
    private int resultCount;
    private boolean firstPage;
    private boolean loading;
    private BingSearchService bingClient = (BingSearchServiceImpl) TaskFactory.create().createTask();
    private SearchErrorListener listener;
    private long searchStartTime;

    public ImageSearchLoader(Context context, Bundle bundle) {
        super(context);
        searchTerm = bundle.getString("extra_image_search_term");
        network = SearchNetwork.fromCode(bundle.getInt("extra_image_search_network_code"));
        // Without the category key, category stays null and the saved-results lookup in
        // loadResults is skipped.
        if (bundle.containsKey("extra_category_clicked_code"))
            category = BingCategories.BingCategory.fromCode(bundle.getInt("extra_category_clicked_code"));
    }

    /**
     * Deliver the results to the registered listener.
     *
     * @param items List of items to be delivered.
     */
    @Override
    public void deliverResult(List<ImageSearchResult> items) {
        finishDelivery(items);
    }

    @Override
    public List<ImageSearchResult> loadInBackground() {
        return loadResults();
    }

    public List<ImageSearchResult> loadResults() {
        loading = true;
        List<ImageSearchResult> results = null;
        String url = null;
        List<ImageSearchResult> cachedResults = null;
        // Saved results apply only to the first page of a category search; later pages always go
        // to the network.
        if (category != null && resultCount == 0) {
            List<CategoryResults> layers = MiscHelpers.LayerPictureHelper.getSavedLayers();
            if (layers != null && layers.size() > 0) {
                for (CategoryResults item : layers) {
                    if (item.getCategory() == category && item.getQuery().equals(searchTerm)) {
                        // Copying keeps the returned list separate from the saved one.
                        cachedResults = new ArrayList<>(item.getResults());
                        break;
                    }
                }
            }
        }

        // Fewer than 20 saved items, for example 12, fall through to a live search instead of
        // showing a short list.
        if (cachedResults != null && cachedResults.size() >= 20) {
            AppLogger.getLogger().info("ImageSearchLoader: loading precached items for category: " + category + ", item count: " + cachedResults.size());
            results = cachedResults;
        } else {
            try {
                searchStartTime = System.currentTimeMillis();
                switch (this.network) {
                    case BING:
                        Pair<List<ImageSearchResult>, String> resPair = searchBing();
                        results = resPair.first;
                        url = resPair.second;
                        break;
                    case GIPHY:
                        // Giphy pages are 50 items long and start at the current count, for
                        // example offset 50 for the second page.
                        Pair<List<ImageSearchResult>, String> giphyPair = searchGiphy(searchTerm, resultCount, 50);
                        results = giphyPair.first;
                        url = giphyPair.second;
                        break;
                    default:
                        boolean debug = DebugFlags.enabled;
                        Checks.require(false, "unhandled search network: " + this.network);
                        break;
                }
            } catch (AppException e) {
                // All three failure types report the same user message and return null without
                // changing resultCount, so the next load asks for the same page again.
                handleSearchError(e, null, getContext().getString(R.string.bing_giphy_search_error_message));
                return null;
            } catch (GiphyException e) {
                handleSearchError(e, null, getContext().getString(R.string.bing_giphy_search_error_message));
                return null;
            } catch (ImageException e) {
                handleSearchError(e, null, getContext().getString(R.string.bing_giphy_search_error_message));
                return null;
            }
            // Reached only after a live search that did not throw; loads from saved results record
            // no event.
            MiscHelpers.AnalyticsTracker.trackEvent(this.network.getTrackThirdPartyServiceName(), true, url, null, searchStartTime);
        }

        if (results != null) {
            // firstPage is computed before this page is counted. For example, with resultCount 0
            // and 50 results, firstPage becomes true and resultCount becomes 50, so the next load
            // skips 50. Saved results are counted the same way.
            firstPage = resultCount <= 0;
            resultCount += results.size();
            AppLogger.getLogger().info("ImageSearchLoader: Loader finished work. New results size: " + results.size());
        }

        return results;
    }

    /**
     * @param items List of items found or <code>null</code> if error occurred.
     */
    public void finishDelivery(List<ImageSearchResult> items) {
        loading = false;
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
     * Reloads data.
     */
    public void reload() {
        forceLoad();
    }

    /**
     * @return is loading in progress.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * @return is first results page loaded.
     */
    public boolean isFirstPage() {
        return firstPage;
    }

    /**
     * @return Bing search result.
     */
    private Pair<List<ImageSearchResult>, String> searchBing() throws AppException {
        // Bing pages are also 50 items long and skip resultCount items. Since trusted is false,
        // the market comes from the device locale.
        SearchRequest query = buildBingQuery(bingClient, searchTerm, 50, resultCount, false);
        AppLogger.getLogger().info("ImageSearchLoader: Loading results for term = " + searchTerm + ", adult option = " + query.getAdultOption());

        String url = bingClient.buildUrl(query);
        AppLogger.getLogger().info("ImageSearchLoader: Bing URL: " + url);

        // The forced crash is checked after the URL is built and logged, so the URL still appears
        // in the log when the test failure fires.
        if (MangoSettings.ToolsSettings.getBingForceCrash()) {
            throw new AppException("testing bing crash");
        }

        return new Pair<List<ImageSearchResult>, String>(bingClient.search(url), url);
    }

    /**
     * Let listener know of the error.
     */
    private void handleSearchError(Exception e, String url, String message) {

        if (listener != null) {
            listener.onSearchError(message);
        }

        MiscHelpers.AnalyticsTracker.trackEvent(this.network.getTrackThirdPartyServiceName(), false, url, e.getMessage(), searchStartTime);

        AppLogger.getLogger().log(Level.SEVERE, e);
    }

    /**
     * Builds query from input.
     *
     * @param client      <code>BingSearchService</code> instance
     * @param searchTerm  search word or phrase
     * @param batchSize   size of returned batch
     * @param resultCount number of results to skip
     * @param trusted     <code>true</code> to search the "en-US" market instead of the device locale's market
     * @return prepared <code>SearchRequest</code> instance
     */
    public static SearchRequest buildBingQuery(BingSearchService client, String searchTerm, int batchSize,
                                               int resultCount, boolean trusted) {

        BingSearchService.QueryBuilder queryBuilder = client.newQuery();
        queryBuilder.setQuery(searchTerm);

        // always use moderate
        queryBuilder.setAdultOption(AdultOption.MODERATE);

        String market = trusted ? "en-US" : getBingLocale();
        queryBuilder.setMarket(market);
        // Zero or negative values leave top and skip unset, so a first-page request sends no skip
        // at all.
        if (batchSize > 0) {
            queryBuilder.setTop(batchSize);
        }
        if (resultCount > 0) {
            queryBuilder.setSkip(resultCount);
        }

        return queryBuilder.build();
    }

    public static Pair<List<ImageSearchResult>, String> searchGiphy(String term, int offset, int limit) throws GiphyException {
        if (MangoSettings.ToolsSettings.getGifSearchForceCrash()) {
            throw new GiphyException("Forced Gif search exception");
        }
        GiphySearchRequest giphySearchRequest = new GiphySearchRequest(term, offset, limit);
        Message message = giphySearchRequest.execute();
        // On error, the message payload is put into the exception text.
        if (MessageUtils.isErrorMessage(message)) {
            throw new GiphyException("cannot make the search: " + message.obj);
        }
        ApiResponse res = ((GiphySearchRequest.SearchResult) message.obj).getResult();
        List<ImageSearchResult> inlineList = new ArrayList<>();
        for (GiphyGifData gifData : res.data) {
            String url = gifData.images.original.url;
            String urlPreview = gifData.images.fixedWidthDownsampled.url;
            // Entries missing either the preview URL or the original URL are dropped, so the list
            // can be shorter than the limit.
            if (!TextUtils.isEmpty(urlPreview) && !TextUtils.isEmpty(url))
                inlineList.add(new ImageSearchResult(urlPreview, url));
        }
        return new Pair<List<ImageSearchResult>, String>(inlineList, giphySearchRequest.getUrlPath());
    }

    public void setListener(SearchErrorListener listener) {
        this.listener = listener;
    }

    public interface SearchErrorListener {
        void onSearchError(String message);
    }

    private static String getBingLocale() {
        Locale locale = Locale.getDefault();
        // The key joins language and country with a hyphen, for example en-US, and MarketUtils
        // turns it into the market string used in the query.
        String key = locale.getLanguage() + '-' + locale.getCountry();
        AppLogger.getLogger().info("ImageSearchLoader: getBingLocale(): validating locale = " + key);
        return MarketUtils.getMarketForLocale(key);
    }

}
