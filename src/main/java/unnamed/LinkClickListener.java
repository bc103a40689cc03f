/*
 * Click handler that parses its URL and creates a fresh deep-link handler with the fragment as
 * listener. Only when that handler accepts both the scheme and the host does it process the link,
 * using the fragment's activity.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.mango.fragments.FullPopFullScreenFragment;

public class LinkClickListener implements View.OnClickListener {

	final FullPopFullScreenFragment fragment;
	final String url;

	public LinkClickListener(FullPopFullScreenFragment fragment, String url) {
		this.fragment = fragment;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse(url);

		DeepLinkHandler deepLinkHandler = PingerApplication.getInstance().getAppletConfig().createConfig();
		deepLinkHandler.setListener(fragment);

		// isPingerScheme receives the scheme and isPingerHost the host. Both must pass,
		// otherwise the click does nothing.
		if (deepLinkHandler.isPingerScheme(uri.getScheme())
		    && deepLinkHandler.isPingerHost(uri.getHost())) {
			deepLinkHandler.handleCallback(uri, fragment.getActivity());
		}
	}

}
