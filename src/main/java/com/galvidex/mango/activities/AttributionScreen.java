package com.galvidex.mango.activities;

import com.pop.messenger.R;
import android.os.Bundle;

import com.galvidex.coreui.activities.base.ListenerActivity;

/**
 * Shows the attributions of the third-party content and libraries the app uses, opened from
 * settings.
 */
public class AttributionScreen extends ListenerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.attribution_screen);
  }

  @Override
  protected void configureActionBar() {
    super.configureActionBar();
    setActionBarTitle(getString(R.string.settings_attribution));
  }
}
