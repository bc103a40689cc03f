package com.galvidex.coreui.activities.base;

import com.pop.messenger.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.MOSDialog;

import java.util.Set;

import unnamed.AbstractRequest;
import unnamed.EventBus;
import unnamed.MessageUtils;
import unnamed.IoUtils;
import unnamed.ActivityLogoutTask;
import unnamed.RequestCallback;

/**
 * Screen that listens to the event bus. While it is the top activity, PingerApplication adds it to
 * the bus; every screen also registers for the close request 1048. Bus messages arrive on any
 * thread and are handed to the UI thread, where {@link #onMessage} splits them into
 * {@link #onSuccessMessage} and {@link #onErrorMessage}.
 */
public abstract class ListenerActivity extends PingerActivity implements RequestCallback, Handler.Callback {

  /** Taps on the trigger view that open the support screen. */
  private static final int SECRET_TAPS = 5;

  /** UI-thread handler; its messages go through {@link #handleMessage}. */
  protected final Handler handler = new Handler(Looper.getMainLooper(), this);

  /** The last title given to setActionBarTitle, shown again when the custom view is set. */
  private String actionBarTitle;

  /** Counts taps on the trigger view; {@value #SECRET_TAPS} of them open the support screen. */
  private class SupportTrigger implements Runnable, View.OnTouchListener {
    private int taps;

    @Override
    public void run() {
      View trigger = getSupportScreenTriggerView();
      if (trigger != null) {
        trigger.setOnTouchListener(this);
      }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_UP && ++taps == SECRET_TAPS) {
        taps = 0;
        startActivity(new Intent(ListenerActivity.this, PingerApplication.getInstance().getAppletConfig().getSupportScreen()));
      }
      return false;
    }
  }

  /** Body of a 1048 message: every screen closes except {@code activity} and those of {@code classes}. */
  public static class ListenerRequest {
    public Activity activity;
    public Set<Class> classes;
  }

  /** The alert shown when a request failed for lack of network or server. */
  public static class NetworkErrorAlert {
    public static DialogFragment create(boolean connected) {
      return UIHelper.Dialog.createMessageDialog(CoreApplication.getCoreInstance().getString(
          connected ? R.string.error_server_unreachable : R.string.error_no_network), null);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getInstance().register(1048, this);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // After the subclass's setContentView, so the action bar and its custom view exist.
    configureActionBar();
    if (shouldGoToSecret()) {
      setTouchListenerOnSupportTriggerView();
    }
  }

  /** Lets taps on {@link #getSupportScreenTriggerView()} open the support screen, once the views exist. */
  protected void setTouchListenerOnSupportTriggerView() {
    handler.post(new SupportTrigger());
  }

  @Override
  protected void onDestroy() {
    handler.removeCallbacksAndMessages(null);
    EventBus.getInstance().unregister(this);
    super.onDestroy();
  }

  /** Called by the bus on its thread; the message is handled on the UI thread. */
  @Override
  public void onRequestCompleted(AbstractRequest response, Message message) {
    handler.sendMessage(Message.obtain(message));
  }

  @Override
  public boolean handleMessage(Message msg) {
    return !isFinishing() && onMessage(msg);
  }

  /** Sends {@code what} to this screen itself after {@code delay} ms. */
  protected void sendEmptyMessage(int what, long delay) {
    handler.sendEmptyMessageDelayed(what, delay);
  }

  public boolean onMessage(Message msg) {
    switch (msg.what) {
    case 1048:
      if (msg.obj instanceof ListenerRequest) {
        ListenerRequest request = (ListenerRequest) msg.obj;
        if (request.activity == this || request.classes.contains(getClass())) {
          return false;
        }
      }
      finish();
      return true;
    case 1076:
      if (!MessageUtils.isError(msg) && shouldShowMOS()) {
        new MOSDialog(this, getSupportFragmentManager());
        return true;
      }
      break;
    }
    return MessageUtils.isError(msg) ? onErrorMessage(msg) : onSuccessMessage(msg);
  }

  /** Handles a successful message; true when it was handled. */
  public boolean onSuccessMessage(Message msg) {
    return false;
  }

  /** Handles a failed request; true when it was handled. */
  public boolean onErrorMessage(Message msg) {
    return false;
  }

  /** Logs the user out; when done every screen closes (1048) and the splash screen starts. */
  protected void performLogout() {
    new ActivityLogoutTask(this).execute();
  }

  public void showNetworkErrorAlert() {
    UIHelper.Dialog.showDialog(getSupportFragmentManager(), NetworkErrorAlert.create(IoUtils.AudioFeature.isNetworkConnected()), "network_error");
  }

  /** Shows the custom view of {@link #getCustomActionBarView()} in the action bar. */
  protected void configureActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar == null) {
      return;
    }
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setCustomView(getCustomActionBarView());
    if (actionBarTitle != null) {
      // a title set in onCreate, before this custom view existed
      setActionBarTitle(actionBarTitle);
    }
  }

  protected int getCustomActionBarView() {
    return R.layout.actionbar_custom_header;
  }

  protected boolean hasActionBar() {
    return getSupportActionBar() != null && getSupportActionBar().getCustomView() != null;
  }

  /** True when the subclass draws the title itself in its custom view. */
  protected boolean hasCustomTitle() {
    return false;
  }

  protected void setActionBarTitle(String title) {
    actionBarTitle = title;
    if (hasActionBar() && !hasCustomTitle()) {
      ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text)).setText(title);
    }
  }

  /** Whether a marketing opening sequence (MOS) may show over this screen. */
  protected boolean shouldShowMOS() {
    return true;
  }

  /** Whether the support screen trigger is set up on every create. */
  protected boolean shouldGoToSecret() {
    return false;
  }

  protected View getSupportScreenTriggerView() {
    return hasActionBar() ? getSupportActionBar().getCustomView() : null;
  }

  @Override
  public void onBackPressed() {
    onBackButtonPressed();
  }

  /** Back key and action bar home; the default goes back. */
  protected void onBackButtonPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackButtonPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
