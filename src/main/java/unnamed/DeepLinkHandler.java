/*
 * Recognizes the app's own link schemes and hosts, and routes callback links by their "action"
 * query parameter. handleCallback maps that parameter to a CallbackAction and then starts an
 * activity, shows a dialog or restarts through the splash screen, depending on the action and on
 * the login state.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;

import java.util.logging.Level;

public class DeepLinkHandler {
    public interface IntentResultListener {
        public void onIntentResult(Intent intent, int resultCode);
    }
    protected IntentResultListener listener;

    public void setListener(IntentResultListener listener) {
        this.listener = listener;
    }

    /**
     * Prefix match, so any scheme that begins with the literal counts; null or empty returns
     * false.
     */
    public boolean isPingerScheme(final String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        return scheme.startsWith("pinger");
    }

    public boolean isPingerHost(final String host) {
        // Calling equals on the literal makes a null host return false.
        return "pinger".equals(host);
    }

    public boolean isPingerWebsite(final String host) {
        return "www.app.example".equals(host);
    }

    public void handleCallback(Uri data, FragmentActivity fragmentActivity) {
        final CallbackAction action = CallbackAction.fromString(data
                .getQueryParameter("action"));
        // When fromString yields null, the link is ignored.
        if (null != action) {
            AppLogger.getLogger().log(Level.INFO,"handling callback with action: " + action.getAction());
            switch (action) {
            case INVITE:
                // Logged-in users go straight to the home screen with extras that show the back
                // badge and start the invite flow; others start over at the splash screen.
                if (CoreService.getInstance().isUserLoggedIn()) {
                    Intent intent = new Intent(fragmentActivity, PingerApplication.getInstance().getAppletConfig().getHomeScreen());
                    intent.putExtra("back_button_badge_visible", true);
                    intent.putExtra("extra_start_invite_flow", true);
                    fragmentActivity.startActivity(intent);
                } else {
                    UIHelper.SplashNavigator.launchWithSplash(fragmentActivity);
                }
                break;
            case MORE_APPS:
                // Opens the more-apps address with an ACTION_VIEW intent, whatever the login
                // state.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PingerApplication.getInstance().getMoreAppsURL()));
                fragmentActivity.startActivity(intent);
                break;
            case SETTINGS:
                // No login check here, unlike INVITE and REGISTRATION.
                Intent settingsIntent = new Intent(fragmentActivity, PingerApplication.getInstance().getAppletConfig().getHomeScreen());
                settingsIntent.putExtra("back_button_badge_visible", true);
                fragmentActivity.startActivity(settingsIntent);
                break;
            case REGISTRATION:
                if (CoreService.getInstance().isUserLoggedIn()) {
                    UIHelper.Dialog.showDialog(fragmentActivity.getSupportFragmentManager(),
                            UIHelper.Dialog.createMessageDialog(fragmentActivity.getString(R.string.already_logged_in), null),
                            "tag_alreay_logged_in");
                } else {
                    UIHelper.SplashNavigator.launchWithSplash(fragmentActivity);
                }
                break;
            default:
                // Any other action reaches Checks.require with false and the action name.
                Checks.require(false, "callback not handled: " + action.getAction() );
                break;

            }
        }
    }
}
