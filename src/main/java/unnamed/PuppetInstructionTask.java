/*
 * Activity action that forwards a command code and payload to the authorization's current
 * activity, which must be an AuthMangoPuppetActivity. Debug checks report an unstable activity
 * beforehand and a rejected command afterward.
 */
package unnamed;

import android.app.Activity;

import com.galvidex.mango.activities.registration.AuthMangoPuppetActivity;

class PuppetInstructionTask extends ActivityAction {

    final MangoAuthorization authorization;
    final int code;
    final Object payload;

    PuppetInstructionTask(MangoAuthorization authorization, Activity activity, int code, Object payload) {
        super(activity);
        this.authorization = authorization;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public void execute() {

        // The message is built before the check so it can name the activity's class, or null when
        // none is set.
        String puppetStr = "Current activity in unstable state! Activity: " +
                (authorization.activity == null ? "null" : authorization.activity.getClass().getSimpleName());
        Checks.check(DebugFlags.enabled && authorization.activity != null && !authorization.activity.isFinishing() &&
                authorization.activity instanceof AuthMangoPuppetActivity, puppetStr);

        boolean success = ((AuthMangoPuppetActivity) authorization.activity).handleCommand(code, payload);

        String instrFailedStr = "instruction not executed! code: " + code + ", payload: " + payload +
                ", puppet: " + authorization.activity.getClass().getSimpleName();
        Preconditions.check(DebugFlags.enabled && success, instrFailedStr);

    }

}
