/*
 * A base addressing screen whose done button reads "send". It returns the chosen intent as an OK
 * result and finishes, unless a subclass overrides isSendMode to return true. In that case
 * onSendIntent receives the intent instead.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.content.Intent;


public class CoreSendGroupAddressingScreen extends AbstractCoreGroupAddressingScreen {
	@Override
	protected String getDoneButtonText() {
		return getString(R.string.send);
	}

	@Override
	protected void finishWithIntent(Intent data) {
		if (isSendMode()) {
			onSendIntent(data);
		} else {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	protected boolean isSendMode() {
		return false;
	}

	protected void onSendIntent(Intent data) {
	}

	@Override
	protected String getTrackingName() {
		return "Multiple addressing - Send";
	}
}
