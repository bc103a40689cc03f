package com.galvidex.core.app;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Process;

import java.util.Map;
import java.util.logging.Level;

import unnamed.AppSettings;
import unnamed.ApiRoute;
import unnamed.AnalyticsManager;
import unnamed.AppLogger;
import unnamed.ApplicationInitTask;
import unnamed.BackgroundRestrictor;
import unnamed.BaseRequest;
import unnamed.BuildUtils;
import unnamed.ConsentState;
import unnamed.CoreService;
import unnamed.UncaughtExceptionReporter;
import unnamed.DebugFlags;
import unnamed.DefaultConfig;
import unnamed.ErrorReportSubmitter;
import unnamed.EventBus;
import unnamed.GoogleAnalytics;
import unnamed.LogConfig;
import unnamed.MessageUtils;
import unnamed.ProviderSettings;
import unnamed.ResourceIds;
import unnamed.NumericResourceIds;
import unnamed.SettingsStore;
import unnamed.TextFilter;
import unnamed.Tracker;
import unnamed.DisplayNameProvider;

/**
 * This is the application's initialization point, from where global state and concerns are instantiated.
 */

@ApiRoute(path = "bd9e15ae")
public abstract class CoreApplication extends Application implements BackgroundRestrictor.NameResolver, BackgroundRestrictor.RestrictionCallbacks {

    protected static CoreApplication instance;

    /**
     * Name of the SharedPreferences.
     */
    private static final String SP_NAME = "com.galvidex.core.settings";
    private static final String SP_PERSISTENT_NAME = "com.galvidex.core.settings.persistent";

    /**
     * Returns the keyword to identify this project in logs.
     *
     * @return the keyword to identify this project in logs.
     */
    public abstract String getProduct();

    /**
     * Returns the Configuration about the build.
     *
     * @return the Configuration about the build.
     */
    public abstract LogConfig getBuildConfig();

    /**
     * Returns the applet service.
     *
     * @return the applet service.
     */
    public abstract BaseRequest getAppletService();

    /**
     * Returns true if the main activity of the application is in background.
     *
     * @return <code>true</code> if the application is in the background.
     */
    public abstract boolean isApplicationInBackground();

    /**
     * The actual applet configuration.
     */
    protected ProviderSettings appletConfig;

    /**
     * Application main thread handler
     */
    private Handler mainThreadHandler;

    protected boolean isBackground = true;

    private static final String TAG = CoreApplication.class.getSimpleName() + ": ";

    protected BackgroundRestrictor backgroundRestrictor;

    /**
     * If crashlytics have been started during this run.
     */
    private boolean crashlyticsEnabled = false;

    /**
     * Creates the app configuration and sets additional message descriptions, if any are defined.
     */
    public CoreApplication() {
        MessageUtils.init();
        MessageUtils.setAdditionalDescriptions(getAdditionalMessageDescriptions());

        createAppletConfig();
    }

    /**
     * Creates the applet configuration.
     */
    protected abstract void createAppletConfig();

    /**
     * Returns the applet configuration.
     *
     * @return the applet configuration.
     */
    public ProviderSettings getAppletConfig() {
        return appletConfig;
    }

    /**
     * Handles an upgrade of the app.
     * <p/>
     * This is meant to be overridden by individual apps.
     *
     * @param fromVersion the old version of the app.
     * @param toVersion   the new version of the app.
     */
    public void handleAppUpgrade(final int fromVersion, final int toVersion) {
        //no need for core library.
    }

    /**
     * Checks whether this application is launched for the first time.
     */
    protected void checkForFirstTimeLaunch() {
        if (AppSettings.Launch.isFirstLaunch()) {
            AnalyticsManager.getInstance().logEventWithData("First Launch", "Registration", "Application Launched");
            AppSettings.Launch.setFirstLaunch(false);
            CoreService.getInstance().postAccountStatus();
        }
    }

    /**
     * Creates the "throwaway" initialization task.
     */
    public void createThrowawayAsyncTask() {
        new ApplicationInitTask(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        long start = System.currentTimeMillis();

        mainThreadHandler = new Handler();

        createThrowawayAsyncTask();
        DebugFlags.enabled = getBuildConfig().isLoggable();
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter());
        System.setProperty("http.keepAlive", "false");

        initializeSharedPreferences();
        initializeLogger();
        initializeFlurry();

        setUpBackgroundRestrictions();

        CoreService.init();

        AppLogger.getLogger().info(TAG + "Initialized!");

        ErrorReportSubmitter.getInstance().registerListeners();
        ErrorReportSubmitter.getInstance().submitPendingReports();
        initializeCrashlytics();
        initializeGoogleAnalytics();

        AppLogger.getLogger().info("Flurry App Id: " + getAppletConfig().getDisplayName());

        AppLogger.getLogger().log(Level.INFO, TAG + "onCreate finished in " + (System.currentTimeMillis() - start));
    }

