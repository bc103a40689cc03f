/*
 * Routes deep-link URIs to screens according to their action query parameter. handleCallback maps
 * the parameter to a DeepLinkAction and either starts a settings screen directly, passes an
 * addressing intent to the listener, or builds a canvas-creation intent in openCanvasModule. The
 * canvas intent is posted one second later on the application's main-thread handler through
 * IntentLauncher, which hands it to listener.onIntentResult with the same request code 7 used for
 * addressing. The application class is reached by reflection, and any exception along the way is
 * rethrown unchecked through sneakyThrow.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.galvidex.mango.activities.CanvasCreationScreen;
import com.galvidex.mango.activities.UnifiedMangoAddressingScreen;
import com.galvidex.mango.store.preferences.MangoSettings;

import java.lang.reflect.InvocationTargetException;

public class MangoDeepLinkHandler extends DeepLinkHandler {

    public enum DeepLinkAction {

        SETTINGS("settings"),
        FIND_FRIENDS("findfriends"),
        ACCOUNT_INFO("accountinfo"),
        SETTINGS_SHARE("settingsshareapp"),
        ADDRESSING("addressing"),
        CREATE_GROUP("creategroup"),
        UNADDRESSED_TEXT("unaddressedtextmodule"),
        UNADDRESSED_CAMERA("unaddressedcameramodule"),
        UNADDRESSED_GALLERY("unaddressedphotogallerymodule"),
        UNADDRESSED_IMAGE_SEARCH("unaddressedimagesearchmodule"),
        UNADDRESSED_MUSIC("music");

        private String action;

        DeepLinkAction(String action) {
            this.action = action;
        }

        public String getAction(){
            return action;
        }

        /**
         * Matches on the exact lowercase string each constant holds, such as "music" for
         * UNADDRESSED_MUSIC. Unknown or differently cased values return null. The empty-name
         * assertion only applies when DebugFlags.enabled is true.
         */
        public static final DeepLinkAction fromString(String name) {
            Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(name), "action cannot be empty");

            for(DeepLinkAction action : DeepLinkAction.values()){
                if(action.getAction().equals(name))
                    return action;
            }

            return null;
        }
    }

    @Override
    public boolean isPingerHost(String host) {
        return "mango-android".equals(host) || super.isPingerHost(host);
    }

    @Override
    public boolean isPingerScheme(String scheme) {
        boolean pingerSchemeMatches = super.isPingerScheme(scheme);
        // Any scheme that merely starts with this prefix matches, not only the exact string.
        boolean mangoSchemeMatches = !TextUtils.isEmpty(scheme) && scheme.startsWith("mango-android");
        return pingerSchemeMatches || mangoSchemeMatches;
    }

    @Override
    public void handleCallback(Uri uri, FragmentActivity activity) {
        try {
            DeepLinkAction action = DeepLinkAction.fromString(uri.getQueryParameter("action"));

            // URIs with a missing or unknown action are ignored and nothing is launched.
            if(action == null)
                return;

            switch (action) {
                case SETTINGS:
                    {
                        Intent i = new Intent(activity, Class.forName("com.galvidex.mango.activities.SettingsScreen"));
                        i.putExtra("back_button_badge_visible", true);
                        activity.startActivity(i);
                    }
                    break;
                case ACCOUNT_INFO:
                    {
                        Intent intent = new Intent(activity, Class.forName("com.galvidex.mango.activities.SettingsScreen"));
                        intent.putExtra("start_account_info", true);
                        activity.startActivity(intent);
                    }
                    break;
                case FIND_FRIENDS:
                    // The find-friends screen opens only when the profile has no user id.
                    // Otherwise the link does nothing.
                    if(TextUtils.isEmpty(ProfileManager.getInstance().getUserId())) {
                        Intent intent = new Intent(activity, Class.forName("com.galvidex.mango.activities.SettingsScreen"));
                        intent.putExtra("start_find_friends", true);
                        activity.startActivity(intent);
                    }
                    break;
                case SETTINGS_SHARE:
                    {
                        Intent intent = new Intent(activity, Class.forName("com.galvidex.mango.activities.SettingsScreen"));
                        intent.putExtra("back_button_badge_visible", true);
                        intent.putExtra("extra_share_app", true);
                        activity.startActivity(intent);
                    }
                    break;
                // Both group creation and addressing open the same addressing screen, because
                // CREATE_GROUP falls through to ADDRESSING.
                case CREATE_GROUP:
                case ADDRESSING:
                    {
                        Intent i = new Intent(activity, UnifiedMangoAddressingScreen.class);
                        i.putExtra("back_button_badge_visible", true);
                        listener.onIntentResult(i, 7);
                    }
                    break;

                case UNADDRESSED_TEXT:
                    // Opens the canvas module directly!
                    openCanvasModule(activity, ContentBarType.TEXT, uri);
                    break;
                case UNADDRESSED_CAMERA:
                    openCanvasModule(activity, ContentBarType.CAMERA, uri);
                    break;
                case UNADDRESSED_GALLERY:
                    openCanvasModule(activity, ContentBarType.GALLERY, uri);
                    break;
                case UNADDRESSED_MUSIC:
                    openCanvasModule(activity, ContentBarType.MUSIC, uri);
                    break;
                case UNADDRESSED_IMAGE_SEARCH:
                    openCanvasModule(activity, ContentBarType.IMAGE_SEARCH, uri);
                    break;
            }
        } catch (Throwable t) {
            // sneakyThrow never returns. It is written as a throw only so the compiler accepts
            // that this branch ends here.
            throw sneakyThrow(t);
        }
    }

    private void openCanvasModule(Activity activity, ContentBarType moduleType, Uri uri)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        Intent i = new Intent(activity, CanvasCreationScreen.class);

        // The module is passed as its ordinal, so reordering ContentBarType constants changes
        // which module the receiving screen opens.
        i.putExtra("extra_preselected_module", moduleType.ordinal());    // open the module

        if (moduleType == ContentBarType.IMAGE_SEARCH) {
            String term = uri.getQueryParameter("term");
            if (!TextUtils.isEmpty(term)) {
                // Only plus signs are turned into spaces, so "cute+cats" becomes "cute cats".
                // Other URL escapes are left to getQueryParameter.
                String searchTerm = term.replace("+", " "); // "hello+world" -> "hello world";

                if (!TextUtils.isEmpty(searchTerm))
                    MangoSettings.ToolsSettings.setSearchTerm(searchTerm);
            }
        }

        // Serialize the uri's parameters so they can be passed as an extra
        SerializableBundle rawBundle = SerializableBundle.fromUri(uri);
        i.putExtra("override_instance_state", rawBundle.serialize());

        String resetCoachMarks = uri.getQueryParameter("reset_coach_marks");
        // Only values that Boolean.parseBoolean accepts as true, such as "true" or "TRUE", turn
        // coach marks back on. Anything else leaves the setting unchanged.
        if (!TextUtils.isEmpty(resetCoachMarks) && Boolean.parseBoolean(resetCoachMarks)) {
            MangoSettings.CoachmarksSettings.setShouldDisplay(true);
        }

        // Launch the intent after a delay on the application's main thread handler
        Class<?> mangoApp = Class.forName("com.galvidex.mango.app.MangoApplication");
        // Both reflective calls pass null argument arrays, which Method.invoke treats as no
        // arguments. The first call is static, so it passes a null receiver.
        Object mangoApplication = mangoApp.getMethod("getInstance", (Class<?>[])null).invoke(null, (Object[]) null);
        Handler handler = (Handler) mangoApp.getMethod("getMainThreadHandler", (Class<?>[]) null).invoke(mangoApplication, (Object[]) null);
        // The intent reaches the listener one second later, not before this method returns, and
        // after any settings written above.
        handler.postDelayed(new IntentLauncher(this, i), 1000);
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked. T is inferred as RuntimeException at the call
        // site, so checked exceptions pass through handleCallback without being declared.
        throw (T) thrown;
    }
}
