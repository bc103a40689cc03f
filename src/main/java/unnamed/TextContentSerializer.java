/*
 * Converts rich text content to and from JSON for format version 1, where the object holds a
 * single "text" field. Any other version goes through Checks.require(false, ...) and returns null
 * if that call returns.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class TextContentSerializer extends JsonConverter
{
	@Override
	public MediaTypeSource fromJson(JSONObject json, int formatVersion)
	{
		return parseTextContent(json, formatVersion);
	}

	TextContentSerializer()
	{
	}
	
	@Override
	public JSONObject toJson(MediaTypeSource src, int formatVersion) throws JSONException
	{
		// The cast throws ClassCastException for any source that is not RichTextContent.
		RichTextContent text = (RichTextContent) src;
		switch (formatVersion)
		{
			case 1:
				JSONObject json = new JSONObject();
				json.put("text", text.getText());
				return json;
				
			default:
				boolean debugEnabled = DebugFlags.enabled;
				Checks.require(false, "unknown version: " + formatVersion);
				return null;
		}
	}

	public RichTextContent parseTextContent(JSONObject json, int formatVersion)
	{
		switch (formatVersion)
		{
			case 1:
				// optString returns an empty string instead of throwing when "text" is absent.
				String s = json.optString("text");
				return new RichTextContent(s);

			default:
				boolean debugEnabled = DebugFlags.enabled;
				Checks.require(false, "unknown version: " + formatVersion);
				return null;
		}
	}
}
