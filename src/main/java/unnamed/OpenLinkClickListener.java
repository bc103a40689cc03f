/*
 * Click handler that opens its URL from the fragment's activity, then pauses the fragment's music
 * view if the fragment has music.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.fragments.FullPopFullScreenFragment;

public class OpenLinkClickListener implements View.OnClickListener {

	final FullPopFullScreenFragment fragment;
	final String url;

	public OpenLinkClickListener(FullPopFullScreenFragment fragment, String url) {
		this.fragment = fragment;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		MiscHelpers.ProfileIntentHelper.openUrl(fragment.getActivity(), url);
		if (FullPopFullScreenFragment.hasMusic(fragment)) {
			fragment.musicView.setPlaying(false);
		}
	}

}
