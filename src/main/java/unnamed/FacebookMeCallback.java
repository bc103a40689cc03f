/*
 * Handles the result of a Facebook profile request. On success it parses the profile and logs an
 * analytics event chosen by the fragment's login state argument. It then hands the profile to the
 * fragment's login listener. On any failure it reports state -1 to that same listener instead.
 */
package unnamed;

import android.text.TextUtils;

import com.facebook.Request;
import com.facebook.Response;
import com.galvidex.coreui.fragment.FacebookButtonFragment;
import com.galvidex.coreui.util.UIHelper;

/**
 * The {@link com.facebook.Request.Callback} object
 */
public class FacebookMeCallback implements Request.Callback
{

	final FacebookButtonFragment fragment;

	public FacebookMeCallback(FacebookButtonFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onCompleted(Response response)
	{
		FacebookLoginUserInfo result = null;
		// A profile is parsed only when there is no error and a graph object is present; a null
		// parse result also takes the failure branch.
		if (response.getError() == null && response.getGraphObject() != null)
		{
			result = UIHelper.FacebookHelper.parseUserProfile(response.getGraphObject().getInnerJSONObject());
		}

		if (result != null)
		{
			int loginState = fragment.getArguments().getInt("arg_login_state");

			String flurryEvent = null;
			// Login states other than 1, 2 or 3 leave the event null.
			switch (loginState)
			{
				case 1:
					flurryEvent = "Facebook Login (successful)";
					break;

				case 2:
					flurryEvent = "Facebook Sign Up (successful)";
					break;

				case 3:
					flurryEvent = "Facebook Age Verification (successful)";
					break;
			}

			Checks.require(DebugFlags.enabled &&
					!TextUtils.isEmpty(flurryEvent),
					"Invalid flurry event");

			AnalyticsManager.getInstance().logFlurryEvent(flurryEvent);

			FacebookButtonFragment.getLoginStateListener(fragment).onLoginResultReceived(result);
		}
		else
		{
			FacebookButtonFragment.getLoginStateListener(fragment).onLoginStateChanged(-1);
		}
	}

}
