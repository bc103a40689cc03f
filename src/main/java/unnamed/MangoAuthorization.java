/*
 * Runs phone-based sign-up and login as a persisted state machine over RegistrationState, held in
 * one static instance. Screens report user actions through sendCommand and server replies arrive
 * through onRequestCompleted. Both feed transitionTo, which checks the move, records it as
 * currentTransition and in the visit history, persists the new state, then runs a forward or
 * backward handler that opens screens, sends requests or moves on again. Handlers answer the
 * current screen through relayCommand, which posts numbered instructions after a 300 ms delay. On
 * creation the persisted state is reloaded and folded to a stable one; start needs
 * NOT_AUTHENTICATED, resume needs an intermediary state, and destroyInstance detaches everything.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.activities.CoreRegistrationIntermediaryScreen;
import com.galvidex.coreui.activities.RegisterPhoneNumberNetworkScreen;
import com.galvidex.coreui.activities.RegisterPhoneNumberScreen;
import com.galvidex.coreui.activities.WelcomeScreen;
import com.galvidex.coreui.activities.base.PingerActivity;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.activities.registration.AuthMangoPuppetActivity;
import com.galvidex.mango.activities.registration.ConfirmCountryScreen;
import com.galvidex.mango.activities.registration.FindFriendsScreen;
import com.galvidex.mango.activities.registration.MangoConfirmNumberScreen;
import com.galvidex.mango.activities.registration.MangoCreateAccountScreen;
import com.galvidex.mango.activities.registration.MangoLoginScreen;
import com.galvidex.mango.activities.registration.NameAndPhotoScreen;
import com.galvidex.mango.activities.registration.SMSRegistrationScreen;
import com.galvidex.mango.store.preferences.MangoSettings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import lombok.SneakyThrows;

public class MangoAuthorization implements AuthMangoPuppetActivity.PuppetController, RequestCallback {
    /**
     * Lazily created singleton. Only the class-synchronized getInstance and destroyInstance assign
     * it, so at most one machine exists at a time.
     */
    private static MangoAuthorization instance;
    /**
     * Working country code. INITIAL_CHECK sets it to the user preference or "US", the 1042 reply
     * replaces it, and moveFromInitialCheck and the WELCOME screen launch read it.
     */
    private String countryCode;
    /**
     * Gate for leaving INITIAL_CHECK. Once true, with countryCode non-empty, moveFromInitialCheck
     * moves on to WELCOME without waiting for the UDID flags.
     */
    private boolean triedUdid;
    /**
     * Receives the final outcome. start and resume set it and release clears it, so a callback
     * that runs after destroyInstance would find it null.
     */
    private AuthorizationListener listener;
    /**
     * The most recently begun transition. Each accepted transitionTo replaces it and nothing else
     * clears it, so the "request underway" checks and the argument lookups for codes 107, 108 and
     * 114 and reply 1055 read whichever transition came last, including one chained by a nested
     * handler.
     */
    private StateTransition currentTransition;

    /**
     * States entered since creation, in order and without repeats. Re-entering a state cuts the
     * list back to that state (see addToHistory). wasVisited reads it to decide where back leads.
     */
    private List<RegistrationState> transitionHistory = new ArrayList<RegistrationState>();

    /**
     * Guards transitionHistory only; the state fields are guarded by the instance monitor through
     * the synchronized methods.
     */
    private Object lock = new Object();
    /**
     * In-memory state. Every change made through beginTransition or commitState is also written to
     * MangoSettings, which the constructor reads back after a restart.
     */
    private RegistrationState state;
    /**
     * The screen currently driving the flow. start, resume and attach set it; it launches intents,
     * gets finished, and receives relayed instructions.
     */
    Activity activity;
    /**
     * Start timestamp handed to the confirm and SMS screens. It is reset whenever a call or SMS
     * confirmation starts or a call is retried.
     */
    private long confirmStartedTime;

    /**
     * Recovers the state from persistence. An UNKNOWN saved state means nothing was stored yet, so
     * the account's login status decides. Any other saved state is first folded to a stable one;
     * if that is a final state it is re-derived from the account, because login status can change
     * outside this class.
     */
    private MangoAuthorization() {
        Assertions.check(DebugFlags.enabled && CoreApplication.getCoreInstance().getAppletConfig().getContactType() == ContactType.PHONE,
                "invalid registration type");

        // recover the persisted state on startup
        RegistrationState savedState = MangoSettings.LoginSettings.getAuthState();
        RegistrationState currentState;
        // Example: nothing persisted and the core service reports a logged-in user gives
        // AUTHENTICATED; no login gives NOT_AUTHENTICATED.
        if (savedState == RegistrationState.UNKNOWN) {
            AppLogger.getLogger().log(Level.INFO, "MangoAuthorization:  first use: state unknown");

            currentState = accountState();/*we can't have other states*/
            Preconditions.require(
                    DebugFlags.enabled && currentState == RegistrationState.AUTHENTICATED || currentState == RegistrationState.NOT_AUTHENTICATED,
                    "invalid state after loading profile from unknown state: " + currentState);
        } else {
            // Example: a process that stopped during CREATE_TRYING comes back as CREATE, or as
            // REGISTER when the registration was started after login.
            currentState = adjustToStable(savedState); /*handles unstable*/
            if (TransitionRules.isAuthState(currentState)) {
                AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: initialized in final state: " + currentState);

                // but account state can still "override" our state
                currentState = accountState();
                AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: checked again, ended up in final state: " + currentState);

            } else {
                AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: initialize in intermediary state: " + currentState);
            }
        }

        // Both requirements hold for every branch above: accountState returns a final state and
        // adjustToStable returns a stable one.
        Preconditions.require(DebugFlags.enabled && (currentState != null && currentState != RegistrationState.UNKNOWN),
                "Cannot leave component in unknown state!");
        Preconditions.require(DebugFlags.enabled && (currentState.isStable()), "Don't leave component in unstable state");

        // A changed state is committed through commitState. It re-checks that the old-to-new pair
        // is one recovery can produce, then persists it. Those pairs are UNKNOWN to a final state,
        // an unstable state to its fallback, or a final state flipped by the account.
        if (savedState != currentState) {
            AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: saved and current states are different ACTION!: "
                    + "OldState: " + savedState + ", new state:" + currentState);

            commitState(savedState, currentState);
        } else {
            // An unchanged state is already persisted, so it is only copied into memory.
            state = savedState;

            AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: Finished initialization. State: " + state);

        }
    }

    /**
     * The constructor's recovery runs on first use. After destroyInstance the next call builds a
     * new instance and recovers again from the persisted state.
     */
    public static synchronized MangoAuthorization getInstance() {
        if (instance == null) {
            instance = new MangoAuthorization();
        }
        return instance;
    }

    /**
     * Detaches the instance from the event bus and drops its screen and listener references. The
     * persisted state is left as it was for the next instance to recover.
     */
    public static synchronized void destroyInstance() {
        AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: destroying instance...");

        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /**
     * @return True if the component rests in a stable state other than authenticated or not authenticated.
     */
    public synchronized boolean isIntermediary() {
        // Stable states outside the two final ones count. WELCOME or FIND_FRIENDS return true; a
        // state that fallbackStableState treats as unstable, such as LOGIN_TRYING, returns false.
        return state != RegistrationState.AUTHENTICATED && state != RegistrationState.NOT_AUTHENTICATED && state.isStable();
    }

    /**
     * Starts a fresh run. The forward move to INITIAL_CHECK seeds the country code, and
     * moveFromInitialCheck then normally continues through WELCOME to LOGIN or PRE_CREATE within
     * this same call.
     */
    public synchronized void start(Activity startActivity, AuthorizationListener listener) {
        Assertions.check(DebugFlags.enabled && state == RegistrationState.NOT_AUTHENTICATED,
                "can start only when component is not authenticated: " + state);
        AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: starting authentication...");

        AppSettings.WlcSettings.setRegistrationEverStarted(true);

        this.listener = listener;
        activity = startActivity;

        moveToState(RegistrationState.INITIAL_CHECK, true);
    }

    /**
     * Reopens the screen for the current state without making a transition, so history and the
     * persisted state stay untouched. openInStableState asserts that the state is stable.
     */
    public synchronized void resume(Activity startActivity, AuthorizationListener listener) {
        Assertions.check(DebugFlags.enabled && state != RegistrationState.NOT_AUTHENTICATED && state != RegistrationState.AUTHENTICATED,
                "can resume if component is in intermediary state: " + state);
        AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: resuming authentication from: " + state);

        AppSettings.WlcSettings.setRegistrationEverStarted(true);

        this.listener = listener;
        activity = startActivity;
        openInStableState(state);
    }

    /**
     * Returns whether the state was changed. From AUTHENTICATED it makes a backward move to
     * FIND_FRIENDS, whose handler does nothing when coming from AUTHENTICATED. Already in
     * FIND_FRIENDS it returns false.
     */
    public synchronized boolean forceRegistration() {
        if (TransitionRules.isAuthState(state)) {
            Assertions.check(DebugFlags.enabled && state == RegistrationState.AUTHENTICATED,
                    "can force registration if component is in auth state: " + state);
            moveToState(RegistrationState.FIND_FRIENDS, false);
            return true;
        } else if (state == RegistrationState.FIND_FRIENDS) {
            return false; // nothing to do, we're already in the right state
        } else {
            // jump directly to the state
            state = RegistrationState.FIND_FRIENDS;
            return true;
        }
    }

    /**
     * Single entry point for puppet screens; each message code picks one action. Payload shapes
     * follow what the matching handler reads. For example, 102 sends (username, password,
     * switchDevice), 110 sends (phone, code) and 111 sends (phone, settingsFlag).
     */
    @Override
    public void sendCommand(int messageCode, Object... params) {
        switch (messageCode) {
            // The country pick is persisted before branching, because the later LOGIN, create and
            // number requests read the selected code from WlcSettings. Stored pre-login info from
            // the UDID lookup means a known account, so LOGIN is chosen; otherwise PRE_CREATE.
            case 100: { // country selected
                AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: Received instruction to continue in next screen!");

                // save WlcSettings state. country has been selected and countryCode is set.
                String selectedCode = (String) params[0];
                AppSettings.WlcSettings.setSelectedCountryCode(selectedCode);
                Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(selectedCode), "received empty cc");

                // analytics
                AnalyticsManager.getInstance().recordEventParam("Clicks on Lets do this", "Country selection", CountryManager
                        .getInstance().getCountryByCode(AppSettings.WlcSettings.getSelectedCountryCode()).getName(), true);

                // Analytics End
                if (ProfileManager.getInstance().getPreLoginInfo() != null) {
                    AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: Prelogin info saved, go to login");
                    moveToState(RegistrationState.LOGIN, true);
                } else {
                    AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: Prelogin info NOT saved, go to create account");
                    moveToPreCreate();
                }
                break;
            }
            // Account recovery makes no transition. It listens for reply 1017, which is handled
            // only while in LOGIN, and sends the request for the identifier in params[0].
            case 101: // recover account
                relayCommand(1007, null);
                EventBus.getInstance().register(1017, this);
                new ForgotPasswordRequest((String) params[0]).send();
                break;
            // Forward move to LOGIN_TRYING. Its handler casts params to (String username, String
            // password, Boolean switchDevice), so senders must keep that order.
            case 102:
                AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: Received instruction to start login!");
                relayCommand(1008, null);
                transitionTo(RegistrationState.LOGIN_TRYING, true, params);
                break;
            // Back pressed. Each stable state maps to the state the user returns to, mostly as
            // backward transitions so that handleBackwardTransition can finish screens or cancel
            // pending work.
            case 103: // back pressed
                Assertions.check(DebugFlags.enabled && !TransitionRules.isAuthState(state),
                        "back pressed not allowed in final state: " + state);

                AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: back instruction received in current state: " + state);
                switch (state) {
                    case LOGIN:
                        moveToState(RegistrationState.WELCOME, false);
                        break;
                    // Back from WELCOME is flagged through Checks.require. If execution continues,
                    // the screen is finished and the listener is told the flow was cancelled.
                    case WELCOME:
                        Checks.require(DebugFlags.enabled && false, "cannot be in this state and press back for mango");
                        /*else do default - end Mango*/
                        activity.finish();
                        listener.onAuthorizationCancelled();
                        break;
                    case PRE_CREATE:
                    case FACEBOOK_SSO_REGISTRATION:
                        moveToState(RegistrationState.WELCOME, false);
                        break;
                    case CREATE:
                        moveToState(RegistrationState.PRE_CREATE, false);
                        break;
                    // No transition is made here. The state stays REGISTER while the listener is
                    // cancelled and message 2003 is posted with obj true.
                    case REGISTER: {
                        listener.onAuthorizationCancelled();
                        Message cancelMessage = new Message();
                        cancelMessage.obj = true;
                        cancelMessage.what = 2003;
                        EventBus.getInstance().post(cancelMessage);
                        break;
                    }
                    // If the Facebook number screen is anywhere in history, back returns there;
                    // otherwise it returns to CREATE.
                    case REGISTERING_NUMBER_SMS:
                    case REGISTERING_NUMBER_CALL:
                        if (wasVisited(RegistrationState.FACEBOOK_REGISTER_NUMBER)) {
                            moveToState(RegistrationState.FACEBOOK_REGISTER_NUMBER, false);
                        } else {
                            moveToState(RegistrationState.CREATE, false);
                        }
                        break;
                    // Same history test as above, but the non-Facebook fallback is FIND_FRIENDS.
                    case CODE_INPUT:
                    case CALL_CONFIRM_WAITING:
                        if (wasVisited(RegistrationState.FACEBOOK_REGISTER_NUMBER)) {
                            moveToState(RegistrationState.FACEBOOK_REGISTER_NUMBER, false);
                        } else {
                            moveToState(RegistrationState.FIND_FRIENDS, false);
                        }
                        break;
                    // shouldRecreateProfile is a constant false, so this case goes back to LOGIN.
                    case FACEBOOK_REGISTER_NUMBER: {
                        boolean shouldRecreateProfile = false;
                        moveToState(shouldRecreateProfile ? RegistrationState.CREATE : RegistrationState.LOGIN, false);
                        break;
                    }
                    // Back closes FIND_FRIENDS only in the settings flow, where credentials are
                    // already valid. Otherwise the press is swallowed.
                    case FIND_FRIENDS:
                        if (isSettingsFlow()) {
                            activity.finish();
                        }
                        break;
                    case CONFIRM_COUNTRY:
                        moveToState(RegistrationState.FIND_FRIENDS, false);
                        break;
                    default:
                        break;
                }
                break;
            // Create account. Any call-status polling left from earlier attempts is stopped first.
            // With a pending real account the same params go to REGISTERING_NUMBER_SMS; otherwise
            // they go to CREATE_TRYING, which reads them as (user, email, password).
            case 104:
                AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: Received instruction to start creating account!");
                Assertions.check(DebugFlags.enabled && params.length != 0, "There are no information to create the account!");
                resetAccountStatus();
                relayCommand(1004, null);
                Assertions.check(DebugFlags.enabled && !CoreService.getInstance().isUserLoggedIn(),
                        "user cannot be logged in real account");
                EventBus.getInstance().post(11902);
                if (CoreService.getInstance().hasPendingRealAccount()) {
                    transitionTo(RegistrationState.REGISTERING_NUMBER_SMS, true, params);
                } else {
                    transitionTo(RegistrationState.CREATE_TRYING, true, params);
                }
                break;
            // The request is dropped when the last transition was CREATE or
            // FACEBOOK_SSO_REGISTRATION to LOGIN. Such a request would land in the same state
            // anyway, and transitionTo also ignores a repeat of the same state within 800 ms.
            case 105:
                AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: Received instruction to go to Login screen");
                if (currentTransition == null
                        || !((currentTransition.getFromState() == RegistrationState.CREATE || currentTransition.getFromState() == RegistrationState.FACEBOOK_SSO_REGISTRATION) && currentTransition
                        .getToState() == RegistrationState.LOGIN)) {
                    moveToState(RegistrationState.LOGIN, true);
                } else {
                    AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: "
                            + "Received instruction to go to Login screen, skipping this one, since we have one request underway");
                }
                break;
            // Mirror of 105 for the LOGIN to CREATE pair. The move itself goes to PRE_CREATE.
            case 106:
                AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: Received instruction to go to Create screen");
                if (currentTransition == null
                        || !(currentTransition.getFromState() == RegistrationState.LOGIN && currentTransition.getToState() == RegistrationState.CREATE)) {
                    moveToPreCreate();
                } else {
                    AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: "
                            + "Received instruction to go to Create screen, skipping this one, since we have one request underway");
                }
                break;
            // If the last transition started from FACEBOOK_REGISTER_NUMBER, it returns there
            // backwards with the single argument false, matching the backward handler's
            // one-boolean payload. Otherwise it goes to REGISTER or FIND_FRIENDS, depending on
            // whether registration began after login.
            case 107:
                AppLogger.getLogger().log(Level.INFO,
                        "MangoAuthorization: Received instruction to return to previous screen in order to register another number!");
                if (currentTransition.getFromState() == RegistrationState.FACEBOOK_REGISTER_NUMBER) {
                    transitionTo(RegistrationState.FACEBOOK_REGISTER_NUMBER, false, false);
                } else {
                    moveToState(AppSettings.WlcSettings.isStartedAfterLogin() ? RegistrationState.REGISTER : RegistrationState.FIND_FRIENDS, false);
                }
                break;
            // Retry by call. The number comes from the transition that entered
            // CALL_CONFIRM_WAITING. The backward move to REGISTERING_NUMBER_CALL resets the timer
            // on the confirm screen and sends the registration request again.
            case 108: {
                AppLogger.getLogger().log(Level.INFO,
                        "MangoAuthorization: Received instruction to retry Phone number registration!");
                Assertions.check(DebugFlags.enabled && state == RegistrationState.CALL_CONFIRM_WAITING,
                        "invalid current state: " + state);
                String phoneNumber = (String) currentTransition.getArgs()[0];
                Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), "phone nr received is empty!");
                transitionTo(RegistrationState.REGISTERING_NUMBER_CALL, false, phoneNumber);
                break;
            }
            // From REGISTER the number is confirmed by call. From the Facebook number screen,
            // instruction 1102 is relayed first and then the SMS path starts.
            case 109: // register a phone number
                Assertions.check(DebugFlags.enabled && params.length == 1, "invalid payload");
                Assertions.check(
                        DebugFlags.enabled && state == RegistrationState.REGISTER || state == RegistrationState.FACEBOOK_REGISTER_NUMBER,
                        "invalid state for this request: " + state);
                if (state == RegistrationState.REGISTER) {
                    transitionTo(RegistrationState.REGISTERING_NUMBER_CALL, true, params);
                } else if (state == RegistrationState.FACEBOOK_REGISTER_NUMBER) {
                    relayCommand(1102, false);
                    transitionTo(RegistrationState.REGISTERING_NUMBER_SMS, true, params);
                }
                break;
            // Payload (phone, code). The forward handler stops SMS interception and sends the
            // validation request; reply 1090 decides the next state.
            case 110: // confirm the received code
                Assertions.check(DebugFlags.enabled && params.length == 2, "invalid payload");
                Assertions.check(DebugFlags.enabled && state == RegistrationState.CODE_INPUT, "invalid state for this request: " + state);
                transitionTo(RegistrationState.CODE_CONFIRM_VALIDATING, true, params);
                break;
            // Payload (phone, settingsFlag). The forward handler forwards the flag to the confirm
            // screen as its settings-version extra.
            case 111:
                Assertions
                        .check(DebugFlags.enabled && state == RegistrationState.CODE_INPUT || state == RegistrationState.FIND_FRIENDS, "invalid current state: "
                                + state);
                Assertions.check(DebugFlags.enabled && params.length == 2, "invalid payload");
                transitionTo(RegistrationState.REGISTERING_NUMBER_CALL, true, params);
                break;
            // Backward move to CREATE with the phone number. Coming from CODE_CONFIRM_VALIDATING,
            // the handler restarts SMS registration for that number and finishes the screen.
            case 112: {
                Assertions
                        .check(
                                DebugFlags.enabled && state == RegistrationState.CODE_CONFIRM_VALIDATING,
                                "invalid state: "
                                        + state);

                String phone = (String) params[0];
                Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phone), "invalid payload");
                transitionTo(RegistrationState.CREATE, false, phone);
                break;
            }
            // Facebook login carries the UserInfoData profile as its only argument;
            // LOGIN_FACEBOOK_TRYING reads it back from args[0].
            case 113: { // facebook login
                Assertions.check(DebugFlags.enabled && (state == RegistrationState.LOGIN || state == RegistrationState.FACEBOOK_SSO_REGISTRATION || state == RegistrationState.CREATE), "invalid state: " + state);
                UserInfoData profileFbData = (UserInfoData) params[0];
                Checks.require(DebugFlags.enabled && profileFbData != null, "invalid profile!");
                FacebookLoginHelper.prepare();
                transitionTo(RegistrationState.LOGIN_FACEBOOK_TRYING, true, profileFbData);
                break;
            }
            // Facebook registration reuses the profile stored in the last transition's args, which
            // 113 left as LOGIN_FACEBOOK_TRYING. The request carries a fresh 10-digit partner id
            // and falls back to "US" when no country preference exists. Reply 1047 decides the
            // next state.
            case 114: { // facebook register
                String androidId = Settings.Secure.getString(CoreApplication.getCoreInstance()
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
                String partnarId = IoUtils.GeneralUtils.randomDigits(10);
                UserInfoData facebookUserData = (UserInfoData) currentTransition.getArgs()[0];
                Checks.require(DebugFlags.enabled && facebookUserData != null, "data is empty!");
                String firstName = facebookUserData.getFirstName();
                String lastName = facebookUserData.getLastName();
                String facebookId = facebookUserData.getUserId();
                String selectedCountryCode = AppSettings.UserPrefs.getCountryCode();
                if (TextUtils.isEmpty(selectedCountryCode)) {
                    selectedCountryCode = "US";
                }
                Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(facebookId), "invalid userId");
                EventBus.getInstance().register(1047, this);
                new LinkResponse(partnarId, SettingsStore.getInstance().getInstallationId(), SettingsStore.getInstance()
                        .getDeviceId(), SettingsStore.getInstance().getDeviceModel(), firstName, lastName, selectedCountryCode,
                        androidId, "facebook", facebookId, null, null).send();
                break;
            }
            // Plain backward move to LOGIN. Its handler clears stale account info and stops any
            // call-status polling.
            case 115:
                moveToState(RegistrationState.LOGIN, false);
                break;
            // Same "request underway" guard as 106, but it goes straight to CREATE instead of
            // PRE_CREATE.
            case 116:
                AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: Received instruction to go to Create screen");
                if (currentTransition == null
                        || !(currentTransition.getFromState() == RegistrationState.LOGIN && currentTransition.getToState() == RegistrationState.CREATE)) {
                    moveToState(RegistrationState.CREATE, true);
                } else {
                    AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: "
                            + "Received instruction to go to Create screen, skipping this one, since we have one request underway");
                }
                break;
            case 117:
                moveToState(RegistrationState.CREATE, true);
                break;
            // An empty name is answered at once with a null 1001 and no request. Otherwise reply
            // 11601 relays either the name or a suggested variant.
            case 118: { // check username availability
                String originalUsername = (String) params[0];
                if (TextUtils.isEmpty(originalUsername)) {
                    relayCommand(1001, null);
                    break;
                }
                EventBus.getInstance().register(11601, this);
                relayCommand(999, false);
                new CheckUsernameRequest(originalUsername, "mango").send();
                break;
            }
            case 119:
                EventBus.getInstance().post(11903);
                moveToState(RegistrationState.CONFIRM_COUNTRY, true);
                break;
            // Number for SMS confirmation. The settings flow needs a logged-in account, and a new
            // sign-up needs a pending account, before the SMS request is sent.
            case 120: {
                if (isSettingsFlow()) {
                    Assertions.check(DebugFlags.enabled && CoreService.getInstance().isUserLoggedIn(),
                            "user should have real account");
                } else {
                    Assertions.check(DebugFlags.enabled && CoreService.getInstance().hasPendingRealAccount(),
                            "user should have pending account");
                }
                String number = (String) params[0];
                Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(number),
                        "number should not be empty!");
                EventBus.getInstance().post(11904);
                transitionTo(RegistrationState.REGISTERING_NUMBER_SMS, true, number);
                break;
            }
            // Country confirmed. The selected code is written into the saved profile before moving
            // to AUTHENTICATED. That move has no arguments, so its handler treats it as not being
            // the settings flow.
            case 121: {
                relayCommand(999, false);
                ProfileManager.getInstance().setValidationSource(LoginMode.REGISTRATION);
                Assertions.check(DebugFlags.enabled && CoreService.getInstance().isUserLoggedIn(),
                        "user should be logged in real account by now!");
                String phoneCode = AppSettings.WlcSettings.getSelectedCountryCode();
                AppLogger.getLogger().info("MangoAuthorization: User confirmed country, cc = " + phoneCode);
                ProfileManager.getInstance().getProfile().setCountryCode(phoneCode);
                ProfileManager.getInstance().saveProfileToPrefs();
                moveToState(RegistrationState.AUTHENTICATED, true);
                break;
            }
            // The number is already confirmed, so validation is skipped. The current state picks
            // the SMS or the call variant, and both lead on to AUTHENTICATED with params[0] as the
            // number.
            case 122: // phone already confirmed
                AppLogger.getLogger().info("MangoAuthorization: case REQUEST_PHONE_ALREADY_CONFIRMED: payload[0] = "
                        + params[0] + ", currentState = " + state);
                if (state == RegistrationState.REGISTERING_NUMBER_SMS) {
                    transitionTo(RegistrationState.CODE_CONFIRMED, true, params[0]);
                } else {
                    transitionTo(RegistrationState.CALL_CONFIRMED, true, params[0]);
                }
                break;
            // Unknown codes are only reported through Checks.require and do not change the state.
            default:
                Checks.require(DebugFlags.enabled && false, "unknown instruction: " + messageCode + ", state: " + state);
                break;
        }
    }

    private void moveToPreCreate() {
        moveToState(RegistrationState.PRE_CREATE, true);
    }

    /**
     * With immediate set, the instruction is delivered now and must be handled by the current
     * AuthMangoPuppetActivity, which must not be finishing. Otherwise a PuppetInstructionTask is
     * posted to the main thread 300 ms later, with the activity captured at posting time, giving a
     * newly started screen time to attach.
     */
    private void relayToPuppet(int code, Object payload, boolean immediate) {
        AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: relayCommandToPuppet: code: " + code + ", payload: "
                + payload);
        if (immediate) {
            Assertions.check(DebugFlags.enabled && activity != null && !activity.isFinishing() && activity instanceof AuthMangoPuppetActivity,
                    "Current activity in unstable state! Activity: " + (activity == null ? "null" : activity.getClass().getSimpleName()));
            boolean isCaught = ((AuthMangoPuppetActivity) activity).handleCommand(code, payload);
            Preconditions.require(DebugFlags.enabled && isCaught, "instruction not executed! code: " + code + ", payload: " + payload
                    + ", puppet: " + activity.getClass().getSimpleName());
        } else {
            PingerApplication.getInstance().getMainThreadHandler()
                    .postDelayed(new PuppetInstructionTask(this, activity, code, payload), 300L);
        }
    }

    /**
     * Default relay: always the delayed path, so handlers can relay right after launching a
     * screen.
     */
    void relayCommand(int code, Object payload) {
        relayToPuppet(code, payload, false);
    }

    /**
     * A puppet screen registers itself here when it comes up, so later intents and relays go to
     * the newest screen.
     */
    @Override
    public void attach(AuthMangoPuppetActivity puppet) {
        Assertions.check(DebugFlags.enabled && puppet != null && !puppet.isFinishing(), "setting invalid activity!");
        activity = puppet;
    }

    /**
     * Opens the screen for a stable state without touching state or history; resume uses it.
     * States without a screen here, such as the two final ones, are only reported through
     * Checks.require.
     */
    private void openInStableState(RegistrationState stateToOpenIn) {
        Assertions
                .check(
                        DebugFlags.enabled && (activity != null && !activity.isFinishing()),
                        "current activity in unstable state!");
        Assertions.check(DebugFlags.enabled && stateToOpenIn.isStable(), "we can open only in stable states!");

        AppLogger.getLogger().info("MangoAuthorization: openInStableState(), stateToOpenIn = " + stateToOpenIn);

        switch (stateToOpenIn) {

            case LOGIN: {
                Intent loginIntent = new Intent(activity, MangoLoginScreen.class);
                activity.startActivity(loginIntent);
                break;
            }
            case WELCOME: {
                // The selected country code wins over the stored preference. Example: selected
                // empty and preference "DE" gives "DE" as the screen's extra.
                countryCode = !TextUtils.isEmpty(AppSettings.WlcSettings.getSelectedCountryCode()) ?
                        AppSettings.WlcSettings.getSelectedCountryCode() : AppSettings.UserPrefs.getCountryCode();
                Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(countryCode),
                        "cc set is empty, recover persisted one");

                Intent intent = new Intent(activity, WelcomeScreen.class);
                intent.putExtra("extra_country_code", countryCode);
                activity.startActivity(intent);
                break;
            }
            case FACEBOOK_SSO_REGISTRATION: {
                Intent facebookIntermediaryTrapper = new Intent(activity,
                        CoreRegistrationIntermediaryScreen.class);
                activity.startActivity(facebookIntermediaryTrapper);
                break;
            }
            case PRE_CREATE: {
                Intent createAccountScreenIntent = new Intent(activity, NameAndPhotoScreen.class);
                activity.startActivity(createAccountScreenIntent);
                break;
            }
            case CREATE: {
                Intent createAccountIntent = new Intent(activity, MangoCreateAccountScreen.class);
                activity.startActivity(createAccountIntent);
                break;
            }
            case REGISTER: {
                Intent registerNumberIntent = new Intent(activity, RegisterPhoneNumberScreen.class);
                // The register screen gets finish_all plus the current screen's class name as the
                // one to keep.
                registerNumberIntent.putExtra("finish_all", true);
                registerNumberIntent.putExtra("finish_exclude_class",
                        activity.getClass().getName());
                activity.startActivity(registerNumberIntent);
                break;
            }
            case FIND_FRIENDS: {
                Intent findFriendsIntent = new Intent(activity, FindFriendsScreen.class);
                if (isSettingsFlow()) {
                    findFriendsIntent.putExtra("extra_is_settings_version", true);
                }

                activity.startActivity(findFriendsIntent);
                break;
            }
            case CONFIRM_COUNTRY: {
                Intent confirmCountryIntent = new Intent(activity, ConfirmCountryScreen.class);
                activity.startActivity(confirmCountryIntent);
                break;
            }
            default:
                Checks.require(DebugFlags.enabled && false, "cannot open in unknown stable state: " + state);
                break;
        }
    }

    /**
     * Passing null to the varargs parameter gives a null args array, not an empty one. This is why
     * handlers test getArgs() for null before indexing.
     */
    private void moveToState(RegistrationState toState, boolean forward) {
        transitionTo(toState, forward, null);
    }

    /**
     * Core of the machine. It checks the move against TransitionRules for its direction, replaces
     * currentTransition, sets and persists the new state, and then runs a handler. Handlers may
     * call transitionTo again, which the reentrant monitor allows, so one call can chain several
     * moves, such as CODE_CONFIRMED to AUTHENTICATED.
     */
    private synchronized void transitionTo(RegistrationState toState, boolean forward, Object... args) {
        boolean sameState = state == toState;
        long lastTransitionTime = currentTransition != null ? currentTransition.getTime() : -1;
        // With no previous transition, lastTransitionTime is -1. The logged gap is then
        // meaningless, and the same-state test below is skipped.
        long timeToLastTransition = System.currentTimeMillis() - lastTransitionTime;

        AppLogger.getLogger().info("MangoAuthorization: moveToState! " + (forward ? "forward" : "backwards")
                + " transition from: " + state + ", to: " + toState + ", after: " + timeToLastTransition + " ms");

        // Debounce: a move into the current state within 800 ms of the last one is ignored.
        // Example: a transition at t=10000 and a repeat at t=10500 gives a gap of 500, so it is
        // dropped; at t=10900 the gap is 900, so it proceeds.
        if (sameState && (lastTransitionTime > 0 ? timeToLastTransition < 800 : false)) {

            AppLogger.getLogger().log(Level.SEVERE, "MangoAuthorization: moveToState! Transition to same state in " +
                    timeToLastTransition + "ms is IGNORED: " + state);

            return;
        }

        // validate the transition against the rules for its direction (TransitionRules names the
        // forward table isAllowedTransition and the backward-to-stable one isForwardTransition)
        Assertions.check(DebugFlags.enabled && forward ? TransitionRules.isAllowedTransition(state, toState) :
                        toState.isStable ? TransitionRules.isForwardTransition(state, toState) :
                        TransitionRules.isBackwardTransition(state, toState),
                "Invalid state transition: from: " + state + " to: " + toState);

        // delete previous - auto-cancel
        if (currentTransition != null) {
            AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: deleting old transition: " + currentTransition);
            currentTransition = null;
        }

        // The transition keeps the pre-move state as its from-state and the args as given.
        // Handlers and later replies read both back.
        StateTransition transition = new StateTransition(state, toState, forward,
                System.currentTimeMillis(), args);
        beginTransition(transition);

        // beginTransition has already moved state to the target, so both handlers switch on the
        // destination and use getFromState to tell where the flow came from.
        if (forward) {
            handleForwardTransition(transition);
        } else {
            handleBackwardTransition(transition);
        }
    }

    /**
     * The assertion relies on transitionTo having nulled currentTransition just before. The state
     * is persisted right away, so a process restart from here recovers into this state, or its
     * stable fallback.
     */
    private void beginTransition(StateTransition transition) {
        Assertions.check(DebugFlags.enabled && currentTransition == null,
                "Cannot initiate a new transition while there is one in progress: old:" + currentTransition + ", new: " + transition);
        currentTransition = transition;
        state = transition.getToState();
        addToHistory(state);

        // persist new state
        MangoSettings.LoginSettings.setAuthState(state);
    }

    /**
     * Linear scan under the history lock. The list holds each state at most once, so it stays
     * short.
     */
    private boolean wasVisited(RegistrationState stateToCheck) {
        synchronized (lock) {
            for (RegistrationState each : transitionHistory) {
                if (each == stateToCheck) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the history free of loops. Example: [WELCOME, LOGIN, LOGIN_TRYING, REGISTER] plus
     * LOGIN finds LOGIN at position 1 and removes three entries, giving [WELCOME], then appends to
     * give [WELCOME, LOGIN].
     */
    private void addToHistory(RegistrationState stateToCheck) {
        synchronized (lock) {
            int position = -1;
            int size = transitionHistory.size();
            for (int i = 0; i < size; i++) {
                RegistrationState each = transitionHistory.get(i);
                if (each == stateToCheck) {
                    position = i;
                    break;
                }
            }

            if (position >= 0) {
                // Each pass removes the element now sitting at position, so size minus position
                // passes clear the tail from that point.
                for (int i = position; i < size; i++) {
                    transitionHistory.remove(position);
                }
            }

            transitionHistory.add(stateToCheck);
        }
    }

    /**
     * Runs after a backward move. It finishes screens that should not stay on the stack, restarts
     * requests that must be resent, and passes errors back to the returning screen.
     */
    private void handleBackwardTransition(StateTransition transition) {
        switch (transition.getToState()) {
            // Reaching NOT_AUTHENTICATED ends the flow: the screen closes and the listener hears a
            // cancellation.
            case NOT_AUTHENTICATED:
                activity.finish();
                listener.onAuthorizationCancelled();
                break;
            // WELCOME has no backward handling of its own; it chains straight on to
            // NOT_AUTHENTICATED.
            case WELCOME:
                moveToState(RegistrationState.NOT_AUTHENTICATED, false);
                break;
            // Returning to LOGIN drops stale account info and stops call-status polling. If coming
            // from the Facebook number screen, that screen is also closed.
            case LOGIN:
                IoUtils.LocaleUtils.clearStaleAccountInfo();
                relayCommand(998, null);
                resetAccountStatus();

                if (transition.getFromState() == RegistrationState.FACEBOOK_REGISTER_NUMBER) {
                    activity.finish();
                }
                break;
            // From AUTHENTICATED nothing happens; from any other state, REGISTER falls through to
            // the CREATE handling below.
            case REGISTER:
                if (transition.getFromState() == RegistrationState.AUTHENTICATED) {
                    break;
                }
            case FACEBOOK_SSO_REGISTRATION:
            case CREATE:
                switch (transition.getFromState()) {
                    case REGISTERING_NUMBER_CALL:
                        activity.finish();
                        break;
                    // Example: an SMS attempt for one number sent back with that single number as
                    // argument turns into a forward call-confirmation attempt for the same number.
                    case REGISTERING_NUMBER_SMS:
                        if (transition.getArgs() != null && transition.getArgs().length == 1) {
                            String phoneNumber = (String) transition.getArgs()[0];
                            transitionTo(RegistrationState.REGISTERING_NUMBER_CALL, true, phoneNumber);
                        }
                        break;
                    case CALL_CONFIRM_WAITING:
                        UIHelper.NameUtil.startSecondBackgroundTask();
                        activity.finish();
                        break;
                    case CODE_INPUT:
                        SmsRegistrationManager.getInstance().unregister();
                        activity.finish();
                        break;
                    // Args come from the failed 1047 reply as (isConnectionError, arg2). Only a
                    // non-connection error is relayed as 1001 with its code.
                    case CREATE_TRYING:
                        Checks.require(DebugFlags.enabled && transition.getArgs() != null && transition.getArgs().length == 2,
                                "Wrong payload; transition from: " + transition);
                        boolean isConnectionError = (Boolean) transition.getArgs()[0];
                        if (!isConnectionError) {
                            relayCommand(1001, (Integer) transition.getArgs()[1]);
                        }
                        break;
                    // Reached through code 112. The code's number is sent through SMS registration
                    // again, and the validation screen is closed.
                    case CODE_CONFIRM_VALIDATING: {
                        String phoneNumber = (String) transition.getArgs()[0];
                        transitionTo(RegistrationState.REGISTERING_NUMBER_SMS, true, phoneNumber);
                        activity.finish();
                        break;
                    }
                    default:
                        Checks.require(DebugFlags.enabled && false, "unhandled backward transition: " + transition);
                        break;
                }
                break;
            case PRE_CREATE:
                activity.finish();
                break;
            // Call retry from code 108. The new start time goes immediately to the confirm screen,
            // which must be the screen in focus, and the registration request is sent again.
            case REGISTERING_NUMBER_CALL:
                switch (transition.getFromState()) {
                    case CALL_CONFIRM_WAITING: {
                        String phoneNumber = (String) transition.getArgs()[0];
                        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), "phone number is empty!");
                        Assertions.check(DebugFlags.enabled && activity instanceof MangoConfirmNumberScreen,
                                "The confirm number activity is not in focus!");
                        confirmStartedTime = System.currentTimeMillis();
                        relayToPuppet(1003, confirmStartedTime, true);
                        EventBus.getInstance().register(1055, this);
                        new RegisterPhoneNumberRequest(AppSettings.WlcSettings.getSelectedCountryCode(),
                                phoneNumber).send();
                        break;
                    }
                    default:
                        Checks.require(DebugFlags.enabled && false, "unhandled backward transition: " + transition);
                        break;
                }
                break;
            // Reached from a failed 1090 validation; the code-input screen is told through
            // instruction 1005.
            case CODE_INPUT:
                relayCommand(1005, null);
                break;
            case FACEBOOK_REGISTER_NUMBER:
                // Accepts either no args or the single boolean sent by code 107.
                Checks.require(DebugFlags.enabled && (transition.getArgs() == null || transition.getArgs().length == 1),
                        "Wrong payload; transition from: " + transition);
                boolean recreateProfile = transition.getArgs() != null && (Boolean) transition.getArgs()[0];
                break;
            // From AUTHENTICATED, as with forceRegistration, nothing happens. From the
            // number-confirmation screens the current screen closes. In both non-AUTHENTICATED
            // cases the returning screen gets 998 and call-status polling stops.
            case FIND_FRIENDS:
                if (transition.getFromState() == RegistrationState.AUTHENTICATED) {
                    break;
                }

                if (transition.getFromState() == RegistrationState.CODE_INPUT || transition.getFromState() == RegistrationState.CONFIRM_COUNTRY
                        || transition.getFromState() == RegistrationState.CALL_CONFIRM_WAITING
                        || transition.getFromState() == RegistrationState.REGISTERING_NUMBER_CALL) {
                    activity.finish();
                }
                relayCommand(998, null);
                resetAccountStatus();
                break;
            default:
                Checks.require(DebugFlags.enabled && false, "Transition not handled: " + transition);
                break;
        }
    }

    /**
     * Runs after a forward move. SneakyThrows lets the reflection calls and listener exceptions
     * propagate without a throws clause.
     */
    @SneakyThrows
    private void handleForwardTransition(StateTransition transition) {
        // The switch reads currentTransition, which beginTransition has just set to this
        // transition, so it matches transition.getToState().
        switch (currentTransition.getToState()) {
            // After opening the login screen, a screen coming from the create side is finished so
            // that back does not return to it.
            case LOGIN: {
                Assertions.check(DebugFlags.enabled && (activity != null && !activity.isFinishing()), "current activity in unstable state!");
                Intent fromLoginIntent = new Intent(activity, MangoLoginScreen.class);
                activity.startActivity(fromLoginIntent);
                if (currentTransition.getFromState() == RegistrationState.CREATE || currentTransition.getFromState() == RegistrationState.PRE_CREATE
                        || currentTransition.getFromState() == RegistrationState.FACEBOOK_SSO_REGISTRATION) {
                    activity.finish();
                }
                IoUtils.LocaleUtils.clearStaleAccountInfo();
                break;
            }
            // No screen opens here; WELCOME moves straight on. A recorded last endpoint of LOGIN,
            // or when unknown the presence of pre-login info, picks LOGIN; otherwise PRE_CREATE.
            case WELCOME: {
                RegistrationState lastSeen = MangoSettings.RegistrationSettings.getSelectedEndpoint();

                // in case we are not sure, ask the profile
                boolean isStartedAfterLogin = lastSeen == RegistrationState.UNKNOWN ? ProfileManager.getInstance().getPreLoginInfo() != null
                        : lastSeen == RegistrationState.LOGIN;

                if (isStartedAfterLogin) {
                    moveToState(RegistrationState.LOGIN, true);
                } else { /*go with default*/
                    moveToState(RegistrationState.PRE_CREATE, true);
                }
                break;
            }
            case FACEBOOK_SSO_REGISTRATION: {
                Assertions.check(DebugFlags.enabled && (activity != null && !activity.isFinishing()), "current activity in unstable state!");
                Intent facebookIntermediaryTrapper = new Intent(activity, CoreRegistrationIntermediaryScreen.class);
                activity.startActivity(facebookIntermediaryTrapper);
                if (currentTransition.getFromState() == RegistrationState.LOGIN) {
                    activity.finish();
                }
                break;
            }
            case PRE_CREATE: {
                Assertions.check(DebugFlags.enabled && (activity != null && !activity.isFinishing()), "current activity in unstable state!");
                final Intent createAccountScreenIntent = new Intent(activity, NameAndPhotoScreen.class);
                activity.startActivity(createAccountScreenIntent);
                if (currentTransition.getFromState() == RegistrationState.LOGIN) {
                    activity.finish();
                }
                break;
            }
            case CREATE: {
                Assertions.check(DebugFlags.enabled && (activity != null && !activity.isFinishing()), "current activity in unstable state!");
                final Intent createAccountScreenIntent = new Intent(activity, MangoCreateAccountScreen.class);
                activity.startActivity(createAccountScreenIntent);
                if (currentTransition.getFromState() == RegistrationState.LOGIN || currentTransition.getFromState() == RegistrationState.PRE_CREATE) {
                    activity.finish();
                }
                break;
            }
            // Reached after login when the account must still register a phone. The 1054 reply has
            // already invalidated the credentials, which the second assertion checks.
            case REGISTER: {
                Assertions.check(DebugFlags.enabled && (activity != null && !activity.isFinishing()), "current activity in unstable state!");
                Assertions.check(DebugFlags.enabled && (!ProfileManager.getInstance().hasValidCredentials()),
                        "Credentials must be invalidated at this point.");
                Intent registerNumberIntent = new Intent(activity, RegisterPhoneNumberScreen.class);
                registerNumberIntent.putExtra("finish_all", true);
                activity.startActivity(registerNumberIntent);
                break;
            }
            // Only reachable after the 1047 link reply in LOGIN_FACEBOOK_TRYING. The waiting
            // screen gets 998 and the network number screen opens.
            case FACEBOOK_REGISTER_NUMBER: {
                Assertions.check(DebugFlags.enabled && (currentTransition.getFromState() == RegistrationState.LOGIN_FACEBOOK_TRYING),
                        "invalid from state");
                relayCommand(998, null);

                Intent registerFacebookNumberIntent = new Intent(activity, RegisterPhoneNumberNetworkScreen.class);
                activity.startActivity(registerFacebookNumberIntent);
                break;
            }
            // Records whether this SMS registration began from REGISTER (after login); recovery
            // and code 107 read that flag. Reply 1055 moves on to CODE_INPUT or to an error path.
            case REGISTERING_NUMBER_SMS: {
                boolean startedAfterLogin = transition.getFromState() == RegistrationState.REGISTER;
                AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: Started as additional req after login: "
                        + startedAfterLogin);
                AppSettings.WlcSettings.setStartedAfterLogin(startedAfterLogin);
                String numberSms = (String) transition.getArgs()[0];
                Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(numberSms), "phone number is empty!");
                EventBus.getInstance().register(1055, this);
                new RegisterPhoneNumberRequest(AppSettings.WlcSettings.getSelectedCountryCode(),
                        numberSms, RegisterPhoneNumberRequest.ValidationType.SMS).send();
                break;
            }
            // Opens the confirm screen with the number, start time and settings flag, then sends
            // the call request. Reply 1055 moves on to CALL_CONFIRM_WAITING. When switching from
            // SMS input to a call, the SMS screen is then finished.
            case REGISTERING_NUMBER_CALL: {
                boolean startedAfterLogin = transition.getFromState() == RegistrationState.REGISTER;
                AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: Started as additional req after login: "
                        + startedAfterLogin);
                AppSettings.WlcSettings.setStartedAfterLogin(startedAfterLogin);
                String numberFromCall = (String) transition.getArgs()[0];
                // args[1], when present, is the settings-version flag handed to the confirm screen,
                // so senders pass (number) or (number, flag) in that order.
                Boolean isSettingsVersion = transition.getArgs().length > 1 ? (Boolean) transition.getArgs()[1] : Boolean.FALSE;
                Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(numberFromCall), "phone number is empty!");
                confirmStartedTime = System.currentTimeMillis();
                EventBus.getInstance().post(11907);
                Intent confirmNumberIntent = new Intent(activity, MangoConfirmNumberScreen.class);
                confirmNumberIntent.putExtra("key_reg_number", numberFromCall);
                confirmNumberIntent.putExtra("extra_confirmation_started_time", confirmStartedTime);
                confirmNumberIntent.putExtra("extra_is_settings_version", isSettingsVersion);
                activity.startActivity(confirmNumberIntent);
                EventBus.getInstance().register(1055, this);
                String doubleCheckedCountryCode = AppSettings.WlcSettings.getSelectedCountryCode();
                new RegisterPhoneNumberRequest(doubleCheckedCountryCode, numberFromCall).send();

                if (currentTransition.getFromState() == RegistrationState.CODE_INPUT) { /* go from SMS to Call*/
                    activity.finish();
                }

                break;
            }
            // Restarts the account-state polling so that a single schedule is active, and listens
            // for 1054. Each 1054 reply reports the call's validation status until it is validated
            // or fails.
            case CALL_CONFIRM_WAITING:
                if (CoreService.getInstance().isStateRetrieveScheduled()) {
                    CoreService.getInstance().unscheduleStateRetrieve();
                }
                EventBus.getInstance().register(1054, this);
                CoreService.getInstance().scheduleStateRetrieve();
                break;
            // Only the SMS path opens a screen: the code entry screen, with SMS interception
            // forwarding received messages to this machine. This path asserts that the registering
            // screen is FindFriendsScreen.
            case CODE_INPUT:
                if (transition.getFromState() == RegistrationState.REGISTERING_NUMBER_SMS) {
                    Assertions.check(DebugFlags.enabled && (activity instanceof FindFriendsScreen), "invalid activity: " +
                            activity.getClass().getSimpleName());
                    confirmStartedTime = System.currentTimeMillis();
                    String phoneNumberCodeInput = (String) transition.getArgs()[0];
                    Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumberCodeInput), "phone number is empty!");
                    Intent smsRegisterIntent = new Intent(activity, SMSRegistrationScreen.class);
                    if (isSettingsFlow()) {
                        smsRegisterIntent.putExtra("extra_is_settings_version", true);
                    }
                    smsRegisterIntent.putExtra("phone_number", phoneNumberCodeInput);
                    smsRegisterIntent.putExtra("confirm_started_time", confirmStartedTime);
                    activity.startActivity(smsRegisterIntent);
                    SmsRegistrationManager.getInstance().register(new PuppetMessageForwarder(this));
                }
                break;
            // Reached after a successful create (reply 1047). MangoApplication is reached by
            // reflection. When the app is in the background the launch is deferred until the
            // current screen resumes, which requires that screen to be a PingerActivity.
            case FIND_FRIENDS: {
                Assertions.check(DebugFlags.enabled && currentTransition.getFromState() == RegistrationState.CREATE_TRYING,
                        "invalid from state: " + currentTransition.getFromState());
                final Intent findFriendsIntent = new Intent(activity, FindFriendsScreen.class);
                Object application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", null)
                        .invoke(null, null);
                if (!(Boolean) Class.forName("com.galvidex.mango.app.MangoApplication")
                        .getMethod("isApplicationInBackground", null).invoke(application, null)) {
                    activity.startActivity(findFriendsIntent);
                } else {
                    ((PingerActivity) activity).startActivityOnResume(findFriendsIntent);
                }
                break;
            }
            case CONFIRM_COUNTRY: {
                Assertions.check(DebugFlags.enabled && currentTransition.getFromState() == RegistrationState.FIND_FRIENDS,
                        "invalid from state: " + currentTransition.getFromState());
                final Intent confirmCountryIntent = new Intent(activity, ConfirmCountryScreen.class);
                activity.startActivity(confirmCountryIntent);
                break;
            }
            // Builds the create request from (user, email, password), device identifiers, the
            // saved name and the selected country. A fresh 10-digit partner id is generated per
            // attempt.
            case CREATE_TRYING: {
                Object[] args = transition.getArgs();
                Assertions.check(DebugFlags.enabled && (args != null), "missing payload");
                String user = (String) args[0];
                String email = (String) args[1];
                String password = (String) args[2];
                String androidId = Settings.Secure.getString(CoreApplication.getCoreInstance()
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
                String dv = SettingsStore.getInstance().getDeviceId();
                String dm = SettingsStore.getInstance().getDeviceModel();
                String installationId = SettingsStore.getInstance().getInstallationId();
                String partnarId = IoUtils.GeneralUtils.randomDigits(10);
                String firstName = MangoSettings.RegistrationSettings.getSavedFirstName();
                String lastName = MangoSettings.RegistrationSettings.getSavedLastName();
                String countryCode = AppSettings.WlcSettings.getSelectedCountryCode();
                Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(user), "username cannot be empty!");
                Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(countryCode), "countryCode cannot be empty!");
                LinkResponse createRequest = new CreateAccountRequest(partnarId,
                        installationId, dv, dm, firstName, lastName, user, password, email,
                        countryCode, androidId);
                EventBus.getInstance().register(1047, this);

                Object application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", null)
                        .invoke(null, null);
                // Without telephony the skip setting is forced off and the create request goes
                // alone. With telephony it is batched behind an A/B request whose reply 1102 sets
                // the skip setting.
                if (!((PackageManager) Class.forName("com.galvidex.mango.app.MangoApplication")
                        .getMethod("getPackageManager", null).invoke(application, null))
                        .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    MangoSettings.ABTestingSettings.setPhoneRegSkip(false);
                    createRequest.send();
                } else {
                    EventBus.getInstance().register(1102, this);
                    boolean isUserLoggedIn = CoreService.getInstance().isUserLoggedIn();
                    String[] options = {"POP register number screen WITH skip option",
                            "POP register number screen WITHOUT skip option"};
                    Object mangoApplication = Class.forName("com.galvidex.mango.app.MangoApplication")
                            .getMethod("getInstance", null).invoke(null, null);
                    String versionName = (String) Class.forName("com.galvidex.mango.app.MangoApplication")
                            .getMethod("getVersionName", null).invoke(mangoApplication, null);
                    String deviceId = SettingsStore.getInstance().getDeviceId();
                    ApiRequest[] requests = {new AbTestingRequest(isUserLoggedIn,
                            "POP register number screen with and without skip option", options,
                            versionName, deviceId), createRequest};
                    new BatchRequest(requests).send();
                }
                relayCommand(1002, false);
                break;
            }
            // SMS interception stops before the typed code is checked, so a late SMS cannot fire a
            // second validation.
            case CODE_CONFIRM_VALIDATING: {
                SmsRegistrationManager.getInstance().unregister();
                String phoneNumber = (String) transition.getArgs()[0];
                String validationCode = (String) transition.getArgs()[1];
                Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), "phone number is empty!");
                Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(validationCode), "validation code is empty!");
                EventBus.getInstance().register(1090, this);
                relayCommand(999, false);
                PhoneValidationRequest validationRequest = new PhoneValidationRequest(phoneNumber, validationCode);
                validationRequest.setForceRefresh(true);
                validationRequest.send();
                break;
            }
            // Final step. args[0], if present, is the settings-flow flag; a missing flag means
            // false. The settings flow skips the first-login work and only posts 4011 and notifies
            // the listener.
            case AUTHENTICATED: {
                Assertions.check(DebugFlags.enabled && (activity != null && !activity.isFinishing()), "current activity in unstable state!");
                boolean isSettingsFlow = false;
                if (transition.getArgs() != null && transition.getArgs().length > 0) {
                    isSettingsFlow = (Boolean) transition.getArgs()[0];
                }

                if (CoreService.getInstance().isPhoneRegistrationRequired()) {
                    Assertions.check(DebugFlags.enabled && (CoreService.getInstance().hasSenderId()),
                            "User has no senderId!");
                }
                Assertions.check(DebugFlags.enabled && (CoreService.getInstance().isUserLoggedIn()),
                        "User is not logged in!");
                // Screens left waiting by a login or by country confirmation are sent 998 before
                // completion.
                if (transition.getFromState() == RegistrationState.LOGIN_TRYING || transition.getFromState() == RegistrationState.CONFIRM_COUNTRY) {
                    relayCommand(998, null);
                }

                // Example: a call confirmation outside the settings flow sets the coachmark flag
                // and logs the phone event; arriving from CONFIRM_COUNTRY sets the flag without
                // the event.
                final boolean comingFromPhoneValidation = !isSettingsFlow && (transition.getFromState() == RegistrationState.CALL_CONFIRMED
                        || transition.getFromState() == RegistrationState.CODE_CONFIRMED);
                if (comingFromPhoneValidation || transition.getFromState() == RegistrationState.CONFIRM_COUNTRY) {
                    MangoSettings.CoachmarksSettings.setShouldDisplay(true);
                    if (comingFromPhoneValidation) {
                        AnalyticsManager.getInstance().logEventWithData("Registration: Verify Phone Number",
                                "Registration", "Verify Phone Number");
                    }
                }
                if (transition.getFromState() == RegistrationState.CODE_CONFIRMED) {
                    AnalyticsManager.getInstance().logFlurryEvent("SMS Reg: is registered and logged in");
                }

                AppLogger.getLogger().info("MangoAuthorization: skipping cleanup before auth: " + isSettingsFlow);

                if (!isSettingsFlow) {
                    CoreService.getInstance().onUserAuthenticated();
                    // The posted message carries whether this was a plain login (from
                    // LOGIN_TRYING) as a Boolean.
                    final Message msg = Message.obtain();
                    msg.what = 2001;
                    msg.obj = transition.getFromState() == RegistrationState.LOGIN_TRYING;
                    EventBus.getInstance().post(msg);

                    // a number confirmed by call after login opens the home screen
                    if (transition.getFromState() == RegistrationState.CALL_CONFIRMED && AppSettings.WlcSettings.isStartedAfterLogin()) {
                        final Intent intent = new Intent(activity,
                                PingerApplication.getInstance().getAppletConfig().getHomeScreen());
                        activity.startActivity(intent);
                    }

                    //Startup file upload
                    if (!TextUtils.isEmpty(AppSettings.Profile.getPendingLocalPath())) {
                        ProfileManager.getInstance().startUpload(AppSettings.Profile.getPendingLocalPath());
                    }

                    AnalyticsManager.getInstance().logEventWithData("Registration: Completed", "Registration", "Completed");
                }

                EventBus.getInstance().post(4011);
                listener.onAuthorizationSuccessful();
                break;
            }
            // Seeds the working country code, defaulting to "US", and copies it to the selected
            // code only when none was chosen. triedUdid is then set, so moveFromInitialCheck
            // proceeds at once.
            case INITIAL_CHECK:
                countryCode = !TextUtils.isEmpty(AppSettings.UserPrefs.getCountryCode()) ? AppSettings.UserPrefs
                        .getCountryCode() : "US";
                if (TextUtils.isEmpty(AppSettings.WlcSettings.getSelectedCountryCode())) {
                    AppSettings.WlcSettings.setSelectedCountryCode(countryCode);
                }
                triedUdid = true;
                moveFromInitialCheck();
                break;
            // Listens for 1019, 1054 and 1021 before sending, so no reply is missed. The 999 relay
            // must reach a live puppet screen at once. The payload order is (username, password,
            // switchDevice).
            case LOGIN_TRYING: {
                Assertions.check(DebugFlags.enabled && (transition.getArgs() != null), "missing payload");
                EventBus.getInstance().register(1019, this);
                EventBus.getInstance().register(1054, this);
                EventBus.getInstance().register(1021, this);
                relayToPuppet(999, false, true);

                String username = (String) transition.getArgs()[0];
                String password = (String) transition.getArgs()[1];
                boolean switchDevice = (Boolean) transition.getArgs()[2];
                String dv = SettingsStore.getInstance().getDeviceId();
                String sessionId = SettingsStore.getInstance().getSessionId();
                String installationId = SettingsStore.getInstance().getInstallationId();
                String dvx = SettingsStore.getInstance().getOsVersion();
                String dm = SettingsStore.getInstance().getDeviceModel();
                String appVersion = CoreApplication.getCoreInstance().getVersionName();

                RefreshResponse refreshRequest = new RefreshResponse(username,
                        password, dv, sessionId, installationId, dvx, dm, appVersion,
                        "mango", switchDevice);
                refreshRequest.setForceRefresh(true);
                refreshRequest.send();
                break;
            }
            // CALL_CONFIRMED posts 11908 and then falls through to the shared confirmation code
            // below.
            case CALL_CONFIRMED:
                EventBus.getInstance().post(11908);
            case CODE_CONFIRMED: {
                String phoneNumber = (String) transition.getArgs()[0];
                Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), "phone number is empty!");
                // The settings flag is read before the profile changes and is passed on, so
                // AUTHENTICATED skips the first-login steps for an existing account.
                boolean isSettingsFlow = isSettingsFlow();
                ProfileManager.getInstance().setValidationSource(LoginMode.REGISTRATION);
                ProfileManager.getInstance().setRegisteredNumber(phoneNumber);
                String currentCountryCode = AppSettings.WlcSettings.getSelectedCountryCode();
                ProfileManager.getInstance().getProfile().setCountryCode(currentCountryCode);
                ProfileManager.getInstance().saveProfileToPrefs();

                transitionTo(RegistrationState.AUTHENTICATED, true, isSettingsFlow);
                break;
            }
            // Same listeners as a password login. The refresh request carries the Facebook user id
            // instead of credentials, and reply 1054 decides the outcome.
            case LOGIN_FACEBOOK_TRYING: {
                UserInfoData profileFbData = (UserInfoData) transition.getArgs()[0];
                Checks.require(DebugFlags.enabled && profileFbData != null, "invalid profile");

                EventBus.getInstance().register(1019, this);
                EventBus.getInstance().register(1021, this);
                EventBus.getInstance().register(1054, this);
                relayCommand(999, false);
                RefreshResponse refreshRequest = new RefreshResponse(
                        SettingsStore.getInstance().getDeviceId(),
                        SettingsStore.getInstance().getSessionId(),
                        SettingsStore.getInstance().getInstallationId(),
                        SettingsStore.getInstance().getOsVersion(),
                        SettingsStore.getInstance().getDeviceModel(),
                        CoreApplication.getCoreInstance().getVersionName(),
                        "facebook", profileFbData.getUserId());
                refreshRequest.setForceRefresh(true);
                refreshRequest.send();
                break;
            }
            default:
                Checks.require(DebugFlags.enabled && false, "Transition not handled: " + transition);
                break;
        }
    }

    /**
     * Leaves INITIAL_CHECK once the country is known. It is called from the INITIAL_CHECK handler
     * and from the 1023 and 1042 replies. It stores the login mode and the previous username or
     * number from the pre-login info, then moves to WELCOME.
     */
    private synchronized void moveFromInitialCheck() {
        Assertions.check(DebugFlags.enabled && state == RegistrationState.INITIAL_CHECK, "wrong state: " + state);

        // It waits, and only logs, when UDID was not tried or the country is empty, unless both
        // UDID flags are set. Example: triedUdid false, country "US", flags unset means waiting;
        // both flags set means proceeding.
        if ((!triedUdid || TextUtils.isEmpty(countryCode))
                && !(AppSettings.UdidFlags.isUdidAvailable() && AppSettings.UdidFlags
                .isUdidSent())) {
            AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: try to move: cc = " + countryCode + ", triedUDID: " + triedUdid);
        } else {
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "US";
                AppSettings.UserPrefs.setCountryCode(countryCode);
            }
            PreviousAccount preLoginInfo = ProfileManager.getInstance().getPreLoginInfo();
            LoginKeyType loginType = LoginKeyType.USERNAME;
            if (preLoginInfo != null) {
                String loginKey = preLoginInfo.getUsername();
                if (!TextUtils.isEmpty(loginKey)) {
                    // A key that validates as a phone number is stored as the previous number,
                    // preferring the assigned number over the registered one and storing null when
                    // neither is set. Any other key is stored as the previous username.
                    loginType = IoUtils.AvatarLoader.isValidPhoneNumber(loginKey) ? LoginKeyType.PHONE_NUMBER
                            : LoginKeyType.USERNAME;
                    if (loginType == LoginKeyType.USERNAME) {
                        AppSettings.WlcSettings.setPreviousUsername(preLoginInfo.getUsername());
                    } else {
                        String phone = !TextUtils.isEmpty(preLoginInfo.getAssignedNumber()) ? preLoginInfo
                                .getAssignedNumber()
                                : !TextUtils.isEmpty(preLoginInfo.getRegisteredNumber()) ? preLoginInfo
                                        .getRegisteredNumber()
                                        : null
                                ;
                        AppSettings.WlcSettings.setPreviousNumber(phone);
                    }
                }
            }
            AppSettings.WlcSettings.setLoginMode(loginType);
            moveToState(RegistrationState.WELCOME, true);
        }
    }

    /**
     * Derives a final state from whether the core service reports a logged-in user.
     */
    private RegistrationState accountState() {
        return CoreService.getInstance().isUserLoggedIn() ? RegistrationState.AUTHENTICATED : RegistrationState.NOT_AUTHENTICATED;
    }

    /**
     * Persists a state produced by recovery after checking where it came from. Each non-final
     * target accepts only the unstable states that fallbackStableState maps to it. Any other
     * target is reported through Checks.require.
     */
    private void commitState(RegistrationState oldState, RegistrationState newState) {
        switch (newState) {
            case AUTHENTICATED:
                /*submitted from everywhere*/
                break;
            case NOT_AUTHENTICATED:
                break;
            case LOGIN:
                Assertions.check(DebugFlags.enabled && (oldState == RegistrationState.LOGIN_TRYING || oldState == RegistrationState.LOGIN_FACEBOOK_TRYING),
                        "invalid old state: " + oldState);
                break;
            case CREATE:
                Assertions.check(DebugFlags.enabled && oldState == RegistrationState.CREATE_TRYING
                        || oldState == RegistrationState.CALL_CONFIRM_WAITING || oldState == RegistrationState.REGISTERING_NUMBER_CALL
                        || oldState == RegistrationState.REGISTERING_NUMBER_SMS
                        || oldState == RegistrationState.CALL_CONFIRMED || oldState == RegistrationState.CODE_CONFIRM_VALIDATING || oldState == RegistrationState
                        .FACEBOOK_SSO_REGISTRATION,
                        "invalid old state: " + oldState);
                break;
            case REGISTER:
                Assertions.check(DebugFlags.enabled && oldState == RegistrationState.REGISTERING_NUMBER_CALL || oldState == RegistrationState.CALL_CONFIRM_WAITING
                        || oldState == RegistrationState.REGISTERING_NUMBER_SMS || oldState == RegistrationState.CODE_CONFIRM_VALIDATING
                        || oldState == RegistrationState.CALL_CONFIRMED,
                        "invalid old state: " + oldState);
                break;
            default:
                Checks.require(DebugFlags.enabled && false, "unknown new state: " + newState + ", oldState: " + oldState);
                break;
        }

        state = newState;
        MangoSettings.LoginSettings.setAuthState(state);
    }

    /**
     * Stable states pass through unchanged, while unstable ones are replaced through
     * fallbackStableState.
     */
    private RegistrationState adjustToStable(RegistrationState unstableState) {
        Assertions.check(DebugFlags.enabled && (unstableState != RegistrationState.UNKNOWN),
                "cannot handle Unknown state, move from unstable before adjusting");

        if (unstableState.isStable()) {
            return unstableState;
        } else {
            RegistrationState newState = fallbackStableState(unstableState);

            Preconditions.require(DebugFlags.enabled && (newState.isStable()),
                    "must end up in a stable state!");

            AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: initializing. adjusted unstable state: " + unstableState
                    + ", to stable: " + newState);
            return newState;
        }
    }

    /**
     * Maps an interrupted state to the screen to resume from. Number and create attempts return to
     * REGISTER if started after login, otherwise to CREATE. Login attempts return to LOGIN, and
     * INITIAL_CHECK returns to NOT_AUTHENTICATED. Other states are reported and fall back to
     * NOT_AUTHENTICATED if execution continues.
     */
    private RegistrationState fallbackStableState(RegistrationState unstableState) {
        Assertions.check(DebugFlags.enabled && (!unstableState.isStable()),
                "getting stable state from an already stable state!");

        RegistrationState newState;
        switch (unstableState) {
            case REGISTERING_NUMBER_CALL:
            case REGISTERING_NUMBER_SMS:
            case CALL_CONFIRM_WAITING:
            case CREATE_TRYING:
            case CODE_CONFIRM_VALIDATING:
            case CALL_CONFIRMED:
                newState = AppSettings.WlcSettings.isStartedAfterLogin() ? RegistrationState.REGISTER
                        : RegistrationState.CREATE;
                break;
            case LOGIN_TRYING:
            case LOGIN_FACEBOOK_TRYING:
            case FACEBOOK_REGISTER_NUMBER:
                newState = RegistrationState.LOGIN;
                break;
            case INITIAL_CHECK:
                newState = RegistrationState.NOT_AUTHENTICATED;
                break;
            default:
                Checks.require(DebugFlags.enabled && false, "cannot find fallback state. From:" + unstableState);
                newState = RegistrationState.NOT_AUTHENTICATED;
                break;
        }

        // make sure we ended up in a stable state
        Preconditions.require(
                DebugFlags.enabled && (newState.isStable()),
                "resulting state not stable: new:" + newState + ", old: " + unstableState);

        return newState;
    }

    /**
     * Dispatches server replies by request id. Each case checks the expected state, unregisters
     * its one-shot listener, and moves the machine or relays an outcome to the current screen. Ids
     * this class does not handle are ignored.
     */
    @Override
    public void onRequestCompleted(AbstractRequest response, Message responseMsg) {
        switch (response.getRequestId()) {
            // The success flag is relayed first as 1006. Errors then add one code: arg2 120 gives
            // 1009; arg1 -6 or -7 gives 1010; other non-connection errors give 1002; connection
            // errors add nothing.
            case 1017: // forgot password
                Assertions.check(DebugFlags.enabled && state == RegistrationState.LOGIN, "invalid state: " + state);
                EventBus.getInstance().unregister(1017, this);
                relayCommand(1006, !MessageUtils.isError(responseMsg));

                if (MessageUtils.isError(responseMsg)) {
                    switch (responseMsg.arg2) {
                        case 120:
                            relayCommand(1009, null);
                            break;
                        default:
                            if (responseMsg.arg1 == -7 || responseMsg.arg1 == -6) {
                                relayCommand(1010, null);
                            } else if (!MessageUtils.isConnectionError(responseMsg)) {
                                relayCommand(1002, null);
                            }
                            break;
                    }
                }

                break;
            // Success only checks that credentials arrived, and the outcome is left to 1054.
            // Failure goes back to LOGIN and, for arg1 -6, relays a code chosen by arg2.
            case 1019: // switch device
                Assertions.check(DebugFlags.enabled && state == RegistrationState.LOGIN_TRYING,
                        "can't receive switch device response in this state: " + state);
                if (!MessageUtils.isError(responseMsg)) {
                    Assertions.check(
                            DebugFlags.enabled && !TextUtils.isEmpty(ProfileManager.getInstance().getUserId())
                                    && !TextUtils.isEmpty(ProfileManager.getInstance().getPin()),
                            "After successful switch device, userId OR pin not set!");
                } else {
                    moveToState(RegistrationState.LOGIN, false);
                    switch (responseMsg.arg1) {
                        case -6:
                            switch (responseMsg.arg2) {
                                case 100:
                                    relayCommand(1005, null);
                                    break;
                                case 115:
                                case 116:
                                case 119:
                                case 133:
                                    relayCommand(1003, null);
                                    break;
                                case 605:
                                    relayCommand(1004, null);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                EventBus.getInstance().unregister(1019, this);
                break;
            // On success the profile's country code becomes the selected code, so later number
            // registration uses the account's country.
            case 1021: {
                Assertions.check(DebugFlags.enabled && state == RegistrationState.LOGIN_TRYING || state == RegistrationState.LOGIN_FACEBOOK_TRYING,
                        "invalid state: " + state);
                if (!MessageUtils.isError(responseMsg)) {
                    String currentCountry = ProfileManager.getInstance().getProfile().getCountryCode();
                    Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(currentCountry),
                            "CC should be set in CoreService because of higher priority");
                    AppSettings.WlcSettings.setSelectedCountryCode(currentCountry);
                }
                EventBus.getInstance().unregister(1021, this);
                break;
            }
            // A found username is stored as pre-login info, which later selects LOGIN over account
            // creation. The flags are set whether or not the reply failed, and the exit check then
            // runs again.
            case 1023: {
                Assertions.check(DebugFlags.enabled && state == RegistrationState.INITIAL_CHECK,
                        "can't receive udid in this state: " + state);
                if (!MessageUtils.isError(responseMsg)) {
                    AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: found UDID after: "
                            + (System.currentTimeMillis() - currentTransition.getTime()) + " ms");
                    UsernameCheckRequest.UdidCheckResult udidResult = (UsernameCheckRequest.UdidCheckResult) responseMsg.obj;
                    if (udidResult.isUsernameFound()) {
                        PreviousAccount previousAccount = new PreviousAccount(udidResult.getUsername(), udidResult.getRegisteredPhone(),
                                udidResult.getAssignedPhone(), udidResult.getProduct(), udidResult.hasPassword());
                        ProfileManager.getInstance().setPreLoginInfo(previousAccount);
                    }
                }
                AppSettings.UdidFlags.setUdidAvailable(true);
                triedUdid = true;
                EventBus.getInstance().unregister(1023, this);
                moveFromInitialCheck();
                break;
            }
            // A failed or empty reply falls back to "US". The code is persisted and marked as sent
            // before the exit check runs again.
            case 1042: {
                Assertions.check(DebugFlags.enabled && state == RegistrationState.INITIAL_CHECK,
                        "can't receive udid in this state: " + state);
                if (!MessageUtils.isError(responseMsg)) {
                    AppLogger.getLogger().log(Level.INFO, "MangoAuthorization: found UDID after: "
                            + (System.currentTimeMillis() - currentTransition.getTime()) + " ms");
                    CountryRequest.CountryResult countryResult = (CountryRequest.CountryResult) responseMsg.obj;
                    countryCode = countryResult.getCountryCode();
                }
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = "US";
                }
                AppSettings.UdidFlags.setUdidSent(true);
                AppSettings.UserPrefs.setCountryCode(countryCode);
                EventBus.getInstance().unregister(1042, this);
                moveFromInitialCheck();
                break;
            }
            // A free name is relayed as is. If the check fails, a random three-digit suffix from
            // 100 to 999 is appended, so "anna" may come back as "anna427".
            case 11601: { // username check
                Assertions.check(DebugFlags.enabled && state == RegistrationState.PRE_CREATE, "invalid state: " + state);
                CheckUsernameRequest usernameCheck = (CheckUsernameRequest) response;
                String username = usernameCheck.getUsername();
                relayCommand(1001, !MessageUtils.isError(responseMsg) ?
                        username
                        : username + (new Random().nextInt(900) + 100));
                EventBus.getInstance().unregister(11601, this);
                break;
            }
            // Shared by account creation and the Facebook link. In LOGIN_FACEBOOK_TRYING, success
            // leads to the Facebook number screen and failure back to LOGIN. For creation, success
            // leads to FIND_FRIENDS; failure returns to CREATE carrying (isConnectionError, arg2).
            case 1047: // create account or link
                Assertions.check(DebugFlags.enabled && state == RegistrationState.CREATE_TRYING || state == RegistrationState.LOGIN_FACEBOOK_TRYING,
                        "invalid state: " + state);
                EventBus.getInstance().unregister(1047, this);
                if (state == RegistrationState.LOGIN_FACEBOOK_TRYING) {
                    if (!MessageUtils.isError(responseMsg)) {
                        moveToState(RegistrationState.FACEBOOK_REGISTER_NUMBER, true);
                    } else {
                        moveToState(RegistrationState.LOGIN, false);
                    }
                } else {
                    if (!MessageUtils.isError(responseMsg)) {
                        Assertions
                                .check(
                                        DebugFlags.enabled && !TextUtils.isEmpty(ProfileManager.getInstance().getUserId())
                                                && !TextUtils.isEmpty(ProfileManager.getInstance().getPin()),
                                        "After successful switch device, userId OR pin not set!");
                        moveToState(RegistrationState.FIND_FRIENDS, true);
                    } else {
                        relayCommand(1003, null);
                        transitionTo(RegistrationState.CREATE, false, MessageUtils.isConnectionError(responseMsg), responseMsg.arg2);
                    }
                }
                // Runs after either outcome. Stored Facebook autofill data is copied into the
                // reloaded profile and uploaded, and the stored data is then cleared so it is
                // applied once.
                if (MangoSettings.RegistrationSettings.getFacebookAutoFill()) {
                    MyProfile myProfile = ProfileManager.getInstance().reloadProfile();
                    myProfile.setBirthDate(Long.valueOf(MangoSettings.RegistrationSettings
                            .getFacebookAutoFillBirthDate()));
                    myProfile.setSex(MangoSettings.RegistrationSettings.getFacebookAutoFillGender());
                    myProfile.setFacebookId(MangoSettings.RegistrationSettings
                            .getFacebookAutoFillId());
                    myProfile.setEmail(MangoSettings.RegistrationSettings.getFacebookAutoFillEmail());
                    myProfile.setZipCode(MangoSettings.RegistrationSettings
                            .getFacebookAutoFillZipCode());
                    UpdateMyProfileRequest profileRequest = new UpdateMyProfileRequest(myProfile);
                    profileRequest.send();
                    MangoSettings.RegistrationSettings.clearFacebookAutoFillData();
                }
                break;
            case 1054: // account status
                Assertions.check(
                        DebugFlags.enabled && state == RegistrationState.LOGIN_TRYING || state == RegistrationState.LOGIN_FACEBOOK_TRYING
                                || state == RegistrationState.CALL_CONFIRM_WAITING || state == RegistrationState.CREATE,
                        "invalid state: " + state);

                // For logins: no session returns to LOGIN. A required phone without a sender id
                // and with no stored username also returns to LOGIN. With a stored username,
                // credentials are invalidated and the flow goes to REGISTER. Otherwise the flow is
                // authenticated.
                if (state == RegistrationState.LOGIN_TRYING || state == RegistrationState.LOGIN_FACEBOOK_TRYING) {
                    ProfileManager.getInstance().setValidationSource(LoginMode.LOGIN);
                    if (!CoreService.getInstance().isUserLoggedIn()) {
                        moveToState(RegistrationState.LOGIN, false);
                    } else {
                        if (CoreService.getInstance().isPhoneRegistrationRequired() && !CoreService.getInstance().hasSenderId()) {
                            String authToken = ProfileManager.getInstance().getUsername();
                            if (TextUtils.isEmpty(authToken)) {
                                moveToState(RegistrationState.LOGIN, false);
                            } else {
                                ProfileManager.getInstance().invalidateCredentials();
                                moveToState(RegistrationState.REGISTER, true);
                            }
                        } else {
                            moveToState(RegistrationState.AUTHENTICATED, true);
                        }
                    }
                    EventBus.getInstance().unregister(1054, this);
                } else if (state == RegistrationState.CALL_CONFIRM_WAITING || state == RegistrationState.CREATE) {
                    AccountInfo.ValidationState status = ProfileManager.getInstance().getValidationState();
                    switch (status) {
                        case PENDING:
                            // still waiting for the call to arrive; stay registered for the account status
                            break;
                        // When the 1802 error path earlier marked the phone as already registered,
                        // VALIDATED makes no transition. Otherwise it moves to CALL_CONFIRMED,
                        // which goes on to AUTHENTICATED.
                        case VALIDATED: {
                            resetAccountStatus();

                            boolean alreadyRegistered = MangoSettings.RegistrationSettings
                                    .getPhoneAlreadyRegistered();
                            AppLogger.getLogger().info("MangoAuthorization: case VALIDATED, phoneAlreadyRegistered = "
                                    + alreadyRegistered);

                            if (!alreadyRegistered) {
                                // And this thing will drive us to AUTHENTICATED, too
                                PhoneRegisterRequest.RegisterResult result = (PhoneRegisterRequest.RegisterResult) responseMsg.obj;
                                transitionTo(RegistrationState.CALL_CONFIRMED, true,
                                        result.getPhoneNumber());
                            }
                            break;
                        }
                        case DISCONNECTED:
                        case DENIED:
                        case NO_ANSWER:
                        case NO_SELECTION:
                        case BUSY:
                        case OTHER:
                        case ERROR:
                        case CANCELED:
                            resetAccountStatus();
                            break;
                        default:
                            Checks.require(DebugFlags.enabled && false, "unknown state here: " + status);
                            break;
                    }

                    // The state is read after the switch. A successful validation has already
                    // moved it on, so 1002 reaches the confirm screen only for pending or failed
                    // calls.
                    if (state == RegistrationState.CALL_CONFIRM_WAITING) {
                        relayCommand(1002, null);
                    }
                }

                break;
            // Success moves on with the number taken from the transition that sent the request: to
            // code entry for SMS, or to waiting for the call.
            case 1055: // phone registration
                Assertions
                        .check(DebugFlags.enabled && state == RegistrationState.REGISTERING_NUMBER_CALL || state == RegistrationState.REGISTERING_NUMBER_SMS,
                                "invalid state: " + state);
                EventBus.getInstance().unregister(1055, this);
                if (!MessageUtils.isError(responseMsg)) {
                    String responsePhoneNumber = (String) currentTransition.getArgs()[0];
                    Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(responsePhoneNumber), "phone nr received is empty!");
                    if (state == RegistrationState.REGISTERING_NUMBER_SMS) {
                        transitionTo(RegistrationState.CODE_INPUT, true, responsePhoneNumber);
                    } else {
                        transitionTo(RegistrationState.CALL_CONFIRM_WAITING, true, responsePhoneNumber);
                    }
                } else {
                    int errorCode = responseMsg.arg2;
                    RegisterPhoneNumberRequest req = (RegisterPhoneNumberRequest) response;

                    // 1802 marks the phone as already registered and stays in place, relaying
                    // 1004. The other errors return backward to FIND_FRIENDS first; 1806 also
                    // stops SMS interception and posts a PairPostTask 300 ms later.
                    if (1802 == errorCode) {
                        AppLogger.getLogger().info("MangoAuthorization: error case 1802");
                        MangoSettings.RegistrationSettings.setPhoneAlreadyRegistered(true);
                        resetAccountStatus();
                        relayCommand(1004, null);
                    } else if (1809 == errorCode) {
                        moveToState(RegistrationState.FIND_FRIENDS, false);
                        relayCommand(1003, req.getPhoneNumber());
                    } else if (1806 == errorCode) {
                        moveToState(RegistrationState.FIND_FRIENDS, false);
                        SmsRegistrationManager.getInstance().unregister();
                        PingerApplication.getInstance().getMainThreadHandler()
                                .postDelayed(new PairPostTask(this, errorCode, req), 300L);
                    } else {
                        moveToState(RegistrationState.FIND_FRIENDS, false);
                        if (MessageUtils.isConnectionError(responseMsg)) {
                            relayCommand(1002, null);
                        } else {
                            // A StringPair payload gives the error text; anything else gives an
                            // empty string. The code and text are relayed together as 1001.
                            String errorMessageText = responseMsg.obj instanceof StringPair ? ((StringPair) responseMsg.obj)
                                    .getValue()
                                    : "";
                            relayCommand(1001, new Pair<Integer, String>(errorCode, errorMessageText));
                        }
                    }
                }
                break;
            // On success the code's number moves on to CODE_CONFIRMED and on to AUTHENTICATED.
            // Error 1802 is treated the same. 1810 and 1812 relay 1002 and stay in the current
            // state. 1811 relays 1004, and it and any other error return to code entry.
            case 1090: { // phone code validation
                Assertions
                        .check(
                                DebugFlags.enabled && state == RegistrationState.CODE_CONFIRM_VALIDATING,
                                "invalid state: " + state);
                String phoneNumber = ((PhoneValidationRequest) response).getPhoneNumber();
                EventBus.getInstance().unregister(1090, this);
                relayCommand(998, null);
                if (!MessageUtils.isError(responseMsg)) {
                    EventBus.getInstance().post(11905);
                    transitionTo(RegistrationState.CODE_CONFIRMED, true, phoneNumber);
                } else {
                    switch (responseMsg.arg2) {
                        case 1802:
                            transitionTo(RegistrationState.CODE_CONFIRMED, true,
                                    phoneNumber);
                            return;
                        case 1810:
                            relayCommand(1002, null);
                            return;
                        case 1811:
                            relayCommand(1004, null);
                            break;
                        case 1812:
                            relayCommand(1002, null);
                            return;
                        default:
                            break;
                    }
                    // alert user on code input screen
                    moveToState(RegistrationState.CODE_INPUT, false);
                }
                break;
            }
            // The A/B reply for the register-number experiment sets the phone-registration skip
            // setting to true only when the chosen option is the WITHOUT-skip variant.
            case 1102: // A/B test option
                EventBus.getInstance().unregister(1102, this);
                if (!MessageUtils.isError(responseMsg)) {
                    AbTestingRequest.AbTestOptionName option = (AbTestingRequest.AbTestOptionName) responseMsg.obj;
                    if ("POP register number screen with and without skip option".equals(option
                            .getRequest().getFeatureName())) {
                        MangoSettings.ABTestingSettings
                                .setPhoneRegSkip("POP register number screen WITHOUT skip option"
                                        .equals(option.getOptionName()));
                    }
                }
                break;
            default:
                // Not for us
                break;
        }
    }

    /**
     * Valid credentials mean an existing account is adding or changing its number, which the
     * screens treat as the settings version of the flow.
     */
    private boolean isSettingsFlow() {
        return ProfileManager.getInstance().hasValidCredentials();
    }

    /**
     * Stops the scheduled account-state polling and the 1054 listener, so no call-status reply
     * arrives afterwards.
     */
    private void resetAccountStatus() {
        CoreService.getInstance().unscheduleStateRetrieve();
        EventBus.getInstance().unregister(1054, this);
    }

    /**
     * Removes every event-bus registration for this instance and drops the screen and listener
     * references. The state becomes UNKNOWN in memory only; the persisted value is kept for the
     * next instance.
     */
    private void release() {
        EventBus.getInstance().unregister(this);
        state = RegistrationState.UNKNOWN;

        //clear all references that might leak.
        listener = null;
        activity = null;
    }

    /**
     * Outcome callbacks. Success is reported at the end of the AUTHENTICATED step. Cancellation is
     * reported from back on WELCOME or REGISTER and when a backward move reaches
     * NOT_AUTHENTICATED.
     */
    public interface AuthorizationListener {
        void onAuthorizationSuccessful() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

        void onAuthorizationCancelled();
    }
}
