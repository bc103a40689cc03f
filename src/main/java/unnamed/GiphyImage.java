/*
 * One rendition of a GIF as Gson parses it from a GIPHY response, with its URLs, pixel size, file
 * size and frame count.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class GiphyImage {

	@SerializedName(value = "mp4")
	public String mp4Url;

	@SerializedName(value = "url")
	public String url;

	@SerializedName(value = "width")
	public int width;

	@SerializedName(value = "height")
	public int height;

	/**
	 * Kept as a String, as it appears in the JSON, not as a number.
	 */
	@SerializedName(value = "size")
	public String fileSize;

	@SerializedName(value = "frames")
	public int frameCount;

	@Override
	public String toString() {
		// Leaves out mp4Url and adds surrounding newlines, so nested entries print on separate
		// lines.
		return "\nGiImage [url=" + url + ", width=" + width + ", height=" + height + ", size=" + fileSize + ", frames="
				+ frameCount + "]\n";
	}
}
