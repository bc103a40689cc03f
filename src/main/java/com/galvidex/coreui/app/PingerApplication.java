package com.galvidex.coreui.app;


import com.pop.messenger.R;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.flurry.android.FlurryAgent;
import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.activities.base.PingerActivity;
import com.galvidex.coreui.util.UIHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import unnamed.AnrCrashlyticsLogger;
import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.AppStartupTask;
import unnamed.BaseAppConfig;
import unnamed.BuildType;
import unnamed.CacheManager;
import unnamed.ContactType;
import unnamed.CoreService;
import unnamed.MainThreadStallMonitor;
import unnamed.EmojiResourceRegistry;
import unnamed.EventBus;
import unnamed.GifCache;
import unnamed.IdleTimerTask;
import unnamed.IoUtils;
import unnamed.KeyboardManager;
import unnamed.MessageUtils;
import unnamed.NotificationHelper;
import unnamed.OAuthConnectionManager;
import unnamed.ProfileManager;
import unnamed.UserInteractionManager;

/**
 * An extension of CoreApplication that tracks the lifecycle callbacks of PingerActivity instances.
 */
public abstract class PingerApplication extends CoreApplication {

    /**
     * Prefixed to log text so entries from this class can be picked out.
     */
    private static final String TAG = "PingerApplication: ";
    protected static PingerApplication instance;

    private static final String ZIP_EXTENSION = ".zip";
    private static final String LOG_EXTENSION = ".log";
    public static final String DEFAULT_LANGUAGE = "en";

    /** Indicates how many activities of the given application are alive */
    private int aliveActivityCount;

    /** Indicates how many activities of the given application are visible */
    private int startedActivityCount;

    /**
     * Only the most recently resumed ListenerActivity is kept here, and it is the one registered
     * on the EventBus. It is null before the first resume and after the onActivityFinish branch
     * clears it.
     */
    private ListenerActivity topActivity;

    /**
     * Holds no duplicates, because add checks contains first. It is iterated on every resume, so a
     * listener must not add or remove listeners from inside onTopActivityChanged: the for-each
     * would throw ConcurrentModificationException.
     */
    private List<TopActivityChangeListener> topActivityChangeListeners = new ArrayList<TopActivityChangeListener>();

    public static PingerApplication getInstance() {
        return instance;
    }

    public interface TopActivityChangeListener {
        void onTopActivityChanged(Activity topActivity);
    }

    private IdleTimerTask idleTask;

    /**
     * MessageUtils.init() runs while the object is being constructed. That is before onCreate and
     * before instance is assigned.
     */
    public PingerApplication() {
        super();

        MessageUtils.init();
    }

    /**
     * instance is assigned only after super.onCreate() returns. Anything that runs inside the
     * superclass onCreate still sees getInstance() as null on a fresh process.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        long timeStart = System.currentTimeMillis();

        /**
         * workaround to clear the hardware menu button flag and
         * enable the 'ActionBar' overflow menu button for Android 4.0 and up
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getAppletConfig().isFeatureOne()) {
            // This must run before any activity builds its action bar, or that activity reads the
            // original flag value.
            forceOverflow();
        }
        KeyboardManager.init(this);
        NotificationHelper.init();

        // Initialize the cache
        CacheManager.initialize(getApplicationContext(), R.drawable.pinger_logo);
        // CacheManager.initialize must come first, because initImageCache goes through
        // CacheManager.getInstance().
        initImageCache();

        // If enabled add the stall listener to log ANR stacktraces
        if (getBuildConfig().getFormatter() == BuildType.DEV && isCrashlyticsEnabled()) {
            // Only DEV builds with Crashlytics enabled log stalls; other builds add no listener.
            MainThreadStallMonitor.getInstance().addStallListener(new AnrCrashlyticsLogger());
        }

        // Fill cache when the application starts
        GifCache.getInstance().fillCacheAsync(EmojiResourceRegistry.EmojiResources.EmojiPaths.paths);

        // The value is elapsed wall-clock milliseconds since the start of this method, measured
        // after super.onCreate().
        AppLogger.getInstance().log(Level.INFO, TAG + "onCreate finished in " + (System.currentTimeMillis() - timeStart));

        //check if the device has support for a camera
        AppSettings.CameraSettings.setCameraEnabled(UIHelper.CameraUtil.hasCamera());
    }

    /**
     * The AppStartupTask instance is not kept; constructing it is the only call made on it here.
     */
    @Override
    public void createThrowawayAsyncTask() {
        super.createThrowawayAsyncTask();
        new AppStartupTask(this);
    }

