/*
 * Base for auth screens that the MangoAuthorization controller drives. Each resume re-attaches the
 * controller to this activity. The controller's commands come in through handleCommand, which
 * subclasses extend and fall back to. Back presses go to the controller as command 103 instead of
 * closing the screen, and a 4011 event from the EventBus finishes it.
 */
package com.galvidex.mango.activities.registration;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.util.UIHelper;

import unnamed.EventBus;
import unnamed.MangoAuthorization;

public abstract class AuthMangoPuppetActivity extends ListenerActivity implements UIHelper.Dialog.DialogCallback {
	
	public static interface PuppetController {
		
		public void attach(AuthMangoPuppetActivity activity);
		
		public void sendCommand(int id, Object... payload);
	}
	
	public PuppetController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		controller = MangoAuthorization.getInstance();
		
		EventBus.getInstance().register(4011, this);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Runs on every resume, not only at creation, so the controller points at whichever screen
		// came back to the front.
		controller.attach(this);
	}

	@Override
	public boolean onSuccessMessage(Message message) {
		
		switch (message.what) {
		case 4011:
			finish();
			return true;
		default:
            return super.onSuccessMessage(message);
		}
	}
	
	public boolean handleCommand(int id, Object... payload) {
		
		switch (id) {
		case 999: {
			// payload[0] must be a non-null Boolean; anything else fails the cast or the unboxing.
			Boolean isFullscreen = (Boolean) payload[0];
			DialogFragment progressDialog = UIHelper.Dialog.createProgressDialogCancelable(this, isFullscreen.booleanValue());
			UIHelper.Dialog.showDialog(getSupportFragmentManager(), progressDialog, "loading_dialog");
			return true;
		}
		case 998: {
			UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "loading_dialog");
			return true;
		}
		}
		// false tells an overriding subclass that the id was not handled here.
		return false;	
	}
	
	@Override
	public void onBackPressed() {
		controller.sendCommand(103, new Object[0]);
	}
	
	/*-****************************
	 * callbacks for dialogs shown in children (we don't care here about the results)
	 *-****************************/
	
	@Override
	public void onDialogButtonClicked(int which, DialogFragment source) {
	}
	
	@Override
	public void onDialogCancelled(DialogFragment source) {
	}
	
	@Override
	public void onDialogDismissed(DialogFragment source) {
	}
}
