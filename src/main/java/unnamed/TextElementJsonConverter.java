/*
 * Converts text elements to and from JSON for format 1 only; any other format writes an empty
 * object and reads back null. Fields are carried in ThemeItem by position: title as text,
 * description as fontName, timestamp as fontSize, url as textColor, image URL as backgroundColor.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class TextElementJsonConverter extends JsonConverter {
	
	@Override
	public MediaTypeSource fromJson(JSONObject json, int foramt) {
		return parseElement(json, foramt);
	}

	TextElementJsonConverter(){
		// do nothing
	}
	@Override
	public JSONObject toJson(MediaTypeSource source, int format)
			throws JSONException {
		// Throws ClassCastException when source is not a ThemeItem.
		ThemeItem item = (ThemeItem) source;
		JSONObject answer = new JSONObject();
		switch(format){
			case 1:{
				answer.put("text", item.getTitle());
				answer.put("fontName", item.getDescription());
				answer.put("fontSize", item.getTimestamp());
				answer.put("textColor", item.getUrl());
				answer.put("backgroundColor", item.getImageUrl());
				break;
			}
			
		}
		
		return answer;
	}	
	public ThemeItem parseElement(JSONObject data, int foramt){
		switch(foramt){
			case 1:{
				// Absent keys default to an empty string, except fontName, which falls back to
				// "SourceSansPro-Regular", and fontSize, which falls back to 0.
				ThemeItem item = new ThemeItem(
						data.optString("text"),
						data.optString("fontName", "SourceSansPro-Regular"),
						data.optLong("fontSize", 0),
						data.optString("textColor"),
						data.optString("backgroundColor")
				);
				return item;
			}
		}
		return null;
	}

}
