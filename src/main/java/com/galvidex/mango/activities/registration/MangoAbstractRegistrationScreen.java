/*
 * Shared base for registration screens that turns command 1100 into one of four error dialogs,
 * chosen by the integer in args[0], and sends every way out of those dialogs to one abstract hook.
 * Each dialog is shown under a fixed tag. onDialogButtonClicked and onDialogCancelled test for the
 * same four tags, so a positive press or a cancel on any of them calls onErrorDialogAccepted,
 * which subclasses implement. Other commands go to the parent activity.
 */
package com.galvidex.mango.activities.registration;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.text.Html;

import com.galvidex.coreui.util.UIHelper;
import com.pop.messenger.R;

public abstract class MangoAbstractRegistrationScreen extends AuthMangoPuppetActivity {

	@Override
	public boolean handleCommand(int what, Object... args) {
		switch (what) {
		case 1100:
			// args[0] must be a non-null Integer. A value matching none of the cases shows
			// nothing, yet 1100 is still reported as handled.
			switch ((Integer) args[0]) {
			case 1802:
				UIHelper.Dialog.showDialog(getSupportFragmentManager(),
						UIHelper.Dialog
								.createAlertDialogFromResources(this,
										R.string.not_working_number, -1),
						"user_has_registered_phone");
				break;

			case 1804:
				UIHelper.Dialog.showDialog(getSupportFragmentManager(),
						UIHelper.Dialog
								.createAlertDialogFromResources(this,
										R.string.not_supported_number, -1),
						"unsuppoerted_phone");
				break;
			case 1806:
				UIHelper
						.Dialog
						.showDialog(
								getSupportFragmentManager(),
								UIHelper
										.Dialog
										.createMessageDialogWithPositive(
												getString(R.string.registering_pinger_number),
												null, -1,
												getString(R.string.edit_number)),
								"error_pinger_number");
				break;
			case 1808:
				UIHelper
						.Dialog
						.showDialog(
								getSupportFragmentManager(),
								UIHelper
										.Dialog
										.createMessageDialog(
												Html.fromHtml(getString(R.string.error_failed_to_register_number)),
												null),
								"error_too_many_times");

				break;

			}
			return true;
		default:
			return super.handleCommand(what, args);
		}
	}

	@Override
	public void onDialogButtonClicked(final int which, final DialogFragment dialog) {
		super.onDialogButtonClicked(which, dialog);
		String tag = dialog.getTag();
		// These tag strings must stay identical to the ones given to showDialog in handleCommand,
		// or that dialog no longer reaches onErrorDialogAccepted.
		if (("error_pinger_number".equals(tag)
				|| "unsuppoerted_phone".equals(tag) ||
				"user_has_registered_phone".equals(tag) ||
				 "error_too_many_times".equals(tag))
			 &&
            (which == DialogInterface.BUTTON_POSITIVE)) {
			onErrorDialogAccepted();
		}
	}

	@Override
	public void onDialogCancelled(final DialogFragment dialog) {
		super.onDialogCancelled(dialog);
		String tag = dialog.getTag();
		// A cancel counts the same as a positive press. The hook runs however one of these dialogs
		// is left, except through a non-positive button.
		if ("error_pinger_number".equals(tag)
				|| "unsuppoerted_phone".equals(tag) ||
				"user_has_registered_phone".equals(tag) ||
				"error_too_many_times".equals(tag)) {
			onErrorDialogAccepted();
		}
	}

	/* *************************************************************************
	 * 						ABSTRACT METHODS
	 **************************************************************************/

	protected abstract void onErrorDialogAccepted();
}
