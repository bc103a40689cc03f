// Stand-in for the Crashlytics crash-reporting SDK facade (outside code; the app names it in
// package unnamed). Nothing is sent anywhere: reported exceptions and custom keys go to the app's
// log, and no report files are cached (getDiskCacheStore gives null).
package unnamed;

import android.content.Context;

import java.util.logging.Level;

public class Crashlytics {
    private static Crashlytics instance;

    /** The SDK kit that finishes start-up; the stand-in is its own kit. */
    final Crashlytics crashlytics = this;
    private boolean initialized;
    private boolean consented;

    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void init(Context context) {
        initializeCore(getInstance(), context, 0f);
        getInstance().crashlytics.finishInitialization();
    }

    public static void initializeCore(Crashlytics core, Context context, float delay) {
        AppLogger.getLogger().info("Crashlytics: crash reporting stand-in for " + context.getPackageName());
    }

    synchronized void finishInitialization() {
        initialized = true;
    }

    public synchronized void setConsented(boolean consented) {
        this.consented = consented;
    }

    public DiskCacheStore getDiskCacheStore() {
        return null;
    }

    public static void logException(Throwable throwable) {
        AppLogger.getLogger().log(Level.SEVERE, "Crashlytics: reported (initialized " + getInstance().initialized
                + ", consented " + getInstance().consented + ")", throwable);
    }

    public static void reportError(AssertionError error) {
        logException(error);
    }

    public static void setCustomKey(String key, String value) {
        AppLogger.getLogger().info("Crashlytics: key " + key + " = " + value);
    }
}
