package com.galvidex.mango.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galvidex.coreui.activities.base.ListenerActivity;

import unnamed.AppLogger;
import unnamed.ExternalAppsPopupRunnable;
import unnamed.IoUtils;

/**
 * A screen without content that lets the user choose the outside app for a link
 * ("extra_url") or for a message to someone off the network ("extra_type_offnet",
 * "extra_recipient", "extra_message_body"), then closes.
 */
public class HandleChooseExternalAppsPopup extends ListenerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      handler.post(new ExternalAppsPopupRunnable(this));
    }
  }

  @Override
  protected void configureActionBar() {
    getSupportActionBar().hide();
  }

  public void sendOffnetMessage(String recipient, String messageBody) {
    choose(IoUtils.GeneralUtils.createSmsIntent(recipient, messageBody));
  }

  public void openExternalUrl(String url) {
    choose(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  private void choose(Intent intent) {
    try {
      startActivity(Intent.createChooser(intent, null));
    } catch (ActivityNotFoundException e) {
      AppLogger.getLogger().info("HandleChooseExternalAppsPopup: no app for " + intent);
    }
    finish();
  }
}
