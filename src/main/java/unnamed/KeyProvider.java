package unnamed;

/**
 * Supplies the string under which a bitmap is looked up.
 */
public interface KeyProvider
{
	/**
	 * Gets the key used to look up the bitmap.
	 */
	public String getKey();
}
