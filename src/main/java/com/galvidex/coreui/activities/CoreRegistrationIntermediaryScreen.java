package com.galvidex.coreui.activities;

import android.os.Bundle;

import com.galvidex.coreui.activities.base.WLCPuppetActivity;
import com.galvidex.coreui.util.UIHelper;

/**
 * Holds the registration flow while the Facebook single sign-on registration runs: it only shows
 * progress, and the puppet moves on from here (back goes to the puppet as 103).
 */
public class CoreRegistrationIntermediaryScreen extends WLCPuppetActivity {

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    UIHelper.Dialog.showDialog(getSupportFragmentManager(), UIHelper.Dialog.createProgressDialog(this), "loading_dialog");
  }

  @Override
  protected void configureActionBar() {
    getSupportActionBar().hide();
  }
}
