/*
 * Converts card media between JSON and MangoImageItem for media type 1 (plain card) and type 2
 * (card with song data). fromJson hands off to parseCard, which fills absent fields with defaults,
 * while toJson writes the same keys back. For type 2, toJson falls through into the type 1 branch,
 * so music cards hold both key groups. Any other type id gives null from parseCard and an empty
 * JSONObject from toJson.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class CardJsonConverter extends JsonConverter {
    @Override
    public MediaTypeSource fromJson(JSONObject json, int mediaTypeId) {
        return parseCard(json, mediaTypeId);
    }

    @Override
    public JSONObject toJson(MediaTypeSource media, int mediaType) throws JSONException {
        // A media object that is not a MangoImageItem fails here with a ClassCastException.
        MangoImageItem image = (MangoImageItem) media;
        JSONObject obj = new JSONObject();
        switch (mediaType) {
            case 2:
                obj.put("songURL", image.getSongUrl());
                obj.put("iTunesBuySongURL", image.getItunesBuySongUrl());
                obj.put("songTitle", image.getSongTitle());
                obj.put("albumTitle", image.getAlbumTitle());
                obj.put("artistName", image.getArtistName());
                // music cards also carry the plain card fields
            case 1:
                obj.put("text", image.getText());
                obj.put("aspectRatio", image.getRatio());
                obj.put("imageWidth", image.getImageWidth());
                obj.put("imageHeight", image.getImageHeight());
                obj.put("fontName", image.getFontName());
                obj.put("system-url", image.getSystemUrl());
                break;
        }
        return obj;
    }

    public MangoImageItem parseCard(JSONObject json, int mediaTypeId) {
        switch (mediaTypeId) {
            case 1:
                // Missing keys fall back to aspect ratio 1.0, a 640 by 320 size and the
                // SourceSansPro-Regular font. Missing strings become empty.
                return new MangoImageItem(json.optString("text"), json.optDouble("aspectRatio", 1.0d), json.optInt("imageWidth", 640), json.optInt("imageHeight", 320), json.optString("fontName", "SourceSansPro-Regular"), json.optString("system-url"));
            case 2:
                return new MangoImageItem(json.optString("text"), json.optDouble("aspectRatio", 1.0d), json.optInt("imageWidth", 640), json.optInt("imageHeight", 320), json.optString("fontName", "SourceSansPro-Regular"), json.optString("system-url"), json.optString("songURL"), json.optString("iTunesBuySongURL"), json.optString("songTitle"), json.optString("albumTitle"), json.optString("artistName"));
            default:
                // An unknown id such as 3 returns null, so callers of fromJson must handle null.
                return null;
        }
    }

    CardJsonConverter() {
    }
}
