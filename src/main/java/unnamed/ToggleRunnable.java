/*
 * Runnable that calls show, showFlagged or hide on the target's owner, each with false, chosen by
 * the visible and flag values captured at construction.
 */
package unnamed;

class ToggleRunnable implements Runnable {

	final ToggleController target;
	final boolean visible;
	final boolean flag;

	ToggleRunnable(ToggleController target, boolean visible, boolean flag) {
		this.target = target;
		this.visible = visible;
		this.flag = flag;
	}

	@Override
	public void run() {
		// flag is consulted only when visible is true; a hide ignores it.
		if (visible) {
			if (flag) {
				target.owner.showFlagged(false);
			} else {
				target.owner.show(false);
			}
		} else {
			target.owner.hide(false);
		}
	}
}
