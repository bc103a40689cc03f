/*
 * Mutable holder for a single long, which reads 0 until setValue is called.
 */
package unnamed;

public class LongValue
{
	private long value;

	public void setValue(final long value)
	{
		this.value = value;
	}

	public long getValue()
	{
		return this.value;
	}
}