    private void initializeCrashlytics() {
        if (!getBuildConfig().isVerbose()) {
            long start = System.currentTimeMillis();
            boolean debugBuild = BuildUtils.isDebugBuild(getApplicationContext());
            AppLogger.getLogger().log(Level.INFO, TAG + "debug build? " + debugBuild + ", in: " + (System.currentTimeMillis() - start) + " milliseconds");
            if (!debugBuild) {
                startCrashlyticsLogging();
            }
        } else {
            startCrashlyticsLogging();
        }
    }

    private void startCrashlyticsLogging() {
        crashlyticsEnabled = true;
        ConsentState.init(getApplicationContext());
        // update the build property
        ConsentState.setCustomKey("BUILD", getCoreInstance().getBuildConfig().getTag());
    }

    /**
     * Creates the SharedPreferences.
     */
    private void initializeSharedPreferences() {
        SettingsStore store = new SettingsStore();
        SettingsStore.setInstance(store);
        store.init(this, SP_NAME, SP_PERSISTENT_NAME);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        AppLogger.getLogger().log(Level.INFO, "Application terminated !!!");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLogger.getLogger().log(Level.SEVERE, "Application low on memory !!!");

    }

    /**
     * Initializes the logger.
     */
    private void initializeLogger() {
        AppLogger.init(getProduct(), getApplicationContext().getPackageName());
        Level level = getBuildConfig().getLevel();
        AppLogger.getLogger().setLevel(SettingsStore.getInstance().getLoggerLevelOrDefault(level));
        AppLogger.getLogger().info(Process.myPid() + "\t CoreApplication.onCreate()");
    }

    /**
     * Initializes Flurry.
     */
    private void initializeFlurry() {
        AppSettings.SettingsStorage.setInFlurry(getBuildConfig().isEnabled());
        AnalyticsManager.getInstance();
    }

    /**
     * Returns the core instance.
     *
     * @return access to the core instance.
     */
    public static CoreApplication getCoreInstance() {
        return instance;
    }

    /**
     * Returns the version code of the application.
     *
     * @return the version code, or -1 if it can not be read.
     */
    public int getVersionCode() {
        int versionCode = -1;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // if this happens, something is very wrong
        }
        return versionCode;
    }

    /**
     * Returns the version name of the application, as defined in the package info.
     *
     * @return the textual version name for the application
     */
    public String getVersionName() {
        String versionName = "unknown";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default
        }
        return versionName;
    }

    /**
     * Returns the main thread handler for this application.
     *
     * @return the main thread handler for this application.
     */
    @Override
    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    /**
     * Returns a map of additional message descriptions.
     *
     * @return a map of additional message descriptions
     */
    protected Map<Integer, String> getAdditionalMessageDescriptions() {
        return null;
    }

    /**
     * Returns true if the application is in the background.
     *
     * @return true if the application is in the background.
     * @see #isApplicationInBackground()
     * @deprecated use the isApplicationInBackground method.
     */
    @Deprecated
    public boolean isBackground() {
        return isBackground;
    }


    /**
     * Returns if the smartphone is locked with a keyguard or not.
     *
     * @return true if the phone is locked
     */
    public boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    private static Tracker gaTracker;

    private void initializeGoogleAnalytics() {
        gaTracker = GoogleAnalytics.getInstance(this).getTracker(NumericResourceIds.TrackerIds.global_tracker);
        gaTracker.setEnabled(true);
    }

    public Tracker getGATracker() {
        return gaTracker;
    }

    /**
     * Returns the applet specific notification configurator;
     *
     * @return the applet specific notification configurator.
     */
    public TextFilter getNotificationsConfigurator() {
        return new DisplayNameProvider();
    }

    private void setUpBackgroundRestrictions() {
        backgroundRestrictor = new BackgroundRestrictor(getApplicationContext(), this);
        backgroundRestrictor.setNameResolver(this);

        //always allowed actions
        backgroundRestrictor.addAlwaysAllowed(1059, 1026);

        //context allowed actions
        backgroundRestrictor.addContextAllowed(1001, 1056, 1057, 1028);

        EventBus.getInstance().setBackgroundRestrictor(backgroundRestrictor);

    }

    @Override
    public void logRestrictionMessage(String message) {
        AppLogger.getLogger().info(message);
    }

    @Override
    public boolean canLogRestrictionToDb() {
        return !(getBuildConfig() instanceof DefaultConfig);
    }

    @Override
    public Context getRestrictionContext() {
        return getApplicationContext();
    }

    @Override
    public String getNameForId(final int actionId) {
        String name = MessageUtils.getDescription(actionId);
        return name != null ? name : "";
    }

    /**
     * Returns whether Crashlytics has been started during this run.
     *
     * @return whether you have started Crashlytics
     */
    public boolean isCrashlyticsEnabled() {
        return crashlyticsEnabled;
    }
}
