/*
 * Converts rich media content to and from JSON for two media types: type 1 with text, size, font
 * and url fields, and type 2, which adds song details on top. fromJson delegates to
 * createRichMedia, which fills absent fields from defaults and yields null for any other type.
 * toJson writes the same keys that createRichMedia reads.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class RichMediaJsonConverter extends JsonConverter
{
    RichMediaJsonConverter()
    {
        super();

    }

    @Override
    public MediaTypeSource fromJson(JSONObject json, final int type)
    {
        MangoVideoContent mediaSource = createRichMedia(json, type);
        return mediaSource;
    }

    @Override
    public JSONObject toJson(final MediaTypeSource source, final int type) throws JSONException
    {
        // The cast runs before the type check, so a source that isn't MangoVideoContent throws
        // ClassCastException even when type is neither 1 nor 2.
        MangoVideoContent mediaSource = (MangoVideoContent) source;
        JSONObject json = new JSONObject();
        switch (type)
        {
            // No break here: type 2 writes its five song keys and falls through to add case 1's
            // eight, giving thirteen keys, while any other type returns an empty object.
            case 2:
                json.put("songURL", mediaSource.getSongUrl());
                json.put("iTunesBuySongURL", mediaSource.getItunesBuySongUrl());
                json.put("songTitle", mediaSource.getSongTitle());
                json.put("albumTitle", mediaSource.getAlbumTitle());
                json.put("artistName", mediaSource.getArtistName());
            case 1:
                json.put("text", mediaSource.getText());
                json.put("previewImageWidth", mediaSource.getPreviewImageWidth());
                json.put("previewImageHeight", mediaSource.getPreviewImageHeight());
                json.put("movieWidth", mediaSource.getWidth());
                json.put("movieHeight", mediaSource.getHeight());
                // The videoWithoutSound key carries the value of isStreamable().
                json.put("videoWithoutSound", mediaSource.isStreamable());
                json.put("fontName", mediaSource.getFontName());
                json.put("system-url", mediaSource.getSystemUrl());
            default:
                break;
        }
        return json;
    }

    public MangoVideoContent createRichMedia(JSONObject json, int mediaType)
    {
        MangoVideoContent mediaSource = null;
        switch (mediaType)
        {
            case 1:
                // Missing sizes default to 640 by 320 for both preview and movie, the flag to
                // false and the font to SourceSansPro-Regular; case 2 uses the same defaults.
                mediaSource = new MangoVideoContent(json.optString("text"),
                                                    json.optInt("previewImageWidth", 640),
                                                    json.optInt("previewImageHeight", 320),
                                                    json.optInt("movieWidth", 640),
                                                    json.optInt("movieHeight", 320),
                                                    json.optBoolean("videoWithoutSound", false),
                                                    json.optString("fontName",
                                                                   "SourceSansPro-Regular"),
                                                    json.optString("system-url"));
                return mediaSource;
            case 2:
                // Uses the longer constructor, which takes the five song strings after the eight
                // base values.
                mediaSource = new MangoVideoContent(json.optString("text"),
                                                    json.optInt("previewImageWidth", 640),
                                                    json.optInt("previewImageHeight", 320),
                                                    json.optInt("movieWidth", 640),
                                                    json.optInt("movieHeight", 320),
                                                    json.optBoolean("videoWithoutSound", false),
                                                    json.optString("fontName",
                                                                   "SourceSansPro-Regular"),
                                                    json.optString("system-url"),
                                                    json.optString("songURL"),
                                                    json.optString("iTunesBuySongURL"),
                                                    json.optString("songTitle"),
                                                    json.optString("albumTitle"),
                                                    json.optString("artistName"));
                return mediaSource;
            // Unknown types yield null, which fromJson returns unchanged to its caller.
            default:
                return null;
        }

    }
}
