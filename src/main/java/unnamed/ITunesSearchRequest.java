/*
 * Builds a GET query to the iTunes search endpoint for music matching a term, with explicit
 * content turned off and the country taken from the device locale. The overrides supply the URL,
 * the method, a null body and a zero Content-Length header. parseResponse turns the results array
 * into Song objects, keeping only entries whose kind is "song", and places them in msg.obj as a
 * SearchResult. Error responses are left unparsed.
 */
package unnamed;

import android.content.Context;
import android.os.Message;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITunesSearchRequest extends BaseJsonRequest {

    /**
     * The constructor declares the reflection exceptions from looking up the application context
     * by class name; any failure there aborts construction.
     */
    public ITunesSearchRequest(String itunesSearchTerm) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        super(11606);

        // add params
        addParam("ad", "YOUR_AD_ID");
        addParam("term", itunesSearchTerm);
        addParam("explicit", "no");
        addParam("media", "music");
        // determine country by using phone locale
        Context c = (Context) Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getApplicationContext").invoke(Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance").invoke(null));
        Locale l = c.getResources().getConfiguration().locale;
        // The country is the locale's region code; a locale with no region gives an empty country
        // value.
        addParam("country", l.getCountry());
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getUrl() {
        return "https://itunes.apple.com/search";
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    public void configureConnection(final NetworkClient inter) throws Exception {
        super.configureConnection(inter);
        // Content-Length is set to 0 because this GET request sends no body, matching getBody
        // returning null.
        inter.setHeader("Content-Length", "0");
    }

    @Override
    protected JSONObject getBody() {
        return null;
    }

    @Override
    protected void parseErrorResponse(final JSONObject responseJSON, final Message msg) {
    }

    @Override
    protected void parseResponse(final JSONObject responseJSON, final Message msg) throws JSONException {
        // A missing results key makes getJSONArray throw JSONException out of parseResponse, while
        // missing fields inside an entry become empty strings through optString.
        JSONArray songsArray = responseJSON.getJSONArray("results");

        ArrayList<Song> songs = new ArrayList<Song>();

        for (int i = 0; i < songsArray.length(); i++) {
            // The cast throws ClassCastException if an element of results is not a JSON object.
            JSONObject jsonObject = (JSONObject) songsArray.get(i);
            String songName = jsonObject.optString("trackName");
            String artistName = jsonObject.optString("artistName");
            String albumName = jsonObject.optString("collectionName");
            String albumUrl = jsonObject.optString("trackViewUrl");
            String smallArtUrl = jsonObject.optString("artworkUrl60");
            String artUrl = jsonObject.optString("artworkUrl100");
            String previewAudioUrl = jsonObject.optString("previewUrl");

            // Any other kind, or a missing kind, is skipped even though its fields were already
            // read.
            if ("song".equals(jsonObject.optString("kind"))) {
                Song song = new Song(songName, albumName, artistName, smallArtUrl, artUrl, previewAudioUrl, albumUrl);
                songs.add(song);
            }
        }

        // An empty results array, or one with no songs, still yields a SearchResult holding an
        // empty list.
        msg.obj = new SearchResult(songs);
    }

    /**
     * SearchResult is used to represent the result of the music search
     */
    public static class SearchResult {
        /**
         * Keeps the list it is given as is; getSongs returns that same list.
         */
        private ArrayList<Song> songs;

        public SearchResult(ArrayList<Song> songs) {
            this.songs = songs;
        }

        public ArrayList<Song> getSongs() {
            return songs;
        }
    }
}
