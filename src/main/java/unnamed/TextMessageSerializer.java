/*
 * Converts a text media item to and from JSON under the key "text". Only version 1 is handled. Any
 * other version calls Checks.require with false and, if that returns, yields null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageSerializer extends JsonConverter {
	@Override
	public MediaTypeSource fromJson(final JSONObject obj, final int version) {
		// Passes straight through to parseText, so the version rules are the same in both
		// directions.
		return parseText(obj, version);
	}

	TextMessageSerializer() {
	}

	@Override
	public JSONObject toJson(MediaTypeSource mediaItem,final int version) throws JSONException {
		// A mediaItem that is not a ChatGifMediaType throws ClassCastException here, before the
		// version is checked.
		final ChatGifMediaType mediaTypeGif = (ChatGifMediaType) mediaItem;
		JSONObject obj = null;
		switch(version) {
			case 1: {
				obj = new JSONObject();
				obj.put("text", mediaTypeGif.getText());
				break;
			}
			default: {
				final boolean debug = DebugFlags.enabled;
				Checks.require(false, "unknown version: " + version);
				break;
			}
		}
		return obj;
	}

	public ChatGifMediaType parseText(final JSONObject obj,
									 final int version) {
		switch (version) {
		case 1: {
			final String text = obj.optString("text");
			return new ChatGifMediaType(text);
		}
		default: {
			final boolean debug = DebugFlags.enabled;
			Checks.require(false, "unknown version: " + version);
			return null;
		}
		}

	}
}
