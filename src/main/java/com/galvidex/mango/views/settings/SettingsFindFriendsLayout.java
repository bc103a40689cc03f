/*
 * Find-friends settings row on the shared row base, with its bottom separator hidden and taps on
 * the row sent to FindFriendsClickHandler.
 */
package com.galvidex.mango.views.settings;

import android.content.Context;

import com.pop.messenger.R;

import unnamed.FindFriendsClickHandler;

public class SettingsFindFriendsLayout extends MangoSettingsViewLayout {

	public SettingsFindFriendsLayout(Context context) {
		super(context);
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		// The separator view is hidden directly, on top of hasBottomSeparator reporting none.
		findViewById(R.id.settings_bottom_separator).setVisibility(GONE);
		setOnClickListener(new FindFriendsClickHandler(this));
	}

	@Override
	protected String getTitleText() {
		return getContext().getString(R.string.settings_find_friends);
	}

	@Override
	protected boolean hasBottomSeparator() {
		return false;
	}

	public interface FindFriendsClickListener {

		/**
		 * Called when the user clicks on the find friends item
		 */
		public void onFindFriendClick();
	}
}
