package unnamed;

/**
 * Provides a count of items.
 */
public interface CountProvider
{
	/**
	 * @return The total count of items
	 */
	public int getCount();
}
