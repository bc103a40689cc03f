package unnamed;

import com.galvidex.mango.activities.MangoProfileDetailsScreen;

/**
 * Task used to perform a profile dismiss asynchronously and
 * gracefully close the screen afterwards.
 */
public class ProfileDismissTask extends MangoProfileDetailsScreen.ThreadActionTask {

	final MangoProfileDetailsScreen mParentScreen;

	public ProfileDismissTask(final MangoProfileDetailsScreen parent, final boolean isDeleteTask) {
		// ThreadActionTask is an inner class of the screen, so parent is its enclosing instance.
		// isDeleteTask is passed on to it.
		parent.super(isDeleteTask);
		mParentScreen = parent;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// result must be a Boolean or null; anything else throws ClassCastException.
		onDismissComplete(result);
	}

	protected void onDismissComplete(final Boolean managed) {
		MangoProfileDetailsScreen.setLoadingDialog(mParentScreen, false);
		// Result code 2 marks a dismiss; ProfileSaveTask uses 1.
		mParentScreen.setResult(2);
		mParentScreen.finish();
	}
}
