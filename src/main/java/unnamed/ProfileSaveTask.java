package unnamed;

import com.galvidex.mango.activities.MangoProfileDetailsScreen;

/**
 * Task used to perform a profile save asynchronously and
 * gracefully close the screen afterwards.
 */
public class ProfileSaveTask extends MangoProfileDetailsScreen.ThreadActionTask {
	
	final MangoProfileDetailsScreen mParentScreen;

	public ProfileSaveTask(final MangoProfileDetailsScreen parent) {
		// ThreadActionTask is an inner class of the screen, so it needs parent as its enclosing
		// instance.
		parent.super();
		mParentScreen = parent;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// result must be a Boolean or null; anything else throws ClassCastException.
		onSaveComplete(result);
	}

	protected void onSaveComplete(final Boolean managed) {
		MangoProfileDetailsScreen.setLoadingDialog(mParentScreen, false);
		// Result code 1 marks a save; ProfileDismissTask uses 2. The loading dialog is hidden
		// before the screen finishes.
		mParentScreen.setResult(1);
		mParentScreen.finish();
	}
}
