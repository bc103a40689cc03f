/*
 * Asks the manager's activity, treated as a puppet activity, to show a dialog for an instruction
 * code and payload. It then passes the outcome to a precondition check whose message names the
 * code, the payload and the activity class.
 */
package unnamed;

import com.galvidex.coreui.activities.base.WLCPuppetActivity;

class PuppetInstructionRunnable implements Runnable {

    final AuthorizationManager manager;

    final int code;

    final Object payload;

    PuppetInstructionRunnable(AuthorizationManager manager, int code, Object payload) {
        this.manager = manager;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public void run() {
        // The cast throws ClassCastException when the manager's activity is not a
        // WLCPuppetActivity.
        boolean show = ((WLCPuppetActivity) manager.activity).showDialogFor(code, payload);
        // With the debug flag off, this value is false even when the dialog was shown.
        boolean assertion = DebugFlags.enabled && show;
        Preconditions.require(assertion,
                "instruction not executed! code: " + code + ", payload: " + payload
                        + ", puppet: " + manager.activity.getClass().getSimpleName());
    }
}
