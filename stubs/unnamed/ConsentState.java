// Stand-in for the Crashlytics crash-reporting SDK facade (outside code; the app names it in
// package unnamed). Nothing is sent anywhere: reported exceptions and custom keys go to the app's
// log, and no report files are cached (getDiskCacheStore gives null).
package unnamed;

import android.content.Context;

import java.util.logging.Level;

public class ConsentState {
    private static ConsentState instance;

    /** The SDK kit that finishes start-up; the stand-in is its own kit. */
    final ConsentState crashlytics = this;
    private boolean initialized;
    private boolean consented;

    public static synchronized ConsentState getInstance() {
        if (instance == null) {
            instance = new ConsentState();
        }
        return instance;
    }

    public static void init(Context context) {
        initializeCore(getInstance(), context, 0f);
        getInstance().crashlytics.finishInitialization();
    }

    public static void initializeCore(ConsentState core, Context context, float delay) {
        AppLogger.getLogger().info("ConsentState: crash reporting stand-in for " + context.getPackageName());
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
        AppLogger.getLogger().log(Level.SEVERE, "ConsentState: reported (initialized " + getInstance().initialized
                + ", consented " + getInstance().consented + ")", throwable);
    }

    public static void reportError(AssertionError error) {
        logException(error);
    }

    public static void setCustomKey(String key, String value) {
        AppLogger.getLogger().info("ConsentState: key " + key + " = " + value);
    }
}
