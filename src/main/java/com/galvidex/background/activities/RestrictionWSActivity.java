/*
 * Shows a screen whose only content is the preview layout; it keeps no state and handles no input.
 */
package com.galvidex.background.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import unnamed.ResourceIds;

public class RestrictionWSActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.preview_layout);
	}
}
