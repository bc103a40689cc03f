/*
 * MediaObject subtype that reports its media type as RICH_MEDIA; construction and JSON output are
 * inherited unchanged.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class RichMediaMessage extends MediaObject {

	public RichMediaMessage(String url, String localPath) {
		super(url, localPath);		
	}
	
	public RichMediaMessage(String addressable) {
		super(addressable);		
	}
	
	public RichMediaMessage(JSONObject json) {
		super(json);
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return super.toJson();
	}

	@Override
	public MediaType getType() {
		return MediaType.RICH_MEDIA;
	}

}