    /**
     * Workaround to force the overflow menu button.
     */
    private void forceOverflow() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // The field is static, so the config instance passed to setBoolean is ignored. Any
            // reflection failure is only logged, and the platform's own menu-key value then stays
            // in effect.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(Level.SEVERE, e);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        AppLogger.getInstance().log(Level.INFO, "Application terminated !!!");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        AppLogger.getInstance().log(Level.SEVERE, "Application low on memory !!!");
    }

    /**
     * Handles the onCreate lifecycle for a given PingerActivity.  The activity does not become active until it is started.
     */
    public void onActivityCreate(PingerActivity activity) {
        // Paired with the decrement in onActivityDestroy; hasActivityAlive reads this count.
        aliveActivityCount++;

        AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onCreate");
    }

    /** Handles the onNewIntent lifecycle for a given PingerActivity. */
    public void onActivityNewIntent(PingerActivity activity) {
        AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onNewIntent");
    }

    /** Handles the onRestart lifecycle for a given PingerActivity. */
    public void onActivityRestart(PingerActivity activity) {
        AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onRestart");
    }

    /** Handles the onStart lifecycle for a given PingerActivity. */
    public void onActivityStart(PingerActivity activity) {
        // Every start opens a Flurry session that the matching onActivityStop closes, so sessions
        // are counted per activity, not per app.
        FlurryAgent.onStartSession(activity, getInstance().getAppletConfig().getDisplayName());
        AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onStart");
        // When one activity replaces another, the new one starts before the old one stops. For
        // example, A running gives 1, B starting gives 2, A stopping gives 1. The count therefore
        // never touches 0 and no exit/enter pair fires.
        startedActivityCount++;

        // If the application was in the background and this is the first activity become visible then call the
        // onApplicationEntered event.
        if(isBackground){
            // isBackground is cleared before the callback, so onApplicationEntered runs once per
            // return to the foreground.
            isBackground = false;
            onApplicationEntered();
        }
    }

    /** Handles the onStop lifecycle for a given PingerActivity. */
    public void onActivityStop(PingerActivity activity) {
        AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onStop");
        FlurryAgent.onEndSession(activity);
        startedActivityCount--;

        // If no other activity is showing then the app has been exited
        if(startedActivityCount == 0 && !isBackground){
            // The !isBackground check keeps onApplicationExited from firing twice if the count is
            // already 0.
            isBackground = true;
            onApplicationExited();
        }
    }

    /** Handles the onResume lifecycle for a given PingerActivity. */
    public void onActivityResume(PingerActivity activity) {
        AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onResume");
        if (activity instanceof ListenerActivity) {
            // The old top activity is removed before the new one is added, so at most one
            // ListenerActivity at a time receives EventBus messages.
            EventBus.getInstance().removeListener(topActivity, false);
            topActivity = (ListenerActivity) activity;
            EventBus.getInstance().addListener(topActivity);
        }

        // Notify the listeners about the new top activity
        for (TopActivityChangeListener listener : topActivityChangeListeners) {
            // Listeners are told about every resumed PingerActivity, in registration order, even
            // when it is not a ListenerActivity and topActivity is left unchanged.
            listener.onTopActivityChanged(activity);
        }
    }

    /** Handles the onPause lifecycle for a given PingerActivity. */
    public void onActivityPause(PingerActivity activity) {
        AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onPause");
    }

    /** Handles the onDestroy lifecycle for a given PingerActivity. */
    public void onActivityDestroy(PingerActivity activity) {
        aliveActivityCount--;

        AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onDestroy");
    }

    /** Handles the onFinish lifecycle for a given PingerActivity. */
    public void onActivityFinish(PingerActivity activity) {
        AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onFinish");
        if (!activity.isFinishing() && topActivity == activity) {
            EventBus.getInstance().removeListener(topActivity, false);
            topActivity = null;
        }
    }

    /**
     * @return true if this application has any activities alive.
     */
    public boolean hasActivityAlive() {
        // True while at least one PingerActivity has been created but not yet destroyed.
        return aliveActivityCount != 0;
    }

    /**
     * User leave hint is equivalent to hitting the home button or an app transition event that will cause the activity
     * to transition to the background.
     */
    public void onUserLeaveHint(PingerActivity activity) {
        AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onUserLeaveHint");
    }

    /**
     * Checks back in with the backgroundRestrictor when the app enters the foreground.
     */
    public void onApplicationEntered() {
        backgroundRestrictor.liftBackgroundRestriction();

        UserInteractionManager.getInstance().enterForeground();

        // Handle the user's first launch of the app.
        checkForFirstTimeLaunch();

        // Message.obtain takes from the shared pool. 1024 is the id posted on entering the
        // foreground, and onApplicationExited posts 1025.
        Message message = Message.obtain();
        message.what = 1024;

        EventBus.getInstance().postMessage(message);

        IoUtils.GeneralUtils.setStarted(false);
    }

    /**
     * Checks out with the backgroundRestrictor
     */
    public void onApplicationExited() {
        backgroundRestrictor.moveToBackground();

        UserInteractionManager.getInstance().enterBackground();

        Message message = Message.obtain();
        message.what = 1025;

        EventBus.getInstance().postMessage(message);

        IoUtils.GeneralUtils.setStarted(true);
    }

    /**
     * Returns the number of started activities.
     */
    public int getStartedActivityCount() {
        return startedActivityCount;
    }

    /**
     * Method that fetches the versionCode of the app.
     * @return the versionCode of the app
     */
    @Override
    public int getVersionCode(){
        String packageName = getPackageName();
        // -1 is returned when the package manager cannot find this package.
        int versionCode = -1;
        try {
            versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }

    /**
     * Gets the version name of the app
     * @return the version name currently installed
     */
    @Override
    public String getVersionName(){
        // "unknown" is returned when the package lookup fails.
        String versionName = "unknown";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return versionName;
    }

    public IdleTimerTask getIdleTask() {
        return idleTask;
    }

    public IdleTimerTask createNewIdleTask(Handler handler) {
        // Each call replaces the stored task; the previous one is no longer reachable through
        // getIdleTask.
        idleTask = new IdleTimerTask(handler);
        return idleTask;
    }

    public ListenerActivity getTopActivity() {
        return topActivity;
    }

    public void addTopActivityChangeListener(TopActivityChangeListener listener) {
        // A listener that is already registered is ignored, so it is notified once per resume.
        if (!topActivityChangeListeners.contains(listener)) {
            topActivityChangeListeners.add(listener);
        }
    }

    public void removeTopActivityChangeListener(TopActivityChangeListener listener) {
        // Removes every occurrence of the listener; a listener that is not registered is a no-op.
        while (topActivityChangeListeners.contains(listener)) {
            topActivityChangeListeners.remove(listener);
        }
    }

    public String getTemporaryLogFileName() {
        // For example, a product of "app" gives "<cacheDir>/app.log".
        return getCacheDir() + "/" + getProduct() + LOG_EXTENSION;
    }

    public String getTemporaryZipLogFileName() {
        String path = Environment.getExternalStorageDirectory() + "/" + Environment.getDataDirectory() +
                "/" + getProduct() + "/" + PingerApplication.getInstance().getProduct() + ZIP_EXTENSION;
        return path;
    }

    /**
     * Checks if the application is in the background.
     */
    @Override
    public boolean isApplicationInBackground() {
        return isApplicationInBackground(false);
    }

    /**
     * Checks if the application is in the background.
     */
    public boolean isApplicationInBackground(boolean ignoreActivities) {
        Context context = getApplicationContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Only the single top task is inspected. An empty list counts as foreground.
        List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);

        if (!taskInfo.isEmpty()) {
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            // Another package on top means background. So does this app's configured instant reply
            // screen on top.
            if (!componentInfo.getPackageName().equals(context.getPackageName())) {
                return true;
            } else if (checkInstantReplyScreen(componentInfo.getClassName())) {
                return true;
            } else if (ignoreActivities) {
                // With ignoreActivities set, the task's base activity must also belong to this
                // package for the app to count as foreground.
                ComponentName baseContextInfo = taskInfo.get(0).baseActivity;

                if (!baseContextInfo.getPackageName().equals(context.getPackageName())) {
                    return true;
                } else if (checkInstantReplyScreen(baseContextInfo.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the supplied class name matches the instant reply screen class name.
     */
    private boolean checkInstantReplyScreen(String className) {
        boolean isMatching = false;

        // There is no match when no instant reply class is configured or the class name is empty.
        // Otherwise the fully qualified names are compared.
        Class instantReplyClass = getAppletConfig().getInstantReplyScreen();
        if (instantReplyClass != null && !TextUtils.isEmpty(className)) {
            String instantReplyClassName = instantReplyClass.getName();
            isMatching = instantReplyClassName.equals(className);
        }

        return isMatching;
    }

    public static final String PINGER_MORE_APPS_URL = "http://www.vendor.example/content/newsfeed.html?consumerkey=";
    public static final String PINGER_MORE_APPS_URL_LANG_PARAM_KEY = "lang";
    public static final String PINGER_ZENDESK_URL = "http://support.vendor.example";

    /**
     * Gets the URL for "More Apps."
     */
    public String getMoreAppsURL() {
        // Falls back to "en" when the default locale reports an empty language.
        String currentLanguage = TextUtils.isEmpty(Locale.getDefault().getLanguage()) ?
                DEFAULT_LANGUAGE : Locale.getDefault().getLanguage();
        // For example, group id "42" with locale "fr" gives PINGER_MORE_APPS_URL + "42&lang=fr".
        return PINGER_MORE_APPS_URL + OAuthConnectionManager.getInstance().getGroupId() + "&"
                + PINGER_MORE_APPS_URL_LANG_PARAM_KEY + "=" + currentLanguage;
    }

    /**
     * This method is final, so subclasses change only the non-PHONE path, through
     * getUserIdentifierFromUnknownType. It returns null when a PHONE user is logged out or has
     * neither a phone number nor a username.
     */
    public final String getUserIdentifier(){
        String userId = null;
        switch (CoreApplication.getCoreInstance().getAppletConfig().getContactType()) {
            case PHONE:
                if (CoreService.getInstance().isUserLoggedIn()) {
                    userId = ProfileManager.getInstance().getPingerNumber();
                    // The username is used when no phone number is stored.
                    if (TextUtils.isEmpty(userId)) {
                        userId = ProfileManager.getInstance().getUsername();
                    }
                    // The raw value is normalized as a phone number, then formatted with the
                    // country code currently selected in settings.
                    if (!TextUtils.isEmpty(userId)) {
                        userId = IoUtils.AvatarLoader.formatNumber(IoUtils.AvatarLoader.normalize(userId),
                                AppSettings.WlcSettings.getSelectedCountryCode());
                    }
                }
                break;
            default:
                userId = getUserIdentifierFromUnknownType(CoreApplication.getCoreInstance().getAppletConfig().getContactType());
                break;
        }

        return userId;
    }

    /**
     * Handle the unknown contact type.  Each application should override this and implement specific handles for each specific contact type that is unknown.
     * @param unknownContactType the unknown contactype that was passed in.  Each app should override this with their formatting for each unknowncontacttype
     * @return the user identifier
     */
    protected String getUserIdentifierFromUnknownType(final ContactType unknownContactType){
        // The default yields null for every non-PHONE contact type.
        return null;
    }

    protected void initImageCache() {
        // Subclasses may override this to set different per-size limits.
        CacheManager.getInstance().initCache(CacheManager.CacheSize.SMALL, 0, 0, 30);
        CacheManager.getInstance().initCache(CacheManager.CacheSize.MEDIUM, 0, 0, 20);
        CacheManager.getInstance().initCache(CacheManager.CacheSize.LARGE, 0, 0, 10);
    }

    @Override
    public BaseAppConfig getAppletConfig() {
        // The cast assumes the superclass config is a BaseAppConfig; any other type throws
        // ClassCastException.
        return (BaseAppConfig) super.getAppletConfig();
    }
}
