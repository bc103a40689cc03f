/*
 * Settings row with a share button. It inflates settings_share_username_layout, wires the button
 * to ShareUsernameClickHandler and keeps the ShareUsernameListener given at construction, which
 * the static accessor exposes.
 */
package com.galvidex.mango.views.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;

import com.galvidex.coreui.view.SettingsViewLayout;
import com.pop.messenger.R;

import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.ShareUsernameClickHandler;

public class SettingsShareUsernameLayout extends SettingsViewLayout {

	private ShareUsernameListener listener;

	// accessor used by the click handler outside this package
	public static ShareUsernameListener shareUsernameListenerOf(SettingsShareUsernameLayout layout) {
		return layout.listener;
	}

	public SettingsShareUsernameLayout(Context context, ShareUsernameListener listener) {
		super(context);
		// The listener is assigned only after super(context) returns, so anything the superclass
		// constructor triggers still sees it as null.
		Checks.require(DebugFlags.enabled && listener!=null, "listener is null");
		this.listener = listener;
	}

	@Override
	protected void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.settings_share_username_layout, this);
		Button shareUsernameButton = (Button) findViewById(R.id.settings_share_button);
		// Only the button gets the click handler; taps elsewhere on the row are not wired here.
		shareUsernameButton.setOnClickListener(new ShareUsernameClickHandler(this));
	}


	public interface ShareUsernameListener {
		/**
		 * Called when clicked on share username
		 */
		public void onShareUsernameClick();
	}
}
