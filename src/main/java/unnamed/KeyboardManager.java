/*
 * Tracks soft and hard keyboard visibility as a state machine with codes 0 to 6, maps each code to
 * a KeyboardState, and notifies registered listeners on every state set. An ObservableView reports
 * soft keyboard visibility and height changes. onConfigurationChanged reports the hard keyboard
 * and orientation. EventBus request ids 1024 and 1025 trigger refreshView on the main thread,
 * which attaches or detaches that view as an overlay window depending on whether the application
 * is in the background. init must run before getInstance, which otherwise throws.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.keyboard.ObservableView;

import java.util.ArrayList;
import java.util.List;

public class KeyboardManager
    implements ObservableView.KeyboardStateListener, ObservableView.KeyboardHeightListener,
    RequestCallback {

  /**
   * Set only by init; each call replaces it with a new manager.
   */
  private static KeyboardManager instance;

  private List<StateChangeListener> stateListeners =
      new ArrayList<StateChangeListener>();

  private List<HeightChangeListener> heightListeners =
      new ArrayList<HeightChangeListener>();

  /**
   * Overlay view added to the WindowManager by attachView. It supplies soft keyboard visibility
   * and height.
   */
  private ObservableView observableView;

  private boolean attached;
  /**
   * Starts at 0 and is updated on every onConfigurationChanged call.
   */
  private int lastOrientation;

  private boolean softKeyboardUp;
  /**
   * Holds true when the configuration reports HARDKEYBOARDHIDDEN_NO.
   */
  private boolean hardKeyboardHidden;
  /**
   * Saved and restored together with stateCode. It is passed to listeners with each state.
   */
  private boolean wasSoftKeyboardUp;

  private KeyboardState keyboardState;
  /**
   * Current node of the transition table in transition. keyboardState is derived from it in
   * setState.
   */
  private int stateCode;

  public interface StateChangeListener {
    void onStateChanged(KeyboardState state, boolean wasSoftKeyboardUp);
  }

  public interface HeightChangeListener {
    void onHeightChanged();
  }

  public enum KeyboardState {
    UNKNOWN,
    KEYBOARD_DOWN,
    SOFT_KEYBOARD_UP,
    HARD_KEYBOARD_UP
  }

  /**
   * setState(0) notifies no one here because the listener lists are still empty. If a hard
   * keyboard is already out, the 0 to 2 transition runs at once, which satisfies its check because
   * soft keyboard up is still false.
   */
  private KeyboardManager(Context context) {
    observableView = new ObservableView(context);
    observableView.addStateListener(this);
    observableView.addHeightListener(this);
    hardKeyboardHidden = context.getResources().getConfiguration().hardKeyboardHidden ==
        Configuration.HARDKEYBOARDHIDDEN_NO;
    setState(0);
    if (hardKeyboardHidden) {
      triggerTransition(false);
    }
    // These two ids are handled in onRequestCompleted and lead to refreshView.
    EventBus.getInstance().register(1024, this);
    EventBus.getInstance().register(1025, this);
  }

  public static void init(Context context) {
    // Uses the application context, so the manager and its view do not hold the caller's context.
    instance = new KeyboardManager(context.getApplicationContext());
  }

  public static KeyboardManager getInstance() {
    if (instance == null) {
      throw new RuntimeException("KeyboardManager not initialized, call lazyInitializeSingleton" +
          "() first");
    }
    return instance;
  }

  private void attachView(Context context) {
    Assertions.check(DebugFlags.enabled && !attached, "cannot attach twice!");
    AppLogger.getLogger().info("KeyboardManager: attaching the observable view!");

    // The window neither takes focus nor receives touches, so it does not intercept the user's
    // input.
    int layoutCodes = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
    // Zero width and full height, transparent, at the phone priority window type.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(  0,
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
        layoutCodes,
        PixelFormat.TRANSPARENT);

    WindowManager windowManager =
        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.addView(observableView, params);
    // Set only after addView returns, so a failing addView leaves attached false.
    attached = true;
  }

  private void detachView(Context context) {
    Assertions.check(DebugFlags.enabled && attached, "cannot detach when there is nothing " +
        "attached");
    AppLogger.getLogger().info("KeyboardManager: detaching the observable view!");
    WindowManager windowManager =
        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.removeView(observableView);
    attached = false;
  }

  public void onConfigurationChanged(Configuration newConfig) {
    // A hard keyboard change takes precedence. Orientation is only checked when the hard keyboard
    // state is unchanged.
    if ((newConfig.hardKeyboardHidden ==
        Configuration.HARDKEYBOARDHIDDEN_NO) != hardKeyboardHidden) {
      setHardKeyboardUp(
          newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
    } else {
      if (newConfig.orientation != lastOrientation) {
        // orientation changed while only the soft keyboard is up
        if (stateCode == 1) {
          // Forced transition from state 1 to state 5, which reports UNKNOWN. For example,
          // rotating with only the soft keyboard up gives 5, and the soft keyboard then closing
          // moves to 0 with wasSoftKeyboardUp true.
          transition(false, true);
        }
      }
    }
    lastOrientation = newConfig.orientation;
  }

  public void onSaveInstanceState(Bundle outState) {
    // Only the intermediate state 5 is saved. In every other state the bundle is left untouched,
    // so a restore falls back to the current values.
    if (stateCode == 5) {
      outState.putInt("state", stateCode);
      outState.putBoolean("wasSoftKeyboardUp", wasSoftKeyboardUp);
    }
  }

  public void onRestoreInstanceState(Bundle inState) {
    // Always calls setState, so listeners are notified on every restore, even when nothing was
    // saved.
    setState(inState.getInt("state", stateCode), inState.getBoolean("wasSoftKeyboardUp",
        wasSoftKeyboardUp));
  }

  @Override
  public void onKeyboardStateChanged(boolean visible) {
    setSoftKeyboardUp(visible);
  }

  @Override
  public void onHeightChanged() {
    notifyHeightListeners();
  }

  private void notifyHeightListeners() {
    for (HeightChangeListener listener : heightListeners) {
      listener.onHeightChanged();
    }
  }

  private void notifyStateListeners(KeyboardState state, boolean wasSoftKeyboardUp) {
    for (StateChangeListener listener : stateListeners) {
      listener.onStateChanged(state, wasSoftKeyboardUp);
    }
  }

  private void setState(int i) {
    setState(i, false);
  }

  /**
   * Codes 2 and 4 both map to HARD_KEYBOARD_UP, and codes 3, 5 and 6 map to UNKNOWN. A code
   * outside 0 to 6 leaves keyboardState unchanged but is still stored and notified.
   */
  private void setState(int i, boolean wasSoftKeyboardUp) {
    switch (i) {
      case 1:
        keyboardState = KeyboardState.SOFT_KEYBOARD_UP;
        break;
      case 0:
        keyboardState = KeyboardState.KEYBOARD_DOWN;
        break;
      case 2:
        keyboardState = KeyboardState.HARD_KEYBOARD_UP;
        break;
      case 3:
      case 5:
      case 6:
        keyboardState = KeyboardState.UNKNOWN;
        break;
      case 4:
        keyboardState = KeyboardState.HARD_KEYBOARD_UP;
        break;
    }
    stateCode = i;
    this.wasSoftKeyboardUp = wasSoftKeyboardUp;
    // Listeners hear every call, including ones that do not change the state.
    notifyStateListeners(keyboardState, wasSoftKeyboardUp);
  }

  private void triggerTransition(boolean softKeyboardChange) {
    transition(softKeyboardChange, false);
  }

  /**
   * softKeyboardChange tells which keyboard triggered the call, and force is set only by an
   * orientation change. For example, 0, then soft up gives 1, hard out gives 3, soft down gives 4,
   * and hard in gives 0 with wasSoftKeyboardUp true.
   */
  private void transition(boolean softKeyboardChange, boolean force) {
        /* FYI: 0 - Initial state, both keyboards hidden
                1 - Only soft keyboard is visible
                2 - Only hard keyboard is visible
                3, 4, 5, 6 - Intermediate states */

    switch (stateCode) {
      // From hard-only, the only expected event is the hard keyboard going away, which returns to
      // state 0.
      case 2:
        Checks.require(DebugFlags.enabled && (!softKeyboardChange && !hardKeyboardHidden &&
                !softKeyboardUp),
            "Only hard keyboard should transit from visible to hidden but something else" +
            " happened; " + describeTransition(softKeyboardChange));
        setState(0);
        break;

      // Both hidden: a soft event leads to 1, and a hard event leads to 2.
      case 0:
        if (softKeyboardChange) {
          Checks.require(DebugFlags.enabled && softKeyboardUp &&
                  !hardKeyboardHidden, "Soft keyboard is not up; " + describeTransition(
                      softKeyboardChange));
          setState(1);
        } else {
          Checks.require(DebugFlags.enabled && hardKeyboardHidden &&
                  !softKeyboardUp, "Hard keyboard is not up; " + describeTransition(
                  softKeyboardChange));
          setState(2);
        }
        break;

      // Soft-only: a forced call leads to 5, the soft keyboard hiding leads to 0 and records that
      // it was up, and a hard keyboard appearing leads to 3.
      case 1:
        if (force) {
          Checks.require(DebugFlags.enabled && !hardKeyboardHidden &&
                  softKeyboardUp, "Hard keyboard should be down and soft up; " + describeTransition(softKeyboardChange));
          setState(5);
        } else if (softKeyboardChange) {
          Checks.require(DebugFlags.enabled && !hardKeyboardHidden &&
                  !softKeyboardUp, "One or both of the hard and soft keyboard is visible; " + describeTransition(softKeyboardChange));
          setState(0, true);
        } else {
          Checks.require(DebugFlags.enabled && hardKeyboardHidden &&
                  softKeyboardUp, "One or both of the hard and soft keyboard is not visible; " + describeTransition(softKeyboardChange));
          setState(3);
        }
        break;

      // Reached only from a forced rotation. The soft keyboard hiding ends it in state 0.
      case 5:
        Checks.require(DebugFlags.enabled && softKeyboardChange &&
                !hardKeyboardHidden && !softKeyboardUp, "Problem in unstable state; " +
                describeTransition(softKeyboardChange));
        setState(0, true);
        break;

      // Both keyboards up, then the soft one hides, which leaves the hard-only state 4.
      case 3:
        Checks.require(DebugFlags.enabled && softKeyboardChange && hardKeyboardHidden &&
                !softKeyboardUp, "Problem in unstable state; " + describeTransition(softKeyboardChange));
        setState(4);
        break;

      case 6:
        Checks.require(DebugFlags.enabled && softKeyboardChange && hardKeyboardHidden &&
                !softKeyboardUp,
            "Only hard keyboard should transit from visible to hidden but something else" +
            " happened; " + describeTransition(softKeyboardChange));
        setState(4);
        break;

      // Hard keyboard up, reached through 3 or 6. The hard keyboard hiding leads to 0, and the
      // soft keyboard showing leads to 6.
      case 4:
        if (!softKeyboardChange) {
          Checks.require(DebugFlags.enabled &&
                  !hardKeyboardHidden && !softKeyboardUp,
              "Only hard keyboard should transit from visible to hidden but something else" +
              " happened; " + describeTransition(softKeyboardChange));
          setState(0, true);
        } else {
          Checks.require(DebugFlags.enabled && hardKeyboardHidden &&
                  softKeyboardUp,
              "Only hard keyboard should transit from visible to hidden but something else" +
              " happened; " + describeTransition(softKeyboardChange));
          setState(6);
        }
        break;
    }
  }

  /**
   * The isHardKeyboardUp label prints the hardKeyboardHidden field.
   */
  private String describeTransition(boolean softKeyboardChange) {
    return new StringBuilder().append("State transition from: ").append(stateCode)
        .append(" softKeyboardChange = ").append(softKeyboardChange)
        .append(" isHardKeyboardUp = ").append(hardKeyboardHidden)
        .append(" isSoftKeyboardUp = ").append(softKeyboardUp)
        .toString();
  }


  /**
   * Only a real change triggers a transition, so a repeated configuration value is ignored.
   */
  private void setHardKeyboardUp(boolean isHardKeyboardUp) {
    if (hardKeyboardHidden != isHardKeyboardUp) {
      hardKeyboardHidden = isHardKeyboardUp;
      triggerTransition(false);
    }
  }


  /**
   * Same guard as for the hard keyboard. Repeated visibility callbacks do not advance the state
   * machine.
   */
  private void setSoftKeyboardUp(boolean isSoftKeyboardUp) {
    if (isSoftKeyboardUp != softKeyboardUp) {
      softKeyboardUp = isSoftKeyboardUp;
      triggerTransition(true);
    }
  }

  public void addStateListener(StateChangeListener listener) {
    addStateListener(listener, false);
  }

  /**
   * Duplicates are ignored. An immediate notification always passes false for wasSoftKeyboardUp,
   * whatever is stored.
   */
  public void addStateListener(StateChangeListener listener,
                               boolean notifyImmediately) {
    if (!stateListeners.contains(listener)) {
      stateListeners.add(listener);
    }
    if (notifyImmediately) {
      listener.onStateChanged(keyboardState, false);
    }
  }

  public void addHeightListener(HeightChangeListener listener) {
    if (!heightListeners.contains(listener)) {
      heightListeners.add(listener);
    }
  }

  public void removeStateListener(StateChangeListener listener) {
    stateListeners.remove(listener);
  }

  public void removeHeightListener(HeightChangeListener listener) {
    heightListeners.remove(listener);
  }

  public int getKeyboardHeight() {
    return observableView.getKeyboardHeight();
  }

  public boolean isKeyboardShowing() {
    return observableView.isKeyboardVisible();
  }

  /**
   * Attaches only while in the foreground and detaches only while in the background. Otherwise it
   * does nothing, so repeated calls keep the attach and detach assertions satisfied.
   */
  final void refreshView() {
    if (PingerApplication.getInstance().isApplicationInBackground() && attached) {
      detachView(CoreApplication.getCoreInstance().getApplicationContext());
    } else if (!attached && !PingerApplication.getInstance().isApplicationInBackground()) {
      attachView(CoreApplication.getCoreInstance().getApplicationContext());
    }

  }

  public void setForceFullScreen(boolean forceFullScreen) {
    observableView.setForceFullScreen(forceFullScreen);
  }

  @Override
  public void onRequestCompleted(AbstractRequest response, Message requestMessage) {
    int rid = requestMessage.what;

    switch (rid) {
      case 1024:
      case 1025: {
        // Posts the refresh to the main thread handler, so the window add and remove calls run
        // there and not on the thread that delivered the request.
        CoreApplication.getCoreInstance().getMainThreadHandler().post(() ->
            refreshView()
        );
      }
      break;
      default: {
        // do nothing
      }
    }
  }

}
