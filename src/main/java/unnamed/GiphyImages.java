/*
 * Groups the renditions of one GIF by their JSON keys: full size, fixed height and fixed width,
 * each in normal, still and downsampled form. Gson fills each field with a GiphyImage, and any key
 * missing from the response leaves its field null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class GiphyImages {

	@SerializedName(value = "original")
	public GiphyImage original;

	@SerializedName(value = "fixed_height_still")
	public GiphyImage fixedHeightStill;

	@SerializedName(value = "fixed_height_downsampled")
	public GiphyImage fixedHeightDownsampled;

	@SerializedName(value = "fixed_height")
	public GiphyImage fixedHeight;

	@SerializedName(value = "fixed_width_still")
	public GiphyImage fixedWidthStill;

	@SerializedName(value = "fixed_width")
	public GiphyImage fixedWidth;

	@SerializedName(value = "fixed_width_downsampled")
	public GiphyImage fixedWidthDownsampled;

	@Override
	public String toString() {
		// Joins each rendition's toString output; a rendition that is missing prints as null.
		return "GiImages [" +
				"imageFixedHeight=" + fixedHeight +
				", imageFixedHeightStill=" + fixedHeightStill +
				", imageFixedHeightDownsampled=" + fixedHeightDownsampled +
				", imageFixedWidth=" + fixedWidth +
				", imagFixedWidthStill=" + fixedWidthStill +
				", imageFixedWidthDownsampled=" + fixedWidthDownsampled +
				", imageOriginal=" + original +
				"]";
	}


}
