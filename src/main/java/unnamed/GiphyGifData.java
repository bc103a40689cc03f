package unnamed;

/**
 * One GIF entry from a GIPHY search. Each JsonField names the JSON key it maps to.
 */
public class GiphyGifData {

	@JsonField(value = "type")
	public String mediaType;

	@JsonField(value = "id")
	public String gifId;

	@JsonField(value = "url")
	public String url;

	@JsonField(value = "bitly_gif_url")
	public String bitlyGifUrl;

	@JsonField(value = "bitly_fullscreen_url")
	public String bitlyFullscreenUrl;

	@JsonField(value = "bitly_tiled_url")
	public String bitlyTiledUrl;

	@JsonField(value = "embed_url")
	public String embedUrl;

	/**
	 * Nested renditions of this GIF, one per GIPHY size variant.
	 */
	@JsonField(value = "images")
	public GiphyImages images;

	@JsonField(value = "import_date")
	public String importDate;

	@Override
	public String toString() {
		// Labels differ from the field names and JSON keys, so search logs by these labels.
		return "GiData [type=" + mediaType + ", id=" + gifId + ", url=" + url + ", urlBitly=" + bitlyGifUrl + ", "
				+ "urlBitlyUrl=" + bitlyFullscreenUrl + ", urlBitlyTiled=" + bitlyTiledUrl + ", urlEmbed=" + embedUrl +
				", importDate=" + importDate + "gifImages=" + images + "]";
	}
}
