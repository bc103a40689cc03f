/*
 * Age-confirmation step that shows the confirm-age layout with a Facebook join button fragment and
 * acts as that fragment's login listener. A successful Facebook login passes the user info to the
 * puppet as instruction 113. Request code 1010 is answered by sending instruction 114 with no
 * arguments, and other codes go to the base class.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.os.Bundle;

import com.galvidex.coreui.activities.base.WLCPuppetActivity;
import com.galvidex.coreui.fragment.FacebookButtonFragment;

import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.DebugFlags;
import unnamed.FacebookLoginUserInfo;

public class ConfirmAgeScreen extends WLCPuppetActivity implements FacebookButtonFragment.LoginStateListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_age_layout);
		setupFacebookButton(savedInstanceState);
	}

	@Override
	public boolean showDialogFor(int reqCode, Object... args) {
		switch (reqCode) {
		case 1010:
			puppet.handleInstruction(114, new Object[]{});
			return true;
		default:
			return super.showDialogFor(reqCode, args);
		}
	}

	private void setupFacebookButton(Bundle savedInstanceState) {
		// A fragment is added only on a fresh start. After recreation the fragment manager
		// restores it, so only the listener is re-pointed at this new activity instance.
		if (savedInstanceState == null) {
			FacebookButtonFragment fbFragment = FacebookButtonFragment.newInstance(3, FacebookButtonFragment.LoginType.FB_JOIN_WITH_FB);
			getSupportFragmentManager().beginTransaction().add(R.id.facebook_login, fbFragment).commit();
			fbFragment.setLoginStateListener(this);
		} else {
			((FacebookButtonFragment) getSupportFragmentManager().findFragmentById(R.id.facebook_login)).setLoginStateListener(this);
		}
	}

	@Override
	public void onLoginResultReceived(FacebookLoginUserInfo data) {
		Assertions.check(DebugFlags.enabled && data != null, "null data obtained!?");
		AppLogger.getLogger().info("ConfirmAgeScreen: Logged in with facebook " + data.toString());
		puppet.handleInstruction(113, data);
	}

	@Override
	public void onLoginStateChanged(int state) {
		// Every state change is logged as a Facebook error, and the state value itself is not
		// inspected.
		AppLogger.getLogger().severe("ConfirmAgeScreen: facebook error obtained");
	}

}
