/*
 * Gson target for one GIF entry of a GIPHY search response: Gson fills the public fields straight
 * from the JSON, and the nested images object is parsed into GiphyImages, which holds one
 * GiphyImage per rendition.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One GIF entry from a GIPHY search. Each SerializedName names the JSON key it maps to.
 */
public class GiphyGifData {

	@SerializedName(value = "type")
	public String mediaType;

	@SerializedName(value = "id")
	public String gifId;

	@SerializedName(value = "url")
	public String url;

	@SerializedName(value = "bitly_gif_url")
	public String bitlyGifUrl;

	@SerializedName(value = "bitly_fullscreen_url")
	public String bitlyFullscreenUrl;

	@SerializedName(value = "bitly_tiled_url")
	public String bitlyTiledUrl;

	@SerializedName(value = "embed_url")
	public String embedUrl;

	/**
	 * Nested object with the renditions of this GIF; if the key is absent, Gson leaves it null.
	 */
	@SerializedName(value = "images")
	public GiphyImages images;

	@SerializedName(value = "import_date")
	public String importDate;

	@Override
	public String toString() {
		// Debug text that also embeds the images' own toString output.
		return "GiData [type=" + mediaType + ", id=" + gifId + ", url=" + url + ", urlBitly=" + bitlyGifUrl + ", "
				+ "urlBitlyUrl=" + bitlyFullscreenUrl + ", urlBitlyTiled=" + bitlyTiledUrl + ", urlEmbed=" + embedUrl +
				", importDate=" + importDate + "gifImages=" + images + "]";
	}
}
