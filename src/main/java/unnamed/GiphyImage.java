package unnamed;

/**
 * One rendition of a GIF, with its URLs, pixel size and frame count.
 */
public class GiphyImage {

	@JsonField(value = "mp4")
	public String mp4Url;

	@JsonField(value = "url")
	public String url;

	@JsonField(value = "width")
	public int width;

	@JsonField(value = "height")
	public int height;

	/**
	 * The size is kept as a String, not a number.
	 */
	@JsonField(value = "size")
	public String fileSize;

	@JsonField(value = "frames")
	public int frameCount;

	@Override
	public String toString() {
		// Leading and trailing newlines put each nested image on its own log line.
		return "\nGiImage [url=" + url + ", width=" + width + ", height=" + height + ", size=" + fileSize + ", frames="
				+ frameCount + "]\n";
	}
}
