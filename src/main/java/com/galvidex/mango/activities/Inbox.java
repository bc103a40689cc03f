package com.galvidex.mango.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galvidex.coreui.activities.CorePrimaryInboxScreen;
import com.galvidex.coreui.fragment.CoreInboxFragment;
import com.galvidex.mango.fragments.MangoInboxFragment;

import unnamed.InboxSharedImageRunnable;

/**
 * The main screen: the inbox. An image shared to the app (ACTION_SEND) opens canvas creation with it.
 */
public class Inbox extends CorePrimaryInboxScreen {

  @Override
  protected CoreInboxFragment createInboxFragment() {
    return new MangoInboxFragment();
  }

  public static CoreInboxFragment getInboxFragment(Inbox inbox) {
    return inbox.inboxFragment;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    openSharedImage(getIntent());
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    openSharedImage(intent);
  }

  private void openSharedImage(Intent intent) {
    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
    if (Intent.ACTION_SEND.equals(intent.getAction()) && uri != null) {
      // Posted so that the inbox fragment is attached first.
      handler.post(new InboxSharedImageRunnable(this, uri));
    }
  }
}
