/*
 * Passes each Facebook session status change, together with its session and any exception, to the
 * fragment's handleSessionState.
 */
package unnamed;

import com.facebook.Session;
import com.facebook.SessionState;
import com.galvidex.coreui.fragment.FacebookButtonFragment;

/**
 * A {@link Session.StatusCallback} implementation
 */
public class FacebookSessionCallback implements Session.StatusCallback
{

	final FacebookButtonFragment fragment;

	public FacebookSessionCallback(FacebookButtonFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void call(Session session, SessionState status, Exception e)
	{
		fragment.handleSessionState(session, status, e);
	}

}
