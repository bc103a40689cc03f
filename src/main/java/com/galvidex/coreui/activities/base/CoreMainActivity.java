package com.galvidex.coreui.activities.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galvidex.coreui.app.PingerApplication;

import unnamed.DeepLinkHandler;
import unnamed.OpenUriTask;

/**
 * The app's main screen. A deep link it is started with (pinger scheme and host) goes to the
 * config's {@link DeepLinkHandler} once the screen is up.
 */
public abstract class CoreMainActivity extends ListenerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    openDeepLink(getIntent());
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    openDeepLink(intent);
  }

  private void openDeepLink(Intent intent) {
    Uri uri = intent.getData();
    DeepLinkHandler deepLinkHandler = PingerApplication.getInstance().getAppletConfig().createConfig();
    if (uri != null && deepLinkHandler.isPingerScheme(uri.getScheme()) && deepLinkHandler.isPingerHost(uri.getHost())) {
      handler.post(new OpenUriTask(this, deepLinkHandler, uri));
    }
  }
}
