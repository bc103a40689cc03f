/*
 * AssertionError subclass that only carries a message, with a fixed serial version.
 */
package unnamed;

class AssertFailure extends AssertionError
{
	private static final long serialVersionUID = 1L;

	public AssertFailure(String message)
	{
		super(message);
	}
}
