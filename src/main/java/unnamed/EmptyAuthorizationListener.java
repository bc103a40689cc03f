package unnamed;

/**
 * Empty implementation of the {@link AuthorizationManager.AuthorizationListener} interface.
 */
public final class EmptyAuthorizationListener implements AuthorizationManager.AuthorizationListener
{

	/**
	 * Used where an authorization listener is required but no reaction is wanted.
	 */
	@Override
	public void onAuthorizationSuccessful()
	{
		// Do nothing.
	}

	@Override
	public void onAuthorizationCancelled()
	{
		// Do nothing.
	}

}
