/*
 * Runnable that hands a stored keyboard visibility back to the decider's applyKeyboardState so it
 * can retry later.
 */
package unnamed;

class ApplyKeyboardStateTask implements Runnable {

	final boolean visible;
	final KeyboardStateDecider decider;

	ApplyKeyboardStateTask(KeyboardStateDecider decider, boolean visible) {
		this.decider = decider;
		this.visible = visible;
	}

	@Override
	public void run() {
		decider.applyKeyboardState(this.visible);
	}
}
