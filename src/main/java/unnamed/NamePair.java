/*
 * Pair of two strings fixed at construction, with no setters; neither string is checked for null.
 */
package unnamed;

public class NamePair
{
	private String first;
	private String second;

	public NamePair(final String first, final String second)
	{
		this.first = first;
		this.second = second;
	}

	public String getFirst()
	{
		return first;
	}

	public String getSecond()
	{
		return second;
	}
}
