/*
 * Runnable posted by the decider that reads three flags from the provider hub and computes whether
 * the keyboard should show. It stores the result on the decider, then applies it.
 */
package unnamed;

import com.galvidex.mango.hubs.CProviderHub;

class DecideKeyboardTask implements Runnable {

	final KeyboardStateDecider decider;

	DecideKeyboardTask(KeyboardStateDecider decider) {
		this.decider = decider;
	}

	@Override
	public void run() {
		Boolean isFullPopMode = CProviderHub.HUB.obtain(Boolean.class, "FullPopMode", false);
		Boolean isTextModuleSelected = CProviderHub.HUB.obtain(Boolean.class, "SelectedModule", false);
		Boolean isFullPopFullScreen = CProviderHub.HUB.obtain(Boolean.class, "FullPopFullScreen", false);
		// In full-pop mode only a selected text module shows the keyboard; otherwise it shows
		// unless the user collapsed it. A full-screen pop hides it in both cases, e.g.
		// fullPop=false, collapsed=false, fullScreen=true gives false.
		if (isFullPopMode) {
			decider.keyboardVisible = isTextModuleSelected && !isFullPopFullScreen;
		} else {
			decider.keyboardVisible = !decider.keyboardCollapsed && !isFullPopFullScreen;
		}
		AppLogger.getLogger().info("KeyboardStateDecider: decideKeyboardState(): fullPopMode = " + isFullPopMode +
											  ", isTextModuleSelected = " + isTextModuleSelected +
											  ", isFullScreenPopVisible = " + isFullPopFullScreen +
											  ", keyboardCollapsed = " + decider.keyboardCollapsed);
		AppLogger.getLogger().info("KeyboardStateDecider: decideKeyboardState(): visible = " + decider.keyboardVisible);
		decider.applyKeyboardState(decider.keyboardVisible);
	}

}
