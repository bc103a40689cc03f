/*
 * Debounced click handler for the share buttons of a PressAndHoldLayout. Each known button id
 * becomes the matching ContentCreationFragment.ShareTarget and goes to the layout's buttons
 * listener.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.fragments.creation.ContentCreationFragment;
import com.galvidex.mango.views.PressAndHoldLayout;
import com.pop.messenger.R;

public class PressAndHoldClickListener extends DebouncedClickListener {

	final PressAndHoldLayout layout;

	public PressAndHoldClickListener(PressAndHoldLayout layout, long interval) {
		// The interval is passed to DebouncedClickListener, which decides when onSingleClick runs.
		super(interval);
		this.layout = layout;
	}

	@Override
	public void onSingleClick(View v) {
		// With no listener set, clicks are dropped before the id is checked.
		if (PressAndHoldLayout.getButtonsClickListener(layout) == null) return;

		// Any id that is not listed below is ignored without notice.
		switch (v.getId()) {
			case R.id.share_facebook:
				PressAndHoldLayout.getButtonsClickListener(layout).onButtonClicked(ContentCreationFragment.ShareTarget.FACEBOOK);
				break;
			case R.id.share_twitter:
				PressAndHoldLayout.getButtonsClickListener(layout).onButtonClicked(ContentCreationFragment.ShareTarget.TWITTER);
				break;
			case R.id.share_instagram:
				PressAndHoldLayout.getButtonsClickListener(layout).onButtonClicked(ContentCreationFragment.ShareTarget.INSTAGRAM);
				break;
			case R.id.share_camera_roll:
				PressAndHoldLayout.getButtonsClickListener(layout).onButtonClicked(ContentCreationFragment.ShareTarget.CAMERA_ROLL);
				break;
			case R.id.share_three_dot:
				PressAndHoldLayout.getButtonsClickListener(layout).onButtonClicked(ContentCreationFragment.ShareTarget.SHARE_MORE);
				break;
		}
	}
}
