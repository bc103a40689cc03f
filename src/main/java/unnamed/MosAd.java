/*
 * Holds an HTML ad with a display count, optional expiration time and size, and converts it to and
 * from a flat JSONObject; fromJson rebuilds through the constructor, so the display-count rule
 * also applies on reading.
 */
package unnamed;

import android.text.TextUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class MosAd {

	private int displayCount;
	private Long expirationDate;
	private String contentHtml;
	private int width;
	private int height;
	private String mosId;

	public MosAd(String mosId, int displayCount, Long expirationDate, String contentHtml, int width, int height) {
		setMosId(mosId);
		// A display count of 0 is stored as -1, so fromJson with displayCount 0 yields -1;
		// setDisplayCount does not apply this mapping.
		this.displayCount = displayCount == 0 ? -1 : displayCount;
		this.expirationDate = expirationDate;
		this.contentHtml = contentHtml;
		this.width = width;
		this.height = height;
	}

	public int getDisplayCount() {
		return displayCount;
	}

	public void setDisplayCount(int displayCount) {
		this.displayCount = displayCount;
	}

	public String getContentHtml() {
		return contentHtml;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void toJson(JSONObject jsonMos) throws JSONException {
		jsonMos.put("mosId", getMosId());
		jsonMos.put("displayCount", displayCount);
		// A null expiration is passed to put as null, which org.json treats as removing the key,
		// so the field is absent instead of present as null.
		jsonMos.put("expirationDate", expirationDate != null ? IoUtils.TimeFormat.formatFullTimestamp(expirationDate) : null);
		jsonMos.put("contentHtml", contentHtml);
		jsonMos.put("width", width);
		jsonMos.put("height", height);
	}

	public static MosAd fromJson(JSONObject jsonMos) throws ParseException,
			JSONException {
		String mosId = jsonMos.getString("mosId");
		int displayCount = jsonMos.getInt("displayCount");
		String exd = jsonMos.optString("expirationDate", null);
		Long expirationDate = null;
		// An absent key yields null from optString, and TextUtils.isEmpty also catches an empty
		// string, leaving expirationDate null in both cases.
		if (!TextUtils.isEmpty(exd)) {
			expirationDate = IoUtils.TimeFormat.parseFullTimestamp(exd);
		}
		String contentHtml = jsonMos.getString("contentHtml");
		int width = jsonMos.getInt("width");
		int height = jsonMos.getInt("height");
		return new MosAd(mosId, displayCount, expirationDate, contentHtml,
				width, height);
	}

	public String getMosId() {
		return mosId;
	}

	public void setMosId(String mosId) {
		this.mosId = mosId;
	}

}
