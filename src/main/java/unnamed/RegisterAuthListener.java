/*
 * Auth callbacks for the register-number flow. On success it opens the configured home screen, and
 * on cancel it only logs.
 */
package unnamed;

import android.content.Intent;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.app.PingerApplication;

import java.util.logging.Level;

public class RegisterAuthListener implements AuthorizationManager.AuthorizationListener {
    
    final ListenerActivity activity;
    
    public RegisterAuthListener(ListenerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onAuthorizationSuccessful() {
        AppLogger.getInstance().log(Level.INFO,
                "onRegisterNumberFlowStarted.onAuthorizationSuccessful()");
        
        // The target class comes from the app's applet config, so the home screen differs per
        // configuration.
        Intent intent = new Intent(activity, PingerApplication
                .getInstance().getAppletConfig().getHomeScreen());
        // Marks the intent so that the home screen can close the other open activities.
        intent.putExtra("finish_all", true);
        activity.startActivity(intent);
    }
    
    @Override
    public void onAuthorizationCancelled() {
        AppLogger.getInstance().log(Level.INFO,
                "onRegisterNumberFlowStarted.onAuthorizationCancelled()");
        
    }
}
