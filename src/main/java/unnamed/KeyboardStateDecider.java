/*
 * Singleton that decides soft keyboard visibility for editors kept in the provider hub. Keyboard
 * state callbacks track whether the user collapsed the keyboard; changing that flag posts a
 * DecideKeyboardTask after 200 ms, which computes keyboardVisible and calls applyKeyboardState.
 * That calls showKeyboard and reposts itself through ApplyKeyboardStateTask while editors are
 * missing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.hubs.CProviderHub;

public class KeyboardStateDecider implements KeyboardManager.StateChangeListener, RequestCallback {

	private KeyboardManager keyboardManager;
	/**
	 * Volatile, so any thread reads the latest decided value.
	 */
	volatile boolean keyboardVisible;
	/**
	 * Set when the keyboard went down while meant to be visible, and cleared when the soft
	 * keyboard came up while meant to be hidden.
	 */
	boolean keyboardCollapsed;
	private static KeyboardStateDecider instance;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public KeyboardStateDecider() {
		this.keyboardManager = KeyboardManager.getInstance();
		this.keyboardManager.addStateListener(this);
		EventBus.getInstance().register(1025, this);
		EventBus.getInstance().register(11804, this);
	}

	public static KeyboardStateDecider getInstance() {
		if (instance == null) {
			instance = new KeyboardStateDecider();
		}
		return instance;
	}

	/**
	 * Neither transition schedules a decision; the flag is only read by the next one.
	 */
	@Override
	public void onStateChanged(KeyboardManager.KeyboardState keyboardState, boolean visible) {
		if (keyboardState == KeyboardManager.KeyboardState.KEYBOARD_DOWN && !keyboardCollapsed && keyboardVisible) {
			keyboardCollapsed = true;
		}
		if (keyboardState == KeyboardManager.KeyboardState.SOFT_KEYBOARD_UP && keyboardCollapsed && !keyboardVisible) {
			keyboardCollapsed = false;
		}
	}

	public void collapseKeyboard() {
		setKeyboardCollapsed(true);
	}

	/**
	 * Ignores repeated values, so only a real change logs and schedules a decision.
	 */
	public void setKeyboardCollapsed(boolean keyboardCollapsed) {
		if (keyboardCollapsed != this.keyboardCollapsed) {
			this.keyboardCollapsed = keyboardCollapsed;
			AppLogger.getLogger().info("KeyboardStateDecider: collapseKeyboard(): keyboardCollapsed = " + keyboardCollapsed);
			scheduleDecision();
		}
	}

	/**
	 * Both registered bus codes hide the keyboard at once, bypassing the delayed decision.
	 */
	@Override
	public void onRequestCompleted(AbstractRequest response, Message message) {
		switch (message.what) {
			case 1025:
			case 11804:
				showKeyboard(false);
				break;
		}
	}

	public void scheduleDecision() {
		MangoApplication.getInstance().getMainThreadHandler().postDelayed(new DecideKeyboardTask(this), 200);
	}

	final void applyKeyboardState(final boolean visible) {
		if (MangoApplication.getInstance().isApplicationInBackground()) {
			return;
		}
		// Reposts on the main looper each pass until showKeyboard succeeds or the app goes to
		// background.
		if (!showKeyboard(visible)) {
			// the editors are not available yet; retry on the main thread
			mainHandler.post(new ApplyKeyboardStateTask(this, visible));
		}
	}

	public boolean isKeyboardCollapsed() {
		return keyboardCollapsed;
	}

	/**
	 * Targets LighterText only when showing outside full-pop mode; otherwise it targets
	 * BackStealer if the layer is movable, else CanvasText. Returns false without acting unless
	 * all three editors exist.
	 */
	public boolean showKeyboard(final boolean visible) {
		AppLogger.getLogger().info("KeyboardStateDecider: showKeyboard(): visible = " + visible);
		final Boolean isMovable = CProviderHub.HUB.obtain(Boolean.class, "LayerModeMovable");
		final Boolean isFullPopMode = CProviderHub.HUB.obtain(Boolean.class, "FullPopMode");
		EditText backStealer = CProviderHub.HUB.obtain(EditText.class, "BackStealer");
		EditText canvasText = CProviderHub.HUB.obtain(EditText.class, "CanvasText");
		EditText lighterText = CProviderHub.HUB.obtain(EditText.class, "LighterText");

		if (lighterText != null) {
			if (null != canvasText) {
				if (null != backStealer) {
					if (!visible || (isFullPopMode != null && isFullPopMode)) {
						if (isMovable != null && isMovable) {
							lighterText = backStealer;
						} else {
							lighterText = canvasText;
						}
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
			UIHelper.KeyboardHelper.setKeyboardVisible(lighterText.getContext(), lighterText, visible);
			return true;
		}
		return false;
	}

}
