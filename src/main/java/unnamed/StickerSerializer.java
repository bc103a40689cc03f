/*
 * Converts a StickerItem to and from JSON holding a single stickerImageURL field; only format
 * version 1 is handled.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerSerializer extends JsonConverter {

	@Override
	public MediaTypeSource fromJson(JSONObject root, int version) throws JSONException {
		return parseSticker(root, version);
	}

	StickerSerializer() {
	}

	@Override
	public JSONObject toJson(MediaTypeSource source, int version) throws JSONException {
		// The cast throws ClassCastException for any MediaTypeSource that is not a StickerItem.
		StickerItem stickerItem = (StickerItem)source;
		JSONObject root = null;
		switch (version) {
			case 1:
				root = new JSONObject();
				root.put("stickerImageURL", stickerItem.getSticker().getUrl());
				break;
			default:
				// For other versions Checks.require(false, ...) is called; if it returns, root
				// stays null and null is returned.
				Checks.require(false, "unknown version: " + version);
				break;
		}
		return root;
	}

	public StickerItem parseSticker(JSONObject root, int version) throws JSONException {
		StickerItem stickerItem = null;
		switch (version) {
			case 1:
				String imageUrl = root.getString("stickerImageURL");
				StickerImage stickerImage = new StickerImage(imageUrl);
				stickerItem = new StickerItem(stickerImage);
				break;
			default:
				// Likewise for parsing: if the check returns, stickerItem stays null.
				Checks.require(false, "unknown version: " + version);
				break;
		}
		return stickerItem;
	}
}
