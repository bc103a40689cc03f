package unnamed;

/**
 * Renditions of one GIF, one field per GIPHY size name.
 */
public class GiphyImages {

	@JsonField(value = "original")
	public GiphyImage original;

	@JsonField(value = "fixed_height_still")
	public GiphyImage fixedHeightStill;

	@JsonField(value = "fixed_height_downsampled")
	public GiphyImage fixedHeightDownsampled;

	@JsonField(value = "fixed_height")
	public GiphyImage fixedHeight;

	@JsonField(value = "fixed_width_still")
	public GiphyImage fixedWidthStill;

	@JsonField(value = "fixed_width")
	public GiphyImage fixedWidth;

	@JsonField(value = "fixed_width_downsampled")
	public GiphyImage fixedWidthDownsampled;

	@Override
	public String toString() {
		// Fields print in a different order than they are declared, and the labels are not the
		// JSON keys.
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
