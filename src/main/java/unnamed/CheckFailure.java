/*
 * Error thrown by Assertions.check when a condition fails in debug mode.
 */
package unnamed;

class CheckFailure extends AssertionError
{
	private static final long serialVersionUID = 1L;

	public CheckFailure(String message)
	{
		super(message);
	}
}
