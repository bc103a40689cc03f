/*
 * Sends tagged analytics events through Loader.logEvent and writes each one to the app logger.
 * Flags in MangoSettings.AdXEventSettings limit the one-time events. logLoginOrSignup records
 * whichever of login or signup happens first and sets its flag. logActiveUser and logMessageEvent
 * then read those flags to pick a login or signup variant, so they add that variant only after
 * logLoginOrSignup has run.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.galvidex.mango.store.preferences.MangoSettings;

public class AdxLogger {
    private static final String LOGIN_MSG = "login_msg";
    private static final String MESSAGE = "message";
    private static final String SIGNUP_MSG = "signup_msg";
    private static final String LOGIN_ACTIVE = "login_active";
    private static final String SIGNUP_ACTIVE = "signup_active";
    private static final String LOGIN = "login";
    private static final String SIGNUP = "signup";
    private static final String START = "start";

    /**
     * Every event passes through here: the tag is logged locally, then passed to Loader.logEvent
     * with both remaining arguments null.
     */
    public final static void logAdxEvent(Context context, String eventTag) {
        AppLogger.getLogger().info("Logging AdX event: " + eventTag);

        Loader.logEvent(context, eventTag, null, null);
    }

    public final static void logAdxCredentials(Context context) {
        ApplicationInfo appInfo;
        try {
            // Reads both values from the application's manifest meta-data; only a
            // NameNotFoundException is caught, and it is logged.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String adxClientId = appInfo.metaData.getString("ADX_CLIENT_ID");
            String packageName = appInfo.metaData.getString("APP_NAME");

            AppLogger.getLogger().info("AdX Credentials: Package name = " + packageName + ", ClientId = " + adxClientId);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.getLogger().info("Can't log AdX Credentials, Error = " + e.getMessage());
        }
    }

    public final static void logActiveUser(Context context) {
        // The active flag is set whether or not a variant was sent, so later calls send nothing
        // while it stays set.
        if (!MangoSettings.AdXEventSettings.getActiveEvent()) {

            // Signup is checked before login here, while logMessageEvent checks login first, so
            // with both flags set the two methods pick different variants.
            if (MangoSettings.AdXEventSettings.getSignup()) {
                logAdxEvent(context, SIGNUP_ACTIVE);
            } else if (MangoSettings.AdXEventSettings.getLogin()) {
                logAdxEvent(context, LOGIN_ACTIVE);
            }

            MangoSettings.AdXEventSettings.setActiveEvent(true);

        }
    }

    public final static void logMessageEvent(Context context) {
        // The plain message event is always sent; a variant is added below only when a login or
        // signup flag is set.
        logAdxEvent(context, MESSAGE);


        if (MangoSettings.AdXEventSettings.getLogin()) {

            logAdxEvent(context, LOGIN_MSG);

        } else if (MangoSettings.AdXEventSettings.getSignup()) {

            logAdxEvent(context, SIGNUP_MSG);
        }
    }

    public final static void logLoginOrSignup(Context context, boolean login) {
        // Only a call made while neither flag is set logs anything: login=true sends "login" and
        // sets the login flag, after which a signup call does nothing.
        if (!MangoSettings.AdXEventSettings.getLogin() && !MangoSettings.AdXEventSettings.getSignup()) {
            if (login) {
                logAdxEvent(context, LOGIN);
                MangoSettings.AdXEventSettings.setLogin(true);
            } else {
                logAdxEvent(context, SIGNUP);
                MangoSettings.AdXEventSettings.setSignup(true);
            }
        }

    }

    /**
     * Logs the start of a session, each time one starts.
     */
    public final static void logAdxStart(Context context) {
        logAdxEvent(context, START);
    }
}
