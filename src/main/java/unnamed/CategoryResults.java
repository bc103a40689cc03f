/*
 * Holds one category's search query and its image results, and converts lists of these to and from
 * the JSON array that the Bing refresh stores in settings. toJson writes cat_code,
 * cat_search_query and cat_results, with a media and thumb URL for each entry. fromJson reads the
 * same keys back and rebuilds entries as CategoryEntry objects, so a round trip keeps only those
 * two URLs per result. Parsing drops invalid entries and categories rather than failing the whole
 * list.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryResults {

    private BingCategories.BingCategory category;
    private final String query;
    private final List<ImageSearchResult> results;

    // Stores all results for a certain category and the query that produced them
    public CategoryResults(BingCategories.BingCategory category, String query, List<ImageSearchResult> results) {
        this.category = category;
        this.query = query;
        this.results = results;
    }

    public BingCategories.BingCategory getCategory() {
        return category;
    }

    public String getQuery() {
        return query;
    }

    public List<ImageSearchResult> getResults() {
        return results;
    }

    /**
     * Returns null when the JSON is malformed, a required key is missing, the code matches no
     * category, the query is empty, or no entry has both URLs non-empty.
     */
    private static CategoryResults fromJson(String raw) {
        try {
            JSONObject jsonCategoryResults = new JSONObject(raw);

            if (jsonCategoryResults != null) {
                int category = jsonCategoryResults.getInt("cat_code");
                String query = jsonCategoryResults.getString("cat_search_query");
                JSONArray catResults = jsonCategoryResults.getJSONArray("cat_results");

                List<ImageSearchResult> results = new ArrayList<>();
                if (catResults != null) {
                    if (catResults.length() > 0) {
                        for (int i = 0; i < catResults.length(); i++) {
                            JSONObject catRes = catResults.getJSONObject(i);

                            String mediaUrl = catRes.optString("cat_res_media_url", "");
                            String thumbUrl = catRes.optString("cat_res_thumb_url", "");

                            // An entry missing either URL is dropped, so a stored category can
                            // come back with fewer results than were saved.
                            if (!TextUtils.isEmpty(mediaUrl) && !TextUtils.isEmpty(thumbUrl)) {
                                results.add(new CategoryEntry(mediaUrl, thumbUrl));
                            }
                        }
                    }
                }

                BingCategories.BingCategory categoryObject = BingCategories.BingCategory.fromCode(category);
                if (categoryObject != null && !TextUtils.isEmpty(query) && results.size() > 0) {
                    return new CategoryResults(categoryObject, query, results);
                }
            }

        } catch (JSONException e) {
            AppLogger.getLogger().logException(Level.WARNING, e);
        }

        return null;
    }

    /**
     * Returns null for malformed JSON or an empty array. If every element is invalid, it returns
     * an empty list instead, so callers must handle both cases.
     */
    public static List<CategoryResults> listFromJson(String raw) {
        try {
            JSONArray jsonArrayCategories = new JSONArray(raw);

            if (jsonArrayCategories != null) {
                if (jsonArrayCategories.length() > 0) {
                    List<CategoryResults> listResults = new ArrayList<>();

                    for (int i = 0; i < jsonArrayCategories.length(); i++) {
                        JSONObject jsonCategory = jsonArrayCategories.getJSONObject(i);
                        CategoryResults results = CategoryResults.fromJson(jsonCategory.toString());

                        if (results != null) {
                            listResults.add(results);
                        }
                    }

                    return listResults;
                }
            }

        } catch (JSONException e) {
            AppLogger.getLogger().logException(Level.WARNING, e);
        }

        return null;
    }

    /**
     * Categories whose conversion failed come back as null from toJson and are left out, so the
     * array can be shorter than the input list.
     */
    public static JSONArray toJsonArray(List<CategoryResults> listCategories) {
        JSONArray jsonCategories = new JSONArray();
        for (CategoryResults category : listCategories) {
            JSONObject jsonCategory = CategoryResults.toJson(category);
            if (jsonCategory != null)
                jsonCategories.put(jsonCategory);
        }

        return jsonCategories;
    }

    /**
     * A JSONException is logged and yields null. The result list must not be null, because it is
     * iterated without a check.
     */
    private static JSONObject toJson(CategoryResults categoryResults) {
        JSONObject returnObject = null;

        try {
            String query = categoryResults.getQuery();
            int categoryCode = categoryResults.getCategory().getCategoryCode();

            JSONArray catResults = new JSONArray();
            for (ImageSearchResult result : categoryResults.getResults()) {
                JSONObject catRes = new JSONObject();
                catRes.put("cat_res_media_url", result.getMediaUrl());
                catRes.put("cat_res_thumb_url", result.getThumbMediaUrl());
                catResults.put(catRes);
            }

            returnObject = new JSONObject();
            returnObject.put("cat_code", categoryCode);
            returnObject.put("cat_search_query", query);
            returnObject.put("cat_results", catResults);
        } catch (JSONException e) {
            AppLogger.getLogger().logException(Level.WARNING, e);
        }

        return returnObject;
    }
}
