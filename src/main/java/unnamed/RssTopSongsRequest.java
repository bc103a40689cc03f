/*
 * Fetches the iTunes top-songs feed as JSON for one country code, limited to 20 entries, and turns
 * each entry into a Song. The country goes into the URL path. fallbackToDefault is only stored and
 * read back through shouldFallbackToDefault; nothing in this class acts on it. parseResponse walks
 * feed.entry, skips any entry whose fields do not match the expected shape, and puts a
 * TopSongsResult in msg.obj.
 */
package unnamed;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RssTopSongsRequest
 * takes a country code to read the rss stream
 */
public class RssTopSongsRequest extends BaseJsonRequest {
    private String country;
    private boolean fallbackToDefault;

    public void setFallbackToDefault(boolean fallbackToDefault) {
        this.fallbackToDefault = fallbackToDefault;
        // "us" is the default country
        if (fallbackToDefault) {
            // Guards against asking to fall back while the country is already "us", since that
            // would fetch the same feed; country is always set by the constructor before this can
            // run.
            Checks.require(DebugFlags.enabled && !"us".equals(country), "should never fallback on default if it's already the default");
        }
    }

    public boolean shouldFallbackToDefault() {
        return fallbackToDefault;
    }

    public RssTopSongsRequest(String countryCode) {
        super(11605);
        this.country = countryCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getUrl() {
        return String.format("https://itunes.apple.com/%s/rss/topsongs/limit=20/json", country);
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected JSONObject getBody() {
        return null;
    }

    @Override
    protected void parseErrorResponse(final JSONObject responseJSON, final Message msg) {
    }

    @Override
    public void configureConnection(final NetworkClient inter) throws Exception {
        super.configureConnection(inter);
        // Content-Length 0 matches the null body of this GET request.
        inter.setHeader("Content-Length", "0");
    }

    @Override
    protected void parseResponse(final JSONObject responseJSON, final Message msg) throws JSONException {
        // A missing feed or entry throws JSONException out of parseResponse, unlike the per-entry
        // errors below, which are caught.
        final JSONObject feedJson = responseJSON.getJSONObject("feed");
        JSONArray entryArray = feedJson.getJSONArray("entry");

        /**
         * json structure
         * "feed" :  {
         *              "entry" : [ {
         *                  "im:image": [{ "label" }, ...]
         *                  "im:name":{ "label" }
         *                  "im:artist":{ "label" }
         *                  "im:collection": { "im:name": { "label" } }
         *                  "link" : [ {
         *                      "attributes" : { href=... }
         *                  }, {
         *                      "attributes": { type=..., href=... }
         *                  }
         *                  ]
         *              }
         * ]
         * }
         */

        List<Song> songs = new ArrayList<Song>();
        for (int i = 0; i < entryArray.length(); i++) {
            // Each entry is parsed inside its own try, so a malformed entry is logged and skipped
            // while the remaining entries are still added.
            try {
                final JSONObject songJson = entryArray.getJSONObject(i);
                // artwork image

                final JSONArray artWorkImageArray = songJson.getJSONArray("im:image");

                // "im:image": [{ }]
                JSONObject artWorkImage60Attr = artWorkImageArray.getJSONObject(0);
                // Index 0 is used for the small art and index 2 for the large; an image array with
                // fewer than three items throws, and that entry is dropped.
                JSONObject artWorkImage170Attr = artWorkImageArray.getJSONObject(2);

                String artWorkImage60 = artWorkImage60Attr.getString("label");
                String artWorkImage170 = artWorkImage170Attr.getString("label");
                String songName = songJson.getJSONObject("im:name").getString("label");
                String artistName = songJson.getJSONObject("im:artist").getString("label");
                String albumName = songJson.getJSONObject("im:collection").getJSONObject("im:name").getString("label");
                JSONArray chidrenLinks = songJson.getJSONArray("link");
                // Link index 1 is read as the preview audio with its type, and index 0 as the song
                // page; an entry with only one link throws and is skipped.
                JSONObject previewAudioAttributes = ((JSONObject) chidrenLinks.get(1)).getJSONObject("attributes");  // 1 is the previewAudio
                String previewAudioUrl = previewAudioAttributes.getString("href");
                String previewType = previewAudioAttributes.getString("type");
                JSONObject songItunesLinkAttributes = ((JSONObject) chidrenLinks.get(0)).getJSONObject("attributes");
                String songUrl = songItunesLinkAttributes.getString("href");
                // create song object
                songs.add(new Song(songName, albumName, artistName, artWorkImage60, artWorkImage170, previewAudioUrl, previewType, songUrl));

            } catch (JSONException e) {
                // something went wrong - log the exception but continue
                AppLogger.getLogger().log(Level.SEVERE, e);
            }
        }
        // The list holds only entries that parsed fully, so it can be shorter than entry or empty.
        msg.obj = new TopSongsResult(songs);
    }

    public static class TopSongsResult {
        private List<Song> songs;


        public TopSongsResult(List<Song> songs) {
            this.songs = songs;
        }

        public List<Song> getSongs() {
            return songs;
        }
    }
}
