package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-way conversion between MediaTypeSource and JSONObject; both directions may throw
 * JSONException.
 */
public abstract class JsonConverter
{
    public abstract JSONObject toJson(MediaTypeSource media, int attemptFlags) throws JSONException;
    public abstract MediaTypeSource fromJson(JSONObject media, int attemptFlags) throws JSONException;

    /** Reads a stored payload written in the given content version, as fromJson does. */
    public MediaTypeSource parse(JSONObject media, int version) throws JSONException
    {
        return fromJson(media, version);
    }
}
