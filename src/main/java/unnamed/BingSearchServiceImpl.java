/*
 * Searches images through a Bing JSON endpoint. buildUrl turns a SearchRequest into a query url,
 * fetch downloads it with Basic authorisation, and parseResults keeps the entries that have both a
 * full url and a thumbnail url. search chains fetch and parseResults, while execute returns the
 * raw text. Failures in fetching or parsing reach the caller as AppException.
 */
package unnamed;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Image search on the Bing Search API (v1, JSON format). String parameters go quoted, as
 * SearchRequest gives them. Requests run on the executor set by TaskFactory and are given up
 * after 30 seconds.
 */
public class BingSearchServiceImpl implements BingSearchService, BingConfig {

    private static final String SEARCH_URL = "https://api.datamarket.azure.com/Bing/Search/v1/Image";
    private static final String ACCOUNT_KEY = "YOUR_BING_ACCOUNT_KEY";
    /**
     * Serves as the executor wait and also as each connection's connect and read timeout. A
     * download may spend up to 30 seconds connecting plus 30 reading, while the executor wait caps
     * the caller at 30 in total.
     */
    private static final long TIMEOUT_SECONDS = 30;

    /**
     * Null until setExecutor is called; fetch then downloads on the caller's thread, bounded only
     * by the connection timeouts.
     */
    private ExecutorService executor;

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public QueryBuilder newQuery() {
        return new QueryBuilder();
    }

    /**
     * For example query "cat", moderate, market en-US, top 50 gives
     * ...Image?Query='cat'&Adult='Moderate'&Market='en-US'&$format=json&$top=50.
     */
    @Override
    public String buildUrl(SearchRequest request) {
        Uri.Builder builder = Uri.parse(SEARCH_URL).buildUpon()
                .appendQueryParameter("Query", request.getQuery());
        if (request.getAdultOption() != null) {
            builder.appendQueryParameter("Adult", "'" + request.getAdultOption().getValue() + "'");
        }
        builder.appendQueryParameter("Market", request.getMarket())
                .appendQueryParameter("$format", "json");
        // Paging applies only to requests built by QueryBuilder; a top or skip of zero or less is
        // left out of the url.
        if (request instanceof PagedSearchRequest) {
            PagedSearchRequest paged = (PagedSearchRequest) request;
            if (paged.top > 0) {
                builder.appendQueryParameter("$top", String.valueOf(paged.top));
            }
            if (paged.skip > 0) {
                builder.appendQueryParameter("$skip", String.valueOf(paged.skip));
            }
        }
        return builder.build().toString();
    }

    @Override
    public List<ImageSearchResult> search(String url) throws AppException {
        return parseResults(fetch(url));
    }

    @Override
    public String execute(SearchRequest request) throws AppException {
        return fetch(buildUrl(request));
    }

    /**
     * Reads d.results; entries without both a media url and a thumbnail url are left out.
     */
    @Override
    public List<ImageSearchResult> parseResults(String raw) throws AppException {
        try {
            // A missing d or results member throws JSONException, which is turned into
            // AppException below.
            JSONArray items = new JSONObject(raw).getJSONObject("d").getJSONArray("results");
            List<ImageSearchResult> results = new ArrayList<ImageSearchResult>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject thumbnail = item.optJSONObject("Thumbnail");
                String mediaUrl = item.optString("MediaUrl");
                // An entry that lacks either url, or has no Thumbnail object, is skipped rather
                // than failing the whole list.
                String thumbUrl = thumbnail != null ? thumbnail.optString("MediaUrl") : "";
                if (!mediaUrl.isEmpty() && !thumbUrl.isEmpty()) {
                    results.add(new ImageSearchResult(mediaUrl, thumbUrl));
                }
            }
            return results;
        } catch (JSONException | NullPointerException e) {
            throw new AppException("cannot parse bing results", e);
        }
    }

    private String fetch(final String url) throws AppException {
        Callable<String> request = new Callable<String>() {
            @Override
            public String call() throws IOException {
                return download(url);
            }
        };
        try {
            if (executor == null) {
                return request.call();
            }
            // A timeout surfaces as TimeoutException and an IOException from download as
            // ExecutionException; both are wrapped together with the url.
            return executor.submit(request).get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AppException("bing search failed: " + url, e);
        }
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Basic authorisation uses the account key as both user name and password, Base64
            // encoded without line breaks.
            String credentials = ACCOUNT_KEY + ":" + ACCOUNT_KEY;
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS));
            connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS));
            int status = connection.getResponseCode();
            // Any status other than 200 throws before the body is read, so error bodies are never
            // parsed.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("http status " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
