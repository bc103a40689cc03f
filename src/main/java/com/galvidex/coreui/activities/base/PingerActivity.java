/*
 * Base activity that reports each lifecycle callback, plus finish and the user-leave hint, to the
 * PingerApplication singleton. It also records whether the user is leaving through
 * fromUserLeaveHint, which is cleared in onStart and set in onUserLeaveHint, marks the session as
 * leaving, and can run a stored activity launch on resume. Every user interaction resets the idle
 * state through UserInteractionManager.
 */
package com.galvidex.coreui.activities.base;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galvidex.coreui.app.PingerApplication;

import unnamed.AppSettings;
import unnamed.StartActivityRunnable;
import unnamed.UserInteractionManager;

/**
 * Base activity that reports its lifecycle events to the PingerApplication.
 */
public abstract class PingerActivity extends SherlockFragmentActivity {

  /** Determines if the hint was given from the leave request in the UI */
  protected boolean fromUserLeaveHint;

  /** Times the start of an activity automatically at resume **/
  public Runnable onResumeStartActivityRunnable;

  /**
   * Stores the launch rather than starting it immediately; onResume runs it whenever it is
   * non-null, and nothing in this class resets it.
   */
  public void startActivityOnResume(final Intent intent) {
    onResumeStartActivityRunnable = new StartActivityRunnable(this, intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PingerApplication.getInstance().onActivityCreate(this);
  }

  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    PingerApplication.getInstance().onActivityNewIntent(this);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    PingerApplication.getInstance().onActivityRestart(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Cleared on each start so the flag only reflects a leave hint received after the activity
    // became visible again.
    fromUserLeaveHint = false;
    PingerApplication.getInstance().onActivityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    PingerApplication.getInstance().onActivityStop(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    PingerApplication.getInstance().onActivityResume(this);
    if (onResumeStartActivityRunnable != null) {
      onResumeStartActivityRunnable.run();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    PingerApplication.getInstance().onActivityPause(this);
  }

  @Override
  protected void onUserLeaveHint() {
    super.onUserLeaveHint();
    fromUserLeaveHint = true;
    // Besides the local flag, the leaving state is stored in AppSettings, where code outside this
    // activity can read it.
    AppSettings.SessionState.setLeaving(true);
    PingerApplication.getInstance().onUserLeaveHint(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    PingerApplication.getInstance().onActivityDestroy(this);
  }

  @Override
  public void finish() {
    // The application is notified before super.finish(), while the activity is still in its
    // unfinished state.
    PingerApplication.getInstance().onActivityFinish(this);
    super.finish();
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
    // Called for every touch, key or trackball event, so any interaction restarts idle tracking.
    UserInteractionManager.getInstance().enterIdle();
  }

}
