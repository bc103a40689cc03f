package unnamed;

/**
 * Class which represents image, which should be displayed as mango image. It is extension of {@link AppletInfo}
 */
public class MangoImageItem extends AppletInfo
{
	private double ratio;
	
	/**
	 * Leaves ratio at 0.0 until setRatio is called.
	 */
	public MangoImageItem()
	{
		
	}
	
	public MangoImageItem(final String imageUri, final double ratio, final int width, final int height, final String text, final String id)
	{		
		super( imageUri, width, height, text, id );
		// ratio is stored as given, not checked against width and height.
		this.ratio = ratio;
	}

	public MangoImageItem(final String title, final double ratio, final int width, final int height, final String text, final String id, final String descColor, final String titleColor, final String viewColor, final String buttonText, final String buttonTextColor)
	{
		// title goes into the same leading parent parameter that imageUri fills in the other
		// constructor.
		super( title, width, height, text, id, descColor, titleColor, viewColor, buttonText, buttonTextColor );
		this.ratio = ratio;
	}
	
	@Override
	public ContentType getMediaType()
	{
		return ContentType.MANGO_IMAGE;
	}
	
	/**
	 * Gets the ratio.
	 *
	 * @return the ratio
	 */
	public double getRatio() {
		return ratio;
	}

	/**
	 * Sets the ratio.
	 *
	 * @param ratio the ratio to set
	 */
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}
	
}
