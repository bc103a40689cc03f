/*
 * Group-addressing screen with a done button; it returns the selected data to its caller with
 * RESULT_OK, finishes, and reports its own tracking name.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.content.Intent;


public class CoreComposeGroupAddressingScreen extends AbstractCoreGroupAddressingScreen {

  @Override
  protected String getDoneButtonText() {
    return getString(R.string.done);
  }

  @Override
  protected void finishWithIntent(Intent data) {
    setResult(RESULT_OK, data);
    finish();
  }


  @Override
  protected String getTrackingName() {
    return "Multiple addressing - Done (before content creation)";
  }
}
