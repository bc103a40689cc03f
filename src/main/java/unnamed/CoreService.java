package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;

/**
 * The app's core service: one instance per session (init at start-up, destroy and init again at
 * logout). It loads the stored profile, answers what state the account is in, keeps the profile
 * and the phone registration status in ProfileManager up to date from the server's answers (told
 * before the other listeners of those answers), polls the account status while a call
 * confirmation is awaited, starts the applet's own service, starts polling and the address-book
 * sync (at start-up when logged in, and on authentication) and GCM registration, and fetches the
 * inbox on a push (1040). A plain object, not an Android Service: it needs no manifest entry.
 */
public class CoreService implements RequestCallback {

    /** Delay between two account status requests while a retrieve is scheduled. */
    private static final long STATE_RETRIEVE_INTERVAL_MS = 5000;

    private static CoreService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BaseRequest appletService;
    private Runnable stateRetrieve;
    private volatile boolean busy;

    private CoreService() {
        appletService = CoreApplication.getCoreInstance().getAppletService();
    }

    public static synchronized CoreService getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    public static synchronized void init() {
        if (instance != null) {
            return;
        }
        instance = new CoreService();
        instance.start();
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    private void start() {
        ProfileManager.getInstance().loadProfile();
        EventBus bus = EventBus.getInstance();
        // Told first, so the profile and registration status are stored before the
        // authorization flows read them.
        bus.register(1054, this, Integer.MIN_VALUE);
        bus.register(1021, this, Integer.MIN_VALUE);
        bus.register(1020, this, Integer.MIN_VALUE);
        // New credentials (login/refresh, switch device, auto login): fetch status and profile,
        // told last so the credentials are stored first.
        bus.register(1019, this, Integer.MAX_VALUE);
        bus.register(1018, this, Integer.MAX_VALUE);
        bus.register(1087, this, Integer.MAX_VALUE);
        bus.register(1040, this);
        if (appletService != null) {
            appletService.onStart();
        }
        if (isUserLoggedIn() || isUnaddressableAccount()) {
            PollingManager.getInstance().startPolling();
        }
        if (isUserLoggedIn()) {
            ContactManager.getInstance().requestFullSync();
        }
    }

    private void stop() {
        unscheduleStateRetrieve();
        EventBus.getInstance().unregister(this);
        if (appletService != null) {
            appletService.cancel();
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** A user id and pin are stored. */
    public boolean hasStoredCredentials() {
        ProfileManager pm = ProfileManager.getInstance();
        return !TextUtils.isEmpty(pm.getUserId()) && !TextUtils.isEmpty(pm.getPin());
    }

    /** Credentials of a real account that have been validated by a login or registration. */
    public boolean isUserLoggedIn() {
        return hasStoredCredentials() && ProfileManager.getInstance().isRealAccount()
                && ProfileManager.getInstance().hasValidCredentials();
    }

    /** A real account was created but its credentials are not validated yet. */
    public boolean hasPendingRealAccount() {
        return hasStoredCredentials() && ProfileManager.getInstance().isRealAccount()
                && !ProfileManager.getInstance().hasValidCredentials();
    }

    /** The stored credentials belong to an unaddressable (not real) account. */
    public boolean isUnaddressableAccount() {
        return hasStoredCredentials() && !ProfileManager.getInstance().isRealAccount();
    }

    /** The applet registers its users by phone number. */
    public boolean isPhoneRegistrationRequired() {
        return CoreApplication.getCoreInstance().getAppletConfig().getContactType() == ContactType.PHONE;
    }

    /** The account has a registered phone number to send from. */
    public boolean hasSenderId() {
        return !TextUtils.isEmpty(ProfileManager.getInstance().getRegisteredNumber());
    }

    /** Asks the server for the account's phone registration status (answer 1054). */
    public void postAccountStatus() {
        new PhoneRegisterRequest(false, false).send();
    }

    public synchronized boolean isStateRetrieveScheduled() {
        return stateRetrieve != null;
    }

    /** Requests the account status now and again every interval until unscheduled. */
    public synchronized void scheduleStateRetrieve() {
        unscheduleStateRetrieve();
        stateRetrieve = new Runnable() {
            @Override
            public void run() {
                postAccountStatus();
                handler.postDelayed(this, STATE_RETRIEVE_INTERVAL_MS);
            }
        };
        handler.post(stateRetrieve);
    }

    public synchronized void unscheduleStateRetrieve() {
        if (stateRetrieve != null) {
            handler.removeCallbacks(stateRetrieve);
            stateRetrieve = null;
        }
    }

    /** Stores the GCM registration id; "" clears it. */
    public void updateGcmToken(String token) {
        SettingsStore.getInstance().setC2dmRegistrationId(TextUtils.isEmpty(token) ? null : token);
    }

    /** The user is in: poll, sync the address book, register for pushes and process pending messages. */
    public void onUserAuthenticated() {
        AppLogger.getLogger().info("CoreService: user authenticated");
        PollingManager.getInstance().startPolling();
        ContactManager.getInstance().requestFullSync();
        GcmRegistrar.getInstance().register();
        new Thread(new ReportFlushTask(this)).start();
    }

    @Override
    public void onRequestCompleted(AbstractRequest response, Message msg) {
        if (MessageUtils.isError(msg)) {
            return;
        }
        switch (msg.what) {
            case 1054: {
                PhoneRegisterRequest.RegisterResult result = (PhoneRegisterRequest.RegisterResult) msg.obj;
                ProfileManager.getInstance().setValidationState(result.getValidationState());
                if (result.getValidationState() == AccountInfo.ValidationState.VALIDATED
                        && !TextUtils.isEmpty(result.getPhoneNumber())) {
                    ProfileManager.getInstance().setRegisteredNumber(result.getPhoneNumber());
                }
                break;
            }
            case 1021:
                ProfileManager.getInstance().setProfile(((MyProfileRequest.MyProfileResult) msg.obj).getProfile());
                break;
            case 1020:
                ProfileManager.getInstance().setProfile((MyProfile) msg.obj);
                break;
            case 1040:
                InboxManager.getInstance().requestCommunicationsWhenFree();
                break;
            default:
                postAccountStatus();
                new MyProfileRequest().send();
                break;
        }
    }
}
