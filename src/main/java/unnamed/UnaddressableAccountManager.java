/*
 * Runs device-based account setup. It checks whether the device id already has an account,
 * registers a new unaddressable account when none is found, looks up a country code and stores A/B
 * testing results. init creates the process-wide singleton, which registers with EventBus for
 * three message codes, and destroy tears it down. onRequestCompleted handles each reply by message
 * code, and a 1023 reply may trigger sendRegistrationInfo.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;

import java.util.logging.Level;

public class UnaddressableAccountManager implements MessageListener {
    /**
     * Set only by init and cleared by destroy; the static accessors synchronize on the class.
     */
    private static UnaddressableAccountManager instance = null;

    private UnaddressableAccountManager() {
        EventBus.getInstance().register(1077, this);
        EventBus.getInstance().register(1023, this);
        EventBus.getInstance().register(1102, this);
    }

    /**
     * Must run before getInstance; the constructor registers for codes 1077, 1023 and 1102.
     */
    public synchronized static void init() {
        Preconditions.check(DebugFlags.enabled && instance == null, "the instance should be null");
        instance = new UnaddressableAccountManager();
    }

    public synchronized static void destroy() {
        if(instance != null) {
            // A second destroy skips unregistering because the reference is already null.
            EventBus.getInstance().unregister(instance);
        }
        instance = null;
    }

    public static synchronized UnaddressableAccountManager getInstance() {
        Preconditions.check(DebugFlags.enabled && instance != null, "instance should never be null. Call init()");
        return instance;
    }

    /**
     * Posts 2006, sends the device id check, then starts the country lookup; synchronized on the
     * instance, like onRequestCompleted.
     */
    public synchronized void startUnaddressableAccountRegistration() {
        AppLogger.getInstance().log(Level.INFO, "UnaddressableAccountManager: startUnaddressableAccountRegistration()");

        EventBus.getInstance().post(2006);

        final String udid = SettingsStore.getInstance().getDeviceId();
        new UsernameCheckRequest(udid).send();
        registerWithLocation();
    }

    private void registerWithLocation() {
        if (TextUtils.isEmpty(AppSettings.UserPrefs.getCountryCode())) {
            // Registering before sending keeps the reply from being missed; the 1042 case
            // unregisters after one reply.
            EventBus.getInstance().register(1042, this);
            Location location = LocationTracker.getInstance().getCachedLocation();
            CountryRequest request;
            if (location != null) {
                request = new CountryRequest(location.getLatitude(), location.getLongitude());
            } else {
                // Without a cached location the request carries no coordinates, and a
                // SessionCleanupRunnable for this manager is posted to the main thread.
                request = new CountryRequest();
                CoreApplication.getCoreInstance().getMainThreadHandler().post(new SessionCleanupRunnable(this));
            }
            request.send();
        }
    }

    @Override
    public synchronized void onRequestCompleted(AbstractRequest request, Message msg) {
        switch (msg.what) {
            case 1102:
                if (!MessageUtils.isError(msg)) {
                    AbTestingRequest.AbTestOptionName option = (AbTestingRequest.AbTestOptionName) msg.obj;
                    // Stored like SplashScreen does: the request's feature and the chosen option.
                    AppSettings.UserPrefs.setAbTestFeature(option.getRequest().getFeatureName());
                    AppSettings.UserPrefs.setAbTestVariant(option.getOptionName());
                } else {
                    //No option name & value if there is a failure AB Testing result.
                    AppSettings.UserPrefs.setAbTestFeature(null);
                    AppSettings.UserPrefs.setAbTestVariant(null);
                }
                break;
            case 1077:
                if (!MessageUtils.isError(msg)) {
                    EventBus.getInstance().post(2004);
                }
                break;
            case 1023:
                // Set true only for a non-error reply with both an unaddressable pin and id
                // non-empty; otherwise, error replies included, a new account is registered below.
                // A found username only sets pre-login info.
                boolean accountFound = false;
                if (!MessageUtils.isError(msg)) {
                    AppLogger.getInstance().log(Level.INFO, "UnaddressableAccountManager: found UDID");

                    UsernameCheckRequest.UdidCheckResult result = (UsernameCheckRequest.UdidCheckResult) msg.obj;
                    if (result.isUsernameFound()) {
                        final PreviousAccount account = new PreviousAccount(result.getUsername(), result.getRegisteredPhone(), result.getAssignedPhone(), result.getProduct(), result.hasPassword());
                        ProfileManager.getInstance().setPreLoginInfo(account);
                    }
                    if (result.isUnaddressableAccountFound()) {
                        final String pin = result.getUnaddressablePin();
                        final String id = result.getUnaddressableAccountId();
                        if (!TextUtils.isEmpty(pin) && !TextUtils.isEmpty(id)) {
                            EventBus.getInstance().post(2004);
                            accountFound = true;
                        }
                    }
                }
                // Set on every 1023 reply, error or not.
                AppSettings.UdidFlags.setUdidAvailable(true);

                if (!accountFound) {
                    sendRegistrationInfo();
                }
                break;
            case 1042:
                if (!MessageUtils.isError(msg)) {
                    CountryRequest.CountryResult result = (CountryRequest.CountryResult) msg.obj;
                    String countryCode = result.getCountryCode();
                    if (!TextUtils.isEmpty(countryCode)) {
                        AppSettings.UserPrefs.setCountryCode(countryCode);
                    }
                }
                // Marked sent and unregistered even after an error or an empty country code, so
                // this listener handles no further reply.
                AppSettings.UdidFlags.setUdidSent(true);
                EventBus.getInstance().unregister(1042, this);
                break;
        }
    }


    public void showRegistrationScreen() {
        try {
            // The app's own version name goes into the A/B request; on NameNotFoundException it is
            // only logged and no request is sent.
            PackageInfo packageInfo = CoreApplication.getCoreInstance().getPackageManager().getPackageInfo(CoreApplication.getCoreInstance().getPackageName(), 0);
            new AbTestingRequest(CoreService.getInstance().isUserLoggedIn(), "Registration Screen", new String[]{"FBSSO Only", "All Fields"}, packageInfo.versionName, SettingsStore.getInstance().getDeviceId()).send();
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.getInstance().logException(Level.SEVERE, e);
        }
    }


    private void sendRegistrationInfo() {
        // Combines a password from randomDigits(10) with the device ids, model, OS, app version,
        // session id and time zone offsets into one registration request.
        final String password = IoUtils.GeneralUtils.randomDigits(10);
        final String deviceUdid = SettingsStore.getInstance().getDeviceId();
        final String deviceInstallationId = SettingsStore.getInstance().getInstallationId();
        final String deviceModel = SettingsStore.getInstance().getDeviceModel();
        final String appVersion = CoreApplication.getCoreInstance().getVersionName();
        final String deviceOs = SettingsStore.getInstance().getOsVersion();
        final String deviceSessionId = SettingsStore.getInstance().getSessionId();
        final TimeZoneInfo currentTimestamp = IoUtils.TimeFormat.getDstOffsets();
        new RegisterUnaddressableAccountRequest(password, deviceUdid, deviceInstallationId, deviceModel, appVersion, deviceOs, deviceSessionId, currentTimestamp).send();
    }

}
