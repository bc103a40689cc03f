/*
 * Runs sign-in, account creation and phone-number verification as a persisted state machine over
 * LoginState values. The current puppet activity reports user actions through handleInstruction,
 * and network replies reach onRequestCompleted once the matching EventBus code has been
 * subscribed. Both paths funnel into transitionToState, which records the move in
 * currentTransition, persists the new state and then runs handleForwardTransition or
 * handleBackwardTransition to open screens, start requests or relay codes back to the activity.
 * The singleton is built from the saved state, folding unstable saved states into a stable resume
 * point; start is then used from NOT_AUTHENTICATED and resume from an intermediary state.
 * stateGraph keeps the trail of visited states so back navigation can tell which branch the user
 * came through.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.activities.ConfirmNumberScreen;
import com.galvidex.coreui.activities.CoreRegistrationIntermediaryScreen;
import com.galvidex.coreui.activities.CreateAccountScreen;
import com.galvidex.coreui.activities.LoginScreen;
import com.galvidex.coreui.activities.RegisterPhoneNumberNetworkScreen;
import com.galvidex.coreui.activities.RegisterPhoneNumberScreen;
import com.galvidex.coreui.activities.SMSRegistrationScreen;
import com.galvidex.coreui.activities.WelcomeScreen;
import com.galvidex.coreui.activities.base.WLCPuppetActivity;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * This manager handles the whole authorization process for an applet, as a state machine.
 * 
 * In order to obtain authorization, an AuthorizationListener should be provided. 
 * 
 * Communication between this instance and the current UI activity is done by dispatching an int code and a payload 
 * to the activity, which is a {@link WLCPuppetActivity}.
 */
public class AuthorizationManager implements WLCPuppetActivity.ActivityPuppet, RequestCallback {
	
	/**
	 * Sole instance, created lazily by getInstance and dropped by destroyInstance; the next
	 * getInstance after a destroy rebuilds it from the persisted state.
	 */
	private static AuthorizationManager instance;
	
	/**
	 * Callback to be registered when we start or resume the authorization process. 
	 */
	public interface AuthorizationListener {
		/**
		 * Called when the user has been successfully authenticated.
		 */
		public void onAuthorizationSuccessful();
		
		/**
		 * Called if the user chooses to cancel authorization.
		 */
		public void onAuthorizationCancelled();
	}
	
	/**
	 * Ordered trail of visited states. pushToStateGraph cuts the list back to an earlier
	 * occurrence when a state is revisited, so it behaves like a back stack rather than a full
	 * history.
	 */
	private List<LoginState> stateGraph = new ArrayList<LoginState>();
	/**
	 * Guards stateGraph only; the other fields rely on the synchronized methods of this instance
	 * instead.
	 */
	private Object lock = new Object();
	/**
	 * Country code handed to the welcome screen. It is filled from the selected or stored country
	 * code, or from a CountryRequest reply, and falls back to "US" when the initial checks end
	 * with it empty.
	 */
	private String cc;
	
	/**
	 * Current state, mirrored into AppSettings.WlcSettings by beginTransition and by
	 * checkStateChange so it survives a restart.
	 */
	private LoginState state;
	/**
	 * Latest transition. Its args are the payload later handlers read back, for example the phone
	 * number at index 0, and its time feeds the duplicate filter in transitionToState.
	 */
	private Transition currentTransition;
	
	/**
	 * Receives onAuthorizationSuccessful from the AUTHENTICATED forward handler and
	 * onAuthorizationCancelled when back is pressed in WELCOME or REGISTER.
	 */
	private AuthorizationListener listener;
	
	/**
	 * Set once the UDID lookup has finished, or has been skipped because previous-account info
	 * already exists; it is one of the two gates checked by tryProceedFromInitialCheck.
	 */
	private boolean triedUDID;
	
	/**
	 * Current puppet activity, replaced through attach. Intents are started from it, finish is
	 * called on it and relayed commands are delivered to it, so it must belong to the foreground
	 * screen.
	 */
	Activity activity;

	/**
	 * Moment the current confirmation step started; it is passed to the confirmation screens as an
	 * extra or as a command payload.
	 */
	private long confirmStartedTime;
	
	/**
	 * Private constructors; get instance through getInstance().
	 */
	private AuthorizationManager() {
		// The constructor refuses to run when the applet is configured for the MANGO network, and
		// checks that the contact type is PHONE.
		Checks.require(DebugFlags.enabled && CoreApplication.getCoreInstance().getAppletConfig().getNetwork() != Network.MANGO,
				"cannot create this instance in Mango builds!");
		Assertions.check(DebugFlags.enabled && CoreApplication.getCoreInstance().getAppletConfig().getContactType() == ContactType.PHONE, "invalid registration type");
		
		// On first use nothing has been stored yet, so the saved value is UNKNOWN and has to be
		// derived from the live login status.
		final LoginState permanentOrUnknownState = AppSettings.WlcSettings.getState();
		
		LoginState permanentState;
		// An UNKNOWN saved state becomes AUTHENTICATED or NOT_AUTHENTICATED depending on whether
		// CoreService reports a logged-in user.
		if (permanentOrUnknownState == LoginState.UNKNOWN) {
			AppLogger.getLogger().log(Level.INFO, "Authorization:  first use: state unknown");
			permanentState = checkLoggedInState();
			
			Preconditions.require(DebugFlags.enabled && permanentState == LoginState.AUTHENTICATED || permanentState == LoginState.NOT_AUTHENTICATED, "invalid state after loading profile from unknown state: " + permanentState);
		} else {
			// An unstable saved state is folded into its stable fallback; for example a saved
			// CREATE_TRYING becomes CREATE, or REGISTER when the flow was started after login.
			permanentState = toStableState(permanentOrUnknownState);
			// A terminal saved state is replaced by the live login check, because the login may
			// have changed since it was saved; a saved AUTHENTICATED with no logged-in user
			// becomes NOT_AUTHENTICATED.
			if (StateTransitions.isTerminal(permanentState)) {
				AppLogger.getLogger().log(Level.INFO, "Authorization: initialized in final state: " + permanentState);
				permanentState = checkLoggedInState();
				
				AppLogger.getLogger().log(Level.INFO, "Authorization: checked again, ended up in final state: " + permanentState);
			} else {
				AppLogger.getLogger().log(Level.INFO, "Authorization: initialize in intermediary state: " + permanentState);
			}
		}
		
		Preconditions.require(DebugFlags.enabled && permanentState != null  && permanentState != LoginState.UNKNOWN, "Cannot leave component in unknown state!");
		Preconditions.require(DebugFlags.enabled && permanentState.isStable(), "Don't leave component in unstable state");
		
		// When the resolved state differs from the saved one, checkStateChange validates the pair
		// and persists the new value; otherwise the stored value already matches and no write is
		// needed.
		if (permanentOrUnknownState != permanentState) {
			AppLogger.getLogger().log(Level.INFO, "Authorization: saved and current states are different ACTION!: OldState: "+permanentOrUnknownState+", new state:"+permanentState );
			checkStateChange(permanentOrUnknownState, permanentState);
		} else {
			// didn't change the state, no save needed.
			state = permanentOrUnknownState; 
			AppLogger.getLogger().log(Level.INFO, "Authorization: Finished initialization. State: " + state);
		}
	}
	
	/**
	 * Synchronized so that two threads calling at the same time cannot each build an instance.
	 */
	public static synchronized AuthorizationManager getInstance() {
		
		if(instance == null) {
			instance = new AuthorizationManager();
		}
		return instance;
	}
	
	/**
	 * Destroys the instance of AuthorizationManager.
	 * Resources will be released. 
	 */
	public static synchronized void destroyInstance() {
		AppLogger.getLogger().log(Level.INFO, "Authorization: destroying instance...");
		// releaseResources unsubscribes from every event and clears state, listener and activity
		// before the reference is dropped.
		if(instance != null) {
			instance.releaseResources();
			instance = null;
		}
	}
	
	/**
	 * Indicates whether this component is in a stable state other than the final ones.
	 */
	public synchronized boolean isInProgress() {
		// Returns false for the two final states and for any unstable state, so a flow waiting on
		// a request does not count as in progress.
		return state != LoginState.AUTHENTICATED && state != LoginState.NOT_AUTHENTICATED && state.isStable();
	}
	
	/**
	 * Starts the authorization process.
	 * Can be called only if state is {@link LoginState#NOT_AUTHENTICATED}.
	 * 
	 * After this method, other methods from the puppet interface will start dispatching events.
	 */
	public synchronized void start(Activity activity, AuthorizationListener listener) {
		// The listener and activity are stored before the transition, because the INITIAL_CHECK
		// forward handler and every later callback use them.
		Assertions.check(DebugFlags.enabled && state == LoginState.NOT_AUTHENTICATED, "can start only when component is not authenticated: "+state);
		AppLogger.getLogger().log(Level.INFO, "Authorization: starting authentication...");
		
		AppSettings.WlcSettings.setRegistrationEverStarted(true);
		
		this.listener = listener;
		this.activity = activity;
		
		// The forward move into INITIAL_CHECK starts the UDID and country lookups that decide when
		// the welcome screen can open.
		transitionTo(LoginState.INITIAL_CHECK, true);
	}
	
	/**
	 * Resumes the process from the point where it was interrupted, as set in state.
	 * This operation can be performed only when the component is in an intermediary state.
	 */
	public synchronized void resume(Activity activity, AuthorizationListener listener) {
		// No new transition is made here; the current state is already stable because the
		// constructor folded unstable saved states, so its screen is simply reopened.
		Assertions.check(DebugFlags.enabled && state != LoginState.NOT_AUTHENTICATED && state != LoginState.AUTHENTICATED, "can resume if component is in intermediary state: " + state);
		
		AppLogger.getLogger().log(Level.INFO, "Authorization: resuming authentication from: " + state);
		
		AppSettings.WlcSettings.setRegistrationEverStarted(true);
		
		this.listener = listener;
		this.activity = activity;
		
		// openScreen starts the screen matching the stable state; states without a screen open
		// nothing.
		openScreen(state);
	}
	
	/**
	 * Moves back to the registration screen.
	 * The request is ignored unless the component is in a final state.
	 */
	public synchronized boolean forceRegistration() {
		// Only a terminal state is accepted, and that state must be AUTHENTICATED. The backward
		// handler takes no further action when coming from AUTHENTICATED, so the move only records
		// and persists REGISTER.
		if (StateTransitions.isTerminal(state)) {
			Assertions.check(DebugFlags.enabled && state == LoginState.AUTHENTICATED, "can force registration if component is in auth state: " + state);
			
			transitionTo(LoginState.REGISTER, false);
			return true;
		}
		
		// ignore call if we are not in a final state.
		return false;
	}
	
	/**
	 * Handles an instruction sent by the puppet activity.
	 */
	@Override
	public void handleInstruction(int code, Object... payload) {
		// The code selects the action and payload layout sent by the puppet activity; the payload
		// indexes read in each case are the contract with that activity.
		switch (code) {
		case 100: {
			AppLogger.getLogger().log(Level.INFO, "Authorization: Received instruction to continue in next screen!");
			// payload[0] is the country code the user picked; it is persisted first, so the
			// analytics lookup below reads the new value back from settings.
			final String selectedCountryCode = (String) payload[0];
			AppSettings.WlcSettings.setSelectedCountryCode(selectedCountryCode);
			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(selectedCountryCode), "received empty cc");
			AnalyticsManager.getInstance().recordEventParam("Clicks on Lets do this", "Country selection", CountryManager.getInstance().getCountryByCode(AppSettings.WlcSettings.getSelectedCountryCode()).getName(), true);
			// Existing previous-account info sends the user to LOGIN; without it openCreateScreen
			// picks the account-creation variant.
			if (ProfileManager.getInstance().getPreLoginInfo() != null) {
				AppLogger.getLogger().log(Level.INFO, "Authorization: Prelogin info saved, go to login");
				transitionTo(LoginState.LOGIN, true);
				break;
			}
			AppLogger.getLogger().log(Level.INFO, "Authorization: Prelogin info NOT saved, go to create account");
			openCreateScreen();
			break;
		}
		case 101:
			// Sends 1007 to the puppet and subscribes to 1017 before executing the request with
			// the payload[0] argument, so the reply is handled in onRequestCompleted case 1017.
			sendCommand(1007, null);
			EventBus.getInstance().subscribe(1017, this);
			new ForgotPasswordRequest((String) payload[0]).execute();
			break;
		case 102:
			AppLogger.getLogger().log(Level.INFO, "Authorization: Received instruction to start login!");
			sendCommand(1008, null);
			// The whole payload becomes the transition args; the LOGIN_TRYING handler reads the
			// username at index 0 and the password at index 1.
			transitionToState(LoginState.LOGIN_TRYING, true, payload);
			break;
		case 103:
			Assertions.check(DebugFlags.enabled && !StateTransitions.isTerminal(state), "back pressed not allowed in final state: " + state);
			AppLogger.getLogger().log(Level.INFO, "Authorization: back instruction received in current state: " + state);
			// Back navigation is resolved per current state; states not listed are ignored.
			switch (state) {
			case LOGIN:
				transitionTo(LoginState.WELCOME, false);
				break;
			case WELCOME:
				// Back on the welcome screen finishes the activity and reports cancellation to the
				// listener.
				activity.finish();
				listener.onAuthorizationCancelled();
				break;
			case FACEBOOK_SSO_REGISTRATION:
			case CREATE:
				transitionTo(LoginState.WELCOME, false);
				break;
			case REGISTER: {
				// Back on REGISTER reports cancellation and posts message 2003 with obj set to
				// true on the event bus.
				listener.onAuthorizationCancelled();
				final Message message = new Message();
				message.obj = true;
				message.what = 2003;
				EventBus.getInstance().post(message);
				break;
			}
			case REGISTERING_NUMBER_CALL:
			case REGISTERING_NUMBER_SMS:
			case CODE_INPUT:
			case CALL_CONFIRM_WAITING:
				// Verification states return to FACEBOOK_REGISTER_NUMBER when that state is on the
				// current trail, otherwise to CREATE.
				if (isInStateGraph(LoginState.FACEBOOK_REGISTER_NUMBER)) {
					transitionTo(LoginState.FACEBOOK_REGISTER_NUMBER, false);
					break;
				}
				transitionTo(LoginState.CREATE, false);
				break;
			case FACEBOOK_REGISTER_NUMBER:
				transitionTo(LoginState.LOGIN, false);
				break;
			default:
				break;
			}
			break;
		case 104:
			AppLogger.getLogger().log(Level.INFO, "Authorization: Received instruction to start creating account!");
			// The payload follows the CREATE_TRYING layout: phone number at 0, first name at 2,
			// last name at 3 and optional email at 4.
			Assertions.check(DebugFlags.enabled && payload.length != 0, "There are no information to create the account!");
			// Stops any running state retrieval and the 1054 subscription left by an earlier
			// verification attempt.
			unregisterCodeListener();
			sendCommand(1004, null);
			Assertions.check(DebugFlags.enabled && !CoreService.getInstance().isUserLoggedIn(), "user cannot be logged in real account");
			// With a pending real account the creation request is skipped and SMS registration
			// starts directly; that handler reads the phone number at payload index 0.
			if (CoreService.getInstance().hasPendingRealAccount()) {
				transitionToState(LoginState.REGISTERING_NUMBER_SMS, true, payload);
				break;
			}
			transitionToState(LoginState.CREATE_TRYING, true, payload);
			break;
		case 105:
			AppLogger.getLogger().log(Level.INFO, "Authorization: Received instruction to go to Login screen");
			// Drops the request when a move from CREATE or FACEBOOK_SSO_REGISTRATION into LOGIN is
			// already the latest transition, so a double tap does not open the screen twice.
			if (currentTransition != null && (currentTransition.getFrom() == LoginState.CREATE || currentTransition.getFrom() == LoginState.FACEBOOK_SSO_REGISTRATION)
					&& currentTransition.getTo() == LoginState.LOGIN) {
				AppLogger.getLogger().log(Level.INFO, "Authorization: Received instruction to go to Login screen, skipping this one, since we have one request underway");
				break;
			}
			transitionTo(LoginState.LOGIN, true);
			break;
		case 106:
			AppLogger.getLogger().log(Level.INFO, "Authorization: Received instruction to go to Create screen");
			// Same duplicate filter as above, for a latest transition from LOGIN into CREATE.
			if (currentTransition != null && currentTransition.getFrom() == LoginState.LOGIN && currentTransition.getTo() == LoginState.CREATE) {
				AppLogger.getLogger().log(Level.INFO, "Authorization: Received instruction to go to Create screen, skipping this one, since we have one request underway");
				break;
			}
			openCreateScreen();
			break;
		case 107:
			AppLogger.getLogger().log(Level.INFO, "Authorization: Received instruction to return to previous screen in order to register another number!");
			// The latest transition decides the return point: from FACEBOOK_REGISTER_NUMBER the
			// user goes back there with a Boolean false payload, otherwise to REGISTER when the
			// flow began after login, else to CREATE.
			if (currentTransition.getFrom() == LoginState.FACEBOOK_REGISTER_NUMBER) {
				transitionToState(LoginState.FACEBOOK_REGISTER_NUMBER, false, new Object[] {Boolean.valueOf(false)});
				break;
			}
			transitionTo(AppSettings.WlcSettings.isStartedAfterLogin() ? LoginState.REGISTER : LoginState.CREATE, false);
			break;
		case 108: {
			AppLogger.getLogger().log(Level.INFO, "Authorization: Received instruction to retry Phone number registration!");
			Assertions.check(DebugFlags.enabled && state == LoginState.CALL_CONFIRM_WAITING, "invalid current state: " + state);
			// The retry reuses the phone number stored in the current transition, because
			// CALL_CONFIRM_WAITING is entered with {phoneNr}; the backward handler into
			// REGISTERING_NUMBER_CALL then sends the registration again.
			final String phoneNr = (String) currentTransition.args[0];
			Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(phoneNr), "phone nr received is empty!");
			transitionToState(LoginState.REGISTERING_NUMBER_CALL, false, new Object[] {phoneNr});
			break;
		}
		case 109:
			Assertions.check(DebugFlags.enabled && payload.length == 1, "invalid payload");
			// The payload holds only the phone number; from REGISTER it is verified by call, from
			// FACEBOOK_REGISTER_NUMBER by SMS after sending 1102 with false to the screen.
			Assertions.check(DebugFlags.enabled && state == LoginState.REGISTER || state == LoginState.FACEBOOK_REGISTER_NUMBER, "invalid state for this request: " + state);
			if (state == LoginState.REGISTER) {
				transitionToState(LoginState.REGISTERING_NUMBER_CALL, true, payload);
				break;
			}
			if (state == LoginState.FACEBOOK_REGISTER_NUMBER) {
				sendCommand(1102, Boolean.valueOf(false));
				transitionToState(LoginState.REGISTERING_NUMBER_SMS, true, payload);
			}
			break;
		case 110:
			Assertions.check(DebugFlags.enabled && payload.length == 2, "invalid payload");
			Assertions.check(DebugFlags.enabled && state == LoginState.CODE_INPUT, "invalid state for this request: " + state);
			// The payload carries the phone number and the entered code, which the
			// CODE_CONFIRM_VALIDATING handler reads at indexes 0 and 1.
			transitionToState(LoginState.CODE_CONFIRM_VALIDATING, true, payload);
			break;
		case 111:
			Assertions.check(DebugFlags.enabled && state == LoginState.CODE_INPUT, "invalid current state: " + state);
			Assertions.check(DebugFlags.enabled && payload.length == 1, "invalid payload");
			// Switches from SMS code entry to call verification; the forward handler finishes the
			// SMS screen because the transition comes from CODE_INPUT.
			transitionToState(LoginState.REGISTERING_NUMBER_CALL, true, payload);
			break;
		case 112: {
			Assertions.check(DebugFlags.enabled && state == LoginState.CODE_CONFIRM_VALIDATING, "invalid state: " + state);
			final String phoneNr = (String) payload[0];
			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNr), "invalid payload");
			// Moving backward from CODE_CONFIRM_VALIDATING into CREATE with the number makes the
			// backward handler finish the screen and restart SMS registration for that same
			// number.
			transitionToState(LoginState.CREATE, false, new Object[] {phoneNr});
			break;
		}
		case 113: {
			Assertions.check(DebugFlags.enabled && (state == LoginState.LOGIN || state == LoginState.FACEBOOK_SSO_REGISTRATION || state == LoginState.CREATE), "invalid state: " + state);
			final FacebookLoginUserInfo profile = (FacebookLoginUserInfo) payload[0];
			Checks.require(DebugFlags.enabled && profile != null, "invalid profile!");
			// The profile is passed as the only transition arg, so later handlers can read it from
			// currentTransition.getArgs()[0].
			FacebookLoginHelper.prepare();
			transitionToState(LoginState.LOGIN_FACEBOOK_TRYING, true, new Object[] {profile});
			break;
		}
		case 114: {
			// Relies on the current transition holding the profile at index 0, as set when
			// entering LOGIN_FACEBOOK_TRYING or FACEBOOK_REGISTER_NUMBER. The country code falls
			// back to "US" when none is stored, and the 1047 reply is handled in
			// onRequestCompleted.
			final String signature = Settings.Secure.getString(CoreApplication.getCoreInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			// A fresh ten-digit random id is generated for each request.
			final String pseudoId = IoUtils.GeneralUtils.randomDigits(10);
			final FacebookLoginUserInfo data = (FacebookLoginUserInfo) currentTransition.getArgs()[0];
			Checks.require(DebugFlags.enabled && data != null, "data is empty!");
			final String firstName = data.getFirstName();
			final String lastName = data.getLastName();
			final long userId = data.getUserId();
			final String savedCountryCode = AppSettings.UserPrefs.getCountryCode();
			final String countryCode = TextUtils.isEmpty(savedCountryCode) ? "US" : savedCountryCode;
			Assertions.check(DebugFlags.enabled && userId > 0L, "invalid userId");
			EventBus.getInstance().postEvent(6009);
			EventBus.getInstance().subscribe(1047, this);
			new LinkResponse(pseudoId, SettingsStore.getInstance().getInstallationId(), SettingsStore.getInstance().getDeviceId(), SettingsStore.getInstance().getDeviceModel(),
					firstName, lastName, countryCode, signature, "facebook", String.valueOf(userId), null, null).execute();
			break;
		}
		case 115:
			// Returns to CREATE when it is on the trail; otherwise LOGIN must be on it, and the
			// failure message includes the dumped trail.
			if (isInStateGraph(LoginState.CREATE)) {
				transitionTo(LoginState.CREATE, false);
				break;
			}
			Checks.require(DebugFlags.enabled && isInStateGraph(LoginState.LOGIN), "login should be an ancestor here! Instead: " + dumpStateGraph());
			transitionTo(LoginState.LOGIN, false);
			break;
		case 116:
			AppLogger.getLogger().log(Level.INFO, "Authorization: Received instruction to go to Create screen");
			// Same duplicate filter as instruction 106, but it always goes to CREATE instead of
			// the A/B variant chosen by openCreateScreen.
			if (currentTransition != null && currentTransition.getFrom() == LoginState.LOGIN && currentTransition.getTo() == LoginState.CREATE) {
				AppLogger.getLogger().log(Level.INFO, "Authorization: Received instruction to go to Create screen, skipping this one, since we have one request underway");
				break;
			}
			transitionTo(LoginState.CREATE, true);
			break;
		default:
			// Any code without a case fails the check, with the state included for diagnosis.
			Checks.require(false, "unknown instruction: " + code + ", state: " + state);
			break;
		}
	}
	
	/**
	 * Opens the account creation screen matching the saved A/B testing option.
	 */
	private void openCreateScreen() {
		// Only the value "FBSSO Only" leads to FACEBOOK_SSO_REGISTRATION; an empty value, "All
		// Fields" or any other value opens CREATE.
		final String abTestingOptionName = AppSettings.UserPrefs.getAbTestVariant();
		if (!"All Fields".equals(abTestingOptionName) && !TextUtils.isEmpty(abTestingOptionName)) {
			if ("FBSSO Only".equals(abTestingOptionName)) {
				AppLogger.getLogger().log(Level.INFO, "Authorization: Found abTestingOptionName " + abTestingOptionName + ", going to facebook only");
				transitionTo(LoginState.FACEBOOK_SSO_REGISTRATION, true);
			} else {
				transitionTo(LoginState.CREATE, true);
			}
		} else {
			AppLogger.getLogger().log(Level.INFO, "Authorization: Found abTestingOptionName " + abTestingOptionName + ", going to create");
			transitionTo(LoginState.CREATE, true);
		}
	}
	
	// window of time during which if the same state change occurs twice, the second one
	// is ignored.
	private static final long ALLOWED_TIME_WINDOW = 800;
	
	/**
	 * Relays code and payload to the current puppet activity, either immediately
	 * or posted to the main thread.
	 */
	private void relayCommandToPuppet(int code, Object payload, boolean immediate) {
			
		// Every command requires a live puppet activity that is not finishing.
		Assertions.check(DebugFlags.enabled &&  activity != null && !activity.isFinishing() && activity instanceof WLCPuppetActivity, "Current activity in unstable state! Activity: " + activity.getClass().getSimpleName());
		AppLogger.getLogger().log(Level.INFO, "Authorization: relayCommandToPuppet: code: " + code + ", payload: " + payload);

		// Immediate delivery calls showDialogFor on the calling thread and requires it to report
		// the code as handled; otherwise the command is posted to the main thread handler and runs
		// after the current work.
		if(immediate) {
			final boolean executed = ((WLCPuppetActivity) activity).showDialogFor(code, payload);
			Preconditions.require(DebugFlags.enabled && executed, "instruction not executed! code: " + code + ", payload: " + payload + ", puppet: " + activity.getClass().getSimpleName());
		}
		else
		{			     
			PingerApplication.getInstance().getMainThreadHandler().post(new PuppetInstructionRunnable(this, code, payload));
		}
			
	}
	
	/**
	 * Convenience method to send a certain action to the puppet activity.
	 * {@see relayCommandToPuppet}
	 */
	void sendCommand(int code, Object payload) {
		// Always uses the posted, deferred path, so the command reaches the activity after the
		// current handler returns.
		relayCommandToPuppet(code, payload, false);
	}
	
	/**
	 * Puppet activities register themselves here, so later commands and intents go to the screen
	 * currently in front.
	 */
	@Override
	public void attach(WLCPuppetActivity activity) {
		Assertions.check(DebugFlags.enabled && activity != null && !activity.isFinishing(), "setting invalid activity!");
		
		this.activity = activity;
	}
	
	/**
	 * Only stable states may be opened; the WELCOME branch takes the selected country code first
	 * and the stored one second.
	 */
	private void openScreen(LoginState state) {
		Assertions.check(DebugFlags.enabled && activity != null && !activity.isFinishing(), "current activity in unstable state!");
		Assertions.check(DebugFlags.enabled && state.isStable(), "we can open only in stable states!");
		final Intent intent;
		switch (state) {
		case WELCOME:
			cc = !TextUtils.isEmpty(AppSettings.WlcSettings.getSelectedCountryCode()) ? AppSettings.WlcSettings.getSelectedCountryCode() : AppSettings.UserPrefs.getCountryCode();
			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(cc), "cc set is empty, recover persisted one");
			intent = new Intent(activity, WelcomeScreen.class);
			
			intent.putExtra("extra_country_code", cc);
			
			activity.startActivity(intent);
			break;
		case LOGIN:
			intent = new Intent(activity, LoginScreen.class);
			activity.startActivity(intent);
			
			break;
		case FACEBOOK_SSO_REGISTRATION:
			intent = new Intent(activity, CoreRegistrationIntermediaryScreen.class);
			activity.startActivity(intent);
			break;
		case CREATE:
			intent = new Intent(activity, CreateAccountScreen.class);
			activity.startActivity(intent);
			
			break;
		case REGISTER:
			intent = new Intent(activity, RegisterPhoneNumberScreen.class);
			// The extras ask the new screen to finish all others except the activity class that
			// launched it.
			intent.putExtra("finish_all", true);
			intent.putExtra("finish_exclude_class", activity.getClass().getName());
			activity.startActivity(intent);
			
			break;
		default:
			// nothing to open for the other states.
		}
	}
	
	/**
	 * Shorthand for a transition with no payload.
	 */
	private void transitionTo(LoginState state, boolean forward) {
		transitionToState(state, forward, null);
	}
	
	private synchronized void transitionToState(LoginState state, boolean forward, final Object... payload) {
		boolean isSameState = this.state == state;
		// With no earlier transition the time is -1, which disables the duplicate check below.
		long lastTransitionDate = currentTransition != null ? currentTransition.getTime():-1;
		long millisSinceLastTransition = System.currentTimeMillis() - lastTransitionDate;
		
		AppLogger.getLogger().log(Level.INFO, "Authorization: moveToState! " + (forward ? "forward" : "backwards") + " transition from: " + this.state + ", to: " + state + ", after: " + millisSinceLastTransition + " ms");
		
		// A repeat of the current state inside the 800 ms window is dropped: a second move into
		// LOGIN 300 ms after the first is ignored, while one after 900 ms is processed.
		if (isSameState && lastTransitionDate > 0 && millisSinceLastTransition < ALLOWED_TIME_WINDOW) {
			AppLogger.getLogger().log(Level.SEVERE, "Authorization: moveToState! Transition to same state in " + millisSinceLastTransition + "ms is IGNORED: " + this.state);
		} else {
			// Execute some basic check on transitions between states, to ensure application flow integrity.
			final boolean valid;
			// Forward moves are checked against the regular transition table when debug flags are
			// on; otherwise the target's stability picks the stable or unstable table.
			if (DebugFlags.enabled && forward) {
				valid = StateTransitions.isValidTransition(this.state, state);
			} else { 
				// we can move to an unstable state only if it's not forward. Different debug checks for each case.
				if (state.isStable) {
					valid = StateTransitions.isValidStableTransition(this.state, state);
				} else {
					valid = StateTransitions.isValidUnstableTransition(this.state, state);
				}
			}
			Assertions.check(valid, "Invalid state transition: from: " + this.state + " to: " + state);
			
			// The old transition is cleared first because beginTransition requires that none is in
			// progress.
			if(currentTransition != null) {
				AppLogger.getLogger().log(Level.INFO, "Authorization: deleting old transition: " + currentTransition);
				currentTransition = null;
			}
			
			// The transition captures the source, target, direction, time and payload that every
			// later handler reads.
			final Transition transition = new Transition(this.state, state, forward, System.currentTimeMillis(), payload);

			// get ready for transition
			beginTransition(transition);
			// The handlers run after the state has been persisted, so a nested transition they
			// start sees the new state as its source; the synchronized methods are reentrant,
			// which allows that nesting.
			if (forward) 
				// Start fetching the new state.
				handleForwardTransition(transition);
			else {
				handleBackwardTransition(transition);
			}
		}
	}
	
	/**
	 * Stores the transition, updates the state, extends the trail and persists, in that order,
	 * before any handler runs.
	 */
	private void beginTransition(final Transition transition) {
		Assertions.check(DebugFlags.enabled && currentTransition == null, "Cannot initiate a new transition while there is one in progress: old:" + currentTransition + ", new: " + transition);
		
		currentTransition = transition;
		this.state = transition.to;
		pushToStateGraph(this.state);
		AppSettings.WlcSettings.setState(this.state);
	}
	
	/**
	 * Linear scan of the trail under lock.
	 */
	private boolean isInStateGraph(LoginState state) {
		synchronized (lock) {
			for (final LoginState st:stateGraph) {
				if (st == state) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * When the state is already on the trail, that entry and all after it are removed before it is
	 * appended again. For example, [WELCOME, CREATE, REGISTERING_NUMBER_SMS, CODE_INPUT] with
	 * CREATE pushed finds index 1, removes three entries and ends as [WELCOME, CREATE].
	 */
	private void pushToStateGraph(LoginState state) { 	
		int foundIndex = -1;
		synchronized (lock) {
			final int initialSize = stateGraph.size();
			for (int i=0;i<initialSize;i++) {
				if (stateGraph.get(i) == state) {
					foundIndex = i;
					break;
				}
			} 
			
			// exists in graph
			if (foundIndex >= 0) {
				// remove old occurrences
				for (int i=foundIndex;i < initialSize;i++) {
					stateGraph.remove(foundIndex);
				}
			}
			// push the new state
			stateGraph.add(state);
		}
	}
	
	/**
	 * Builds and logs the trail as arrows; instruction 115 uses it in its failure message.
	 */
	private String dumpStateGraph() {
		synchronized (lock) {
			String msg = "State Graph: ";
			for (final LoginState st:stateGraph) {
				msg += " -> " + st.name();
			}

			AppLogger.getLogger().log(Level.INFO, "Authorization: " + msg);
			return msg;
		}
	}
	
	/**
	 * Dispatches on the target state, then on the source; the payload layout depends on which
	 * caller made the move.
	 */
	private void handleBackwardTransition(Transition transition) {    
		switch (transition.getTo()) {
		// When coming from AUTHENTICATED nothing else happens; any other source falls through into
		// the CREATE group handling below.
		case REGISTER:
			if (transition.getFrom() == LoginState.AUTHENTICATED)
				break;
		case FACEBOOK_SSO_REGISTRATION:
		case CREATE:
			switch (transition.getFrom()) {
			// A move back from CREATE_TRYING carries one Boolean, the isRetryable flag from the
			// 1047 reply. When it is false, command 1001 is relayed; a retryable error stays
			// silent.
			case CREATE_TRYING:
				// this case is conditional, depending on the payload
				final boolean precondition = transition.getArgs() != null && transition.getArgs().length == 1;
				Checks.require(DebugFlags.enabled && precondition, "Wrong payload; transition from: " + transition);
				
				final boolean isSilent = (Boolean) transition.getArgs()[0];
				if (!isSilent) {
					relayCommandToPuppet(1001, null, false);
				}
				
				break;
			case CODE_CONFIRM_VALIDATING:
				// The screen is finished and SMS registration restarts at once for the number in
				// the args, so CREATE lasts only until that nested transition.
				activity.finish();
				
				final String phoneNr = (String) transition.getArgs()[0];
				transitionToState(LoginState.REGISTERING_NUMBER_SMS, true, new Object[]{phoneNr});
				
				break;
			case CALL_CONFIRM_WAITING:
				// Leaving call confirmation starts the second background task before finishing the
				// screen.
				UIHelper.NameUtil.startSecondBackgroundTask();
				activity.finish();
				break;
			case CODE_INPUT:
				// Leaving SMS code entry stops the SMS registration listener before finishing the
				// screen.
				SmsRegistrationManager.getInstance().unregister();
				activity.finish();
				break;
			case REGISTERING_NUMBER_SMS:
				// With a single phone-number arg, for example after error 1809 in the 1055 reply,
				// the same number is registered again through a call.
				if (transition.getArgs() != null && transition.getArgs().length == 1) {
					final String phoneNumber = (String) transition.getArgs()[0];
					transitionToState(LoginState.REGISTERING_NUMBER_CALL, true, new Object[]{phoneNumber});
				}
				break;
			case REGISTERING_NUMBER_CALL:
				activity.finish();	
				break;
			default:
				Checks.require(false, "unhandled backward transition: " + transition);
			}
			break;
		case REGISTERING_NUMBER_CALL:
			switch (transition.getFrom()) {
			// Restarts call verification for the number stored in the args: a new start time is
			// relayed at once as 1003 to ConfirmNumberScreen, then 1055 is subscribed and the
			// request is sent again.
			case CALL_CONFIRM_WAITING: {
				final String phoneNumber = (String) transition.getArgs()[0];
				Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumber), "phone number is empty!");
				Assertions.check(DebugFlags.enabled && activity instanceof ConfirmNumberScreen, "The confirm number activity is not in focus!");
				
				confirmStartedTime = System.currentTimeMillis();
				relayCommandToPuppet(1003, Long.valueOf(confirmStartedTime), true);
				
				EventBus.getInstance().subscribe(1055, this);
				new RegisterPhoneNumberRequest(AppSettings.WlcSettings.getSelectedCountryCode(), phoneNumber).execute();
				return;
			}
			default:
				Checks.require(false, "unhandled backward transition: " + transition);
				return;
			}
		case CODE_INPUT:
			// Returning to code entry, for example after a failed validation, relays 1005 to the
			// screen.
			sendCommand(1005, null);
			break;
		case FACEBOOK_REGISTER_NUMBER:
			// Expects a single Boolean arg, such as the false sent by instruction 107.
			Checks.require(DebugFlags.enabled && transition.getArgs() != null && transition.getArgs().length == 1, "Wrong payload; transition from: " + transition);
			((Boolean) transition.getArgs()[0]).booleanValue();
			break;
		case WELCOME:
			// Finishes the current screen, stops verification listening and clears stale account
			// info. It then reopens WelcomeScreen with CLEAR_TOP, preferring the selected country
			// code over cc.
			activity.finish();
			unregisterCodeListener();
			
			IoUtils.LocaleUtils.clearStaleAccountInfo();
			
			final Intent intent = new Intent(activity, WelcomeScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			
			if (!TextUtils.isEmpty(AppSettings.WlcSettings.getSelectedCountryCode())) {
				intent.putExtra("extra_country_code", AppSettings.WlcSettings.getSelectedCountryCode());
			} else {
				intent.putExtra("extra_country_code", cc);
			}
			
			activity.startActivity(intent);
			
			break;
		case LOGIN:
			// Relays 998, clears stale account info and stops verification listening; the screen
			// is finished only when coming from FACEBOOK_REGISTER_NUMBER.
			sendCommand(998, null);
			
			IoUtils.LocaleUtils.clearStaleAccountInfo();
			
			unregisterCodeListener();
			if (transition.getFrom() == LoginState.FACEBOOK_REGISTER_NUMBER) {
				activity.finish();
			}
			break;
		default:
			Checks.require(false, "Transition not handled: " + transition);
		}
	}
	
	/**
	 * Switches on currentTransition, which is the same object as transition because
	 * beginTransition has just stored it.
	 */
	private void handleForwardTransition(final Transition transition) {
		final Message message;
		
		Intent intent;
		
		switch (currentTransition.getTo()) {
		case INITIAL_CHECK: // initialState
			// The UDID check runs only when no previous-account info exists; otherwise that gate
			// counts as passed right away.
			if (ProfileManager.getInstance().getPreLoginInfo() == null) {
				EventBus.getInstance().subscribe(1023, this);
				
				UsernameCheckRequest udidReq = new UsernameCheckRequest(SettingsStore.getInstance().getDeviceId());
				udidReq.setRetries(5000);
				udidReq.setTimeout(5000);
		
				udidReq.execute();
			} else {
				AppLogger.getLogger().log(Level.INFO, "Authorization: got prelogin info, ignoring UDID request");
				triedUDID = true;
			}
			
			// See if we need to get the CC.
			final String countryCode = !TextUtils.isEmpty(AppSettings.WlcSettings.getSelectedCountryCode()) ? AppSettings.WlcSettings.getSelectedCountryCode() : AppSettings.UserPrefs.getCountryCode();
			// A country lookup runs only when neither a selected nor a stored code exists. It
			// sends the cached location when there is one; otherwise it asks for a location and
			// sends the request without coordinates.
			if (TextUtils.isEmpty(countryCode)) {
				final CountryRequest countryRequest;
				EventBus.getInstance().subscribe(1042, this);
				final Location location = LocationTracker.getInstance().getCachedLocation();
				if (location != null) {
					countryRequest = new CountryRequest(location.getLatitude(), location.getLongitude());
				} else {
					countryRequest = new CountryRequest();
					
					LocationTracker.getInstance().requestLocation();
				}

				countryRequest.setRetryCount(5000);
				countryRequest.setTimeout(5000);
				countryRequest.execute();
				
			} else {
				AppLogger.getLogger().log(Level.INFO, "Authorization: got CC: " + countryCode + ", ignoring cc request");
				// When both gates are already met, the tryProceedFromInitialCheck call below moves
				// straight to WELCOME; otherwise the 1023 and 1042 replies call it again.
				cc = countryCode;
			}
			
			// maybe we already have everything we need to go.
			tryProceedFromInitialCheck();
			// ProfileNameDetector runs only from API 14, matching the @TargetApi on
			// runBackgroundTask.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Start the background task
				runBackgroundTask();
			}
			break;
		case CREATE_TRYING:
			// The payload is indexed as phone number at 0, first name at 2, last name at 3 and
			// optional email at 4. Index 1, the password, is not read here.
			final Object[] createData = transition.getArgs();
			Assertions.check(DebugFlags.enabled && createData != null, "missing payload");
			final String phoneNumber = (String) createData[0];
			final String firstName = (String)createData[2];
			final String lastName = (String) createData[3];
			// The email at index 4 is optional and stays null when absent.
			final String emailAddress = createData[4]!= null ? (String) createData[4] : null;
			
			// The device's ANDROID_ID secure setting is sent as the signature.
			final String signature = Settings.Secure.getString(CoreApplication.getCoreInstance()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			String pseudoId = IoUtils.GeneralUtils.randomDigits(10);
			LinkResponse createRequest = new LinkResponse(pseudoId, SettingsStore.getInstance().getInstallationId(), SettingsStore.getInstance().getDeviceId(),
					SettingsStore.getInstance().getDeviceModel(), firstName, lastName, emailAddress, phoneNumber, AppSettings.WlcSettings.getSelectedCountryCode(), signature);

			// The subscription precedes execution so that the 1047 reply cannot arrive unheard.
			EventBus.getInstance().subscribe(1047, this);

			createRequest.execute();
			
			// show progress dialog
			relayCommandToPuppet(1002, false, false);
			// Command 1002 with false is posted to the screen after the request has started.
			break;
		case CREATE:
			// Opens the create screen and finishes the login screen when coming from LOGIN, so it
			// does not remain underneath.
			Assertions.check(DebugFlags.enabled && activity != null && !activity.isFinishing(), "current activity in unstable state!");
			intent = new Intent(activity, CreateAccountScreen.class);
			activity.startActivity(intent);
			if (currentTransition.getFrom() == LoginState.LOGIN) {
				activity.finish();
			}
			
			break;
		case CODE_CONFIRM_VALIDATING:
			// Stops the SMS listener, reads the number and code from args 0 and 1, subscribes to
			// 1090 and sends an auto-verifying validation request.
			SmsRegistrationManager.getInstance().unregister();
			
			String phoneNr = (String) transition.getArgs()[0];
			String validationCode = (String) transition.getArgs()[1];
			
			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNr), "phone number is empty!");
			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(validationCode), "validation code is empty!");
			
			EventBus.getInstance().subscribe(1090, this);
			
			sendCommand(999, false);
			PhoneValidationRequest request = new PhoneValidationRequest(phoneNr, validationCode);
			request.setAutoVerify(true);
			request.execute();
			
			break;
		case CODE_INPUT:
			// Acts only when arriving from SMS registration. The current screen is told first,
			// with 1003 for CreateAccountScreen or 1101 for RegisterPhoneNumberNetworkScreen, then
			// SMSRegistrationScreen opens with the number and start time.
			if (transition.getFrom() == LoginState.REGISTERING_NUMBER_SMS) {
				Assertions.check(DebugFlags.enabled && activity instanceof CreateAccountScreen || activity instanceof RegisterPhoneNumberNetworkScreen, "invalid activity: " + activity.getClass().getSimpleName());
				if (activity instanceof CreateAccountScreen) {
					sendCommand(1003, null);
				} else if (activity instanceof RegisterPhoneNumberNetworkScreen) {
					sendCommand(1101, null);
				}
				
				confirmStartedTime = System.currentTimeMillis();
				
				final String phoneNumberToConfirm = (String) transition.getArgs()[0];
				Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNumberToConfirm), "phone number is empty!");
				
				intent = new Intent(activity, SMSRegistrationScreen.class);
				intent.putExtra("phone_number", phoneNumberToConfirm);
				intent.putExtra("confirm_started_time", confirmStartedTime);
				
				activity.startActivity(intent);
				
				SmsRegistrationManager.getInstance().register(new ForwardingListener(this));
			}
			break;
		case CALL_CONFIRM_WAITING:
			
			// Any scheduled state retrieval is cancelled before a new one is scheduled, and its
			// 1054 replies are handled in the CALL_CONFIRM_WAITING branch of onRequestCompleted.
			if (CoreService.getInstance().isStateRetrieveScheduled()) {
				CoreService.getInstance().unscheduleStateRetrieve();
			}
			
			UIHelper.NameUtil.startFirstBackgroundTask();
			
			EventBus.getInstance().subscribe(1054, this);
			CoreService.getInstance().scheduleStateRetrieve();
			break;
		case REGISTERING_NUMBER_CALL:
		case REGISTERING_NUMBER_SMS:
			// The persisted flag is true only when the flow entered from REGISTER;
			// fallbackStableState and instruction 107 later use it to choose REGISTER over CREATE.
			final boolean isStartedAfterLogin = transition.getFrom() == LoginState.REGISTER;
			AppLogger.getLogger().log(Level.INFO, "Authorization: Started as additional req after login: " + isStartedAfterLogin);
			
			AppSettings.WlcSettings.setStartedAfterLogin(isStartedAfterLogin);
			
			final String phoneNrToConfirm = (String) transition.getArgs()[0];
			
			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNrToConfirm), "phone number is empty!");
			
			// Only call verification opens ConfirmNumberScreen; SMS verification opens its code
			// screen once the registration reply arrives.
			if (currentTransition.getTo() == LoginState.REGISTERING_NUMBER_CALL) {
				confirmStartedTime = System.currentTimeMillis();
				
				intent = new Intent(activity, ConfirmNumberScreen.class);
				intent.putExtra("key_reg_number", phoneNrToConfirm);

				intent.putExtra("extra_confirmation_started_time", confirmStartedTime);
				activity.startActivity(intent);
			}
			
			EventBus.getInstance().subscribe(1055, AuthorizationManager.this);
			RegisterPhoneNumberRequest phoneReq;
			
			// SMS registration requests the SMS validation type; call registration uses the
			// request's default.
			if (currentTransition.getTo() == LoginState.REGISTERING_NUMBER_SMS) {
				phoneReq = new RegisterPhoneNumberRequest(AppSettings.WlcSettings.getSelectedCountryCode(), phoneNrToConfirm, RegisterPhoneNumberRequest.ValidationType.SMS);
			} else {
				phoneReq = new RegisterPhoneNumberRequest(AppSettings.WlcSettings.getSelectedCountryCode(), phoneNrToConfirm);
			}
			phoneReq.execute();

			// Switching from code entry to a call finishes the SMS screen.
			if (currentTransition.getTo() == LoginState.REGISTERING_NUMBER_CALL && currentTransition.getFrom() == LoginState.CODE_INPUT) {
				activity.finish();
			}
			
			break;
		case LOGIN_TRYING:
			Assertions.check(DebugFlags.enabled && transition.getArgs() != null, "missing payload");
			
			// subscribe for all login related requests
			EventBus.getInstance().subscribe(1018, this);
			EventBus.getInstance().subscribe(1054, this);
			EventBus.getInstance().subscribe(1021, AuthorizationManager.this);
			
			// Command 999 with false is delivered immediately, on this thread, before the request
			// starts.
			relayCommandToPuppet(999, false, true);
			
			String username = (String)transition.getArgs()[0];
			String pass = (String)transition.getArgs()[1];
				
			SwitchDeviceRequest switchDeviceRequest = new SwitchDeviceRequest(username, pass, SettingsStore.getInstance().getDeviceId());
			switchDeviceRequest.execute();
			break;
		case LOGIN:
			// Opens the login screen, finishing the previous screen only when it came from CREATE
			// or FACEBOOK_SSO_REGISTRATION.
			Assertions.check(DebugFlags.enabled && activity != null && !activity.isFinishing(), "current activity in unstable state!");
			
			intent = new Intent(activity, LoginScreen.class);
			
			activity.startActivity(intent);
			
			if (currentTransition.getFrom() == LoginState.CREATE || currentTransition.getFrom() == LoginState.FACEBOOK_SSO_REGISTRATION) {
				activity.finish();
			}
			IoUtils.LocaleUtils.clearStaleAccountInfo();
			break;			
		case AUTHENTICATED:
			// Requires a live activity, a sender id and a logged-in user before completing.
			Assertions.check(DebugFlags.enabled && activity != null && !activity.isFinishing(), "current activity in unstable state!");
			Assertions.check(DebugFlags.enabled && CoreService.getInstance().hasSenderId(), "User has no senderId!");
			Assertions.check(DebugFlags.enabled && CoreService.getInstance().isUserLoggedIn(), "User is not logged in!");
			
			if (transition.getFrom() == LoginState.LOGIN_TRYING) {
				sendCommand(998, null);
			}
			// analytics
			if (transition.getFrom() == LoginState.CALL_CONFIRMED || transition.getFrom() == LoginState.CODE_CONFIRMED) {
				AnalyticsManager.getInstance().logFlurryEvent("Views main screen");
			}
			if (transition.getFrom() == LoginState.CODE_CONFIRMED) {
				AnalyticsManager.getInstance().logFlurryEvent("SMS Reg: is registered and logged in");
			}

			CoreService.getInstance().onUserAuthenticated();	
			
			message = Message.obtain();
			message.what = 2001;
			// obj is true when the user arrived through one of the two login attempts rather than
			// through registration.
			message.obj = (transition.getFrom() == LoginState.LOGIN_TRYING || transition.getFrom() == LoginState.LOGIN_FACEBOOK_TRYING);
			EventBus.getInstance().post(message);
			
			// The home screen is opened here only when a confirmed call completes a registration
			// that started after login.
			final boolean isAdditionalRegFromWelcome = 
					transition.getFrom() == LoginState.CALL_CONFIRMED &&
					AppSettings.WlcSettings.isStartedAfterLogin();
			
			if (isAdditionalRegFromWelcome) {
				intent = new Intent(activity, PingerApplication.getInstance().getAppletConfig().getHomeScreen());
				
				activity.startActivity(intent);
			}

			EventBus.getInstance().postEvent(4011);
			
			// The listener is told last, after every event has been posted.
			listener.onAuthorizationSuccessful();
			
			break;
		case WELCOME:
			Assertions.check(DebugFlags.enabled && activity != null && !activity.isFinishing(), "current activity in unstable state!");
			
			// Coming from INITIAL_CHECK, the UDID and country subscriptions are dropped, because
			// onRequestCompleted expects those replies only in INITIAL_CHECK.
			if (currentTransition.getFrom() == LoginState.INITIAL_CHECK) {
				// when invoking the welcome activity is when we need to unsubscribe from all these events.
				EventBus.getInstance().unsubscribe(1023, this);
				EventBus.getInstance().unsubscribe(1042, this);
			}         
			
			final Intent welcomeScIntent = new Intent(activity, WelcomeScreen.class);
			welcomeScIntent.putExtra("extra_country_code", cc);
			activity.startActivity(welcomeScIntent);
			break;
		case FACEBOOK_SSO_REGISTRATION:
			Assertions.check(DebugFlags.enabled && activity != null && !activity.isFinishing(), "current activity in unstable state!");
			
			final Intent facebookIntent = new Intent(activity, CoreRegistrationIntermediaryScreen.class);
			activity.startActivity(facebookIntent);
			
			// The login screen is finished when it was the source of this move.
			if (currentTransition.getFrom() == LoginState.LOGIN) {
				activity.finish();
			}
			break;
		case LOGIN_FACEBOOK_TRYING:
			// The profile passed by instruction 113 is the only arg; its user id is sent in the
			// refresh request.
			final FacebookLoginUserInfo data = (FacebookLoginUserInfo) transition.getArgs()[0];
			Checks.require(DebugFlags.enabled && data != null, "invalid profile");
			
			EventBus.getInstance().subscribe(1019, this);
			EventBus.getInstance().subscribe(1021, AuthorizationManager.this);
			EventBus.getInstance().subscribe(1054, this);
			
			sendCommand(999, false);
			
			final String deviceUDId = SettingsStore.getInstance().getDeviceId();
			final String sessionId = SettingsStore.getInstance().getSessionId();
			final String installationId = SettingsStore.getInstance().getInstallationId();
			final String osVersion = SettingsStore.getInstance().getOsVersion();
			final String deviceModel = SettingsStore.getInstance().getDeviceModel();
			final String versionName = CoreApplication.getCoreInstance().getVersionName();
			
			final RefreshResponse refreshRequest = new RefreshResponse(deviceUDId, sessionId, installationId, osVersion, 
																		deviceModel, versionName, "facebook", String.valueOf(data.getUserId()));
			// Force refresh marks the request, so a 1019 error 133 on it relays 1010 instead of
			// returning to LOGIN.
			refreshRequest.setForceRefresh(true);
			refreshRequest.execute();
			
			break;
		case REGISTER:
			Assertions.check(DebugFlags.enabled && activity != null && !activity.isFinishing(), "current activity in unstable state!");
			// Credentials must already be invalidated, which the 1054 handler does before moving
			// here.
			Assertions.check(DebugFlags.enabled && !ProfileManager.getInstance().hasValidCredentials(), "Credentials must be invalidated at this point.");
			
			intent = new Intent(activity, RegisterPhoneNumberScreen.class);
			intent.putExtra("finish_all", true);
			activity.startActivity(intent);
			
			break;
		case FACEBOOK_REGISTER_NUMBER:
			// Stores the network profile and subscribes to 4008 before queuing a 1024 by 1024
			// picture download, whose completion starts the profile upload.
			Assertions.check(DebugFlags.enabled && currentTransition.getFrom() == LoginState.LOGIN_FACEBOOK_TRYING, "invalid from state");
			
			final FacebookLoginUserInfo fbData = (FacebookLoginUserInfo) transition.getArgs()[0];
			NetworkUserInfo fbUserInfo = new NetworkUserInfo();
			fbUserInfo.setNetworkUserId(String.valueOf(fbData.getUserId()));
			fbUserInfo.setNetworkName("facebook");
			ProfileManager.getInstance().setFacebookProfile(fbUserInfo);
			
			EventBus.getInstance().subscribe(4008, this);
			
			final String fileLoc = UIHelper.FacebookHelper.buildPictureUrl(fbUserInfo.getNetworkUserId(), 1024, 1024);
			final PhotoMedia thumbPic = new PhotoMedia(fileLoc, null, PhotoMedia.PhotoType.FACEBOOK);
			
			MediaObjectDownloadManager.getInstance().enqueueDownload(thumbPic);
			
			sendCommand(998, null);
			
			intent = new Intent(activity, RegisterPhoneNumberNetworkScreen.class);
			activity.startActivity(intent);
			break;
		case CALL_CONFIRMED:
			// The source is set to REGISTRATION, then the flow chains on: a logged-in user goes to
			// AUTHENTICATED, otherwise it moves back to CREATE.
			ProfileManager.getInstance().setValidationSource(LoginMode.REGISTRATION);
			UIHelper.NameUtil.startSecondBackgroundTask();
		
			if (CoreService.getInstance().isUserLoggedIn()) {
				// account has been finished. 
				transitionTo(LoginState.AUTHENTICATED, true);
			} else {
				// account validated not logged in.
				transitionTo(LoginState.CREATE, false);
			}
			
			break;
		case CODE_CONFIRMED:
			// The confirmed number from the args is saved as the registered number before
			// authenticating.
			phoneNr = (String) transition.getArgs()[0];
			
			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(phoneNr), "phone number is empty!");
			ProfileManager.getInstance().setValidationSource(LoginMode.REGISTRATION);
			ProfileManager.getInstance().setRegisteredNumber(phoneNr);
			
			transitionTo(LoginState.AUTHENTICATED, true);
			break;
		default:
			Checks.require(false, "Transition not handled: " + transition);
		}
	}

	/**
	 * Annotated for API 14; the INITIAL_CHECK handler calls it only at that level or above.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void runBackgroundTask() {
		ProfileNameDetector backgroundTask = new ProfileNameDetector();
		backgroundTask.execute(new Void[0]);
	}

	/**
	 * Tries to get the welcome activity on screen.
	 * This is possible only when both CC and UDID check have been completed.
	 */
	private synchronized void tryProceedFromInitialCheck() {
		// Advances when the UDID check ran and a country code is known, or when both persisted
		// UDID flags are set. For example, a finished UDID check with cc "DE" proceeds, while one
		// with an empty cc waits unless both flags are already set.
		Assertions.check(DebugFlags.enabled && state == LoginState.INITIAL_CHECK, "wrong state: " + state);
		
		// if some cc has been persisted or udid request succeeded, move;
		if ((triedUDID && !TextUtils.isEmpty(cc)) 
				|| (AppSettings.UdidFlags.isUdidAvailable() && AppSettings.UdidFlags.isUdidSent())) {

			// The second branch can pass with no country code, which is then defaulted to "US" and
			// stored.
			if (TextUtils.isEmpty(cc)) {
				// it means we still have no CC but UDID check was made.
				cc = "US";
				
				AppSettings.UserPrefs.setCountryCode(cc);
			}
			
			LoginKeyType loginMode;
			
			// A previous account with a password and username uses USERNAME; one with a password
			// and no username uses PHONE_NUMBER, preferring the assigned number over the
			// registered one and storing null when both are empty. An account without a password
			// uses UNKNOWN, and no account at all uses PHONE_NUMBER.
			final PreviousAccount prevAcc = ProfileManager.getInstance().getPreLoginInfo();
			if (prevAcc != null) {
				if (prevAcc.getHasPassword()) {
					if (!TextUtils.isEmpty(prevAcc.getUsername())) {
						loginMode = LoginKeyType.USERNAME;
						AppSettings.WlcSettings.setPreviousUsername(prevAcc.getUsername());
					} else {
						final String prevNumber;
						if (!TextUtils.isEmpty(prevAcc.getAssignedNumber())) {
							prevNumber = prevAcc.getAssignedNumber();
						} else if (!TextUtils.isEmpty(prevAcc.getRegisteredNumber())){
							prevNumber = prevAcc.getRegisteredNumber();
						} else {
							prevNumber = null;
						}
						loginMode = LoginKeyType.PHONE_NUMBER;
						AppSettings.WlcSettings.setPreviousNumber(prevNumber);
					}
				} else {
					// no password has been set for this account, treat it as unknown
					loginMode=LoginKeyType.UNKNOWN;
				}
			} else {
				// previous account was not found, go to phone number registration.
				loginMode = LoginKeyType.PHONE_NUMBER;
			}
			
			AppSettings.WlcSettings.setLoginMode(loginMode);
			
			// The forward move into WELCOME drops the INITIAL_CHECK subscriptions and opens the
			// welcome screen.
			transitionTo(LoginState.WELCOME, true);
		} else {
			AppLogger.getLogger().log(Level.INFO, "Authorization: try to move: cc = " + cc + ", triedUDID: " + triedUDID);
		}
	}
	
	/**
	 * Maps the live login status to one of the two final states.
	 */
	private LoginState checkLoggedInState() {
		return CoreService.getInstance().isUserLoggedIn() ? LoginState.AUTHENTICATED : LoginState.NOT_AUTHENTICATED;
	}
	
	/**
	 * Checks the change from the saved state and stores the new one.
	 */
	private void checkStateChange(LoginState oldState, LoginState newState) {
		// Used only during construction, to validate that the stable state reached is a legal
		// fallback from the saved one before persisting it.
		switch (newState) {
		case LOGIN:
			Assertions.check(DebugFlags.enabled && (oldState == LoginState.LOGIN_TRYING || oldState == LoginState.LOGIN_FACEBOOK_TRYING), "invalid old state: " + oldState);
			break;
		case CREATE:
			Assertions.check(DebugFlags.enabled && oldState == LoginState.CREATE_TRYING || 
					oldState == LoginState.CALL_CONFIRM_WAITING || 
					oldState == LoginState.REGISTERING_NUMBER_CALL ||
					oldState == LoginState.REGISTERING_NUMBER_SMS ||
					oldState == LoginState.CALL_CONFIRMED ||
					oldState == LoginState.CODE_CONFIRM_VALIDATING ||
					oldState == LoginState.FACEBOOK_SSO_REGISTRATION, "invalid old state: " + oldState);
			break;
		case REGISTER:
			Assertions.check(DebugFlags.enabled && oldState == LoginState.REGISTERING_NUMBER_CALL || oldState == LoginState.CALL_CONFIRM_WAITING, "invalid old state: " + oldState);
			break;
		case AUTHENTICATED:
		case NOT_AUTHENTICATED:
			break;
		default:
			Checks.require(false, "unknown new state: " + newState + ", oldState: " + oldState);
		}
		
		// Sets the state directly, with no transition object and no trail entry.
		this.state = newState;
		AppSettings.WlcSettings.setState(this.state);
	}
	
	/**
	 * Test state and if it is unstable, return one which is stable, from where it can be resumed.
	 * 
	 * @return the state itself if stable, otherwise its stable fallback
	 */
	private LoginState toStableState(LoginState state) {
		// UNKNOWN must already have been resolved by checkLoggedInState before this is called.
		Assertions.check(DebugFlags.enabled && state != LoginState.UNKNOWN, "cannot handle Unknown state, move from unstable before adjusting");
		
		if (state.isStable()) {
			return state;
		}
		
		final LoginState fallbackState = fallbackStableState(state);
		Preconditions.require(DebugFlags.enabled && fallbackState.isStable(), "must end up in a stable state!");
		AppLogger.getLogger().log(Level.INFO, "Authorization: initializing. adjusted unstable state: " + state + ", to stable: " + fallbackState);
		return fallbackState;
	}
	
	/**
	 * Maps every unstable state to the stable state the user can resume from; an unmapped state
	 * fails the check and falls back to NOT_AUTHENTICATED.
	 */
	private LoginState fallbackStableState(LoginState unstable) {
		Assertions.check(DebugFlags.enabled && !unstable.isStable(), "getting stable state from an already stable state!");
		
		final LoginState result;
		
		switch (unstable) {
		case CALL_CONFIRMED:
		case CODE_CONFIRM_VALIDATING:
		case CREATE_TRYING:
		case CALL_CONFIRM_WAITING:
		case REGISTERING_NUMBER_SMS:
		case REGISTERING_NUMBER_CALL:
			
			// Verification states return to REGISTER when the flow began after login, and to
			// CREATE otherwise.
			if (AppSettings.WlcSettings.isStartedAfterLogin()) {
				result = LoginState.REGISTER;
			} else {
				result = LoginState.CREATE;
			}
			
			break;
		case LOGIN_TRYING:
		case LOGIN_FACEBOOK_TRYING:
		case FACEBOOK_REGISTER_NUMBER:
			result = LoginState.LOGIN;
			break;
		case INITIAL_CHECK:
			// An interrupted initial check becomes NOT_AUTHENTICATED, so start can be called
			// again.
			result = LoginState.NOT_AUTHENTICATED;
			break;
		default:
			Checks.require(false, "cannot find fallback state. From:" + unstable);
			result = LoginState.NOT_AUTHENTICATED;
		}
		
		Preconditions.require(DebugFlags.enabled && result.isStable(), "resulting state not stable: new:" + result + ", old: " + unstable);
		return result;
	}
	
	@Override
	public void onRequestCompleted(AbstractRequest response, Message message) {
		// The request code selects the handler; each case unsubscribes its own code so that one
		// request yields one reaction.
		int code = response.getRequestCode();
		
		switch (code) {
		// The outcome is relayed as 1006 with a success flag; error 120 also sends 1009, and other
		// errors that are not retryable send 1002.
		case 1017:
			Assertions.check(DebugFlags.enabled && state == LoginState.LOGIN, "invalid state: " + state);
			EventBus.getInstance().unsubscribe(1017, this);
			sendCommand(1006, Boolean.valueOf(!MessageUtils.isError(message)));
			if (MessageUtils.isError(message)) {
				switch (message.arg2) {
				case 120:
					sendCommand(1009, null);
					break;
				default:
					if (!MessageUtils.isRetryable(message)) {
						sendCommand(1002, null);
					}
					break;
				}
			}
			break;
		case 1018:
			// On success the state stays LOGIN_TRYING and waits for the 1054 reply. On error it
			// moves back to LOGIN and maps arg1 -6 with arg2 to a command, for example 116 to
			// 1003.
			Assertions.check(DebugFlags.enabled && state == LoginState.LOGIN_TRYING, "can't receive switch device response in this state: " + state);
			if (!MessageUtils.isError(message)) {
				SwitchDeviceRequest.SwitchDeviceResponse result = (SwitchDeviceRequest.SwitchDeviceResponse) message.obj;
				
				Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(ProfileManager.getInstance().getUserId()) && !TextUtils.isEmpty(ProfileManager.getInstance().getPin()), "After successful switch device, userId OR pin not set!");
			} else {
				int errCode = message.arg2;
				transitionTo(LoginState.LOGIN, false);
				
				// handle convenient error codes:
				switch (message.arg1) {
				case -6:
					switch (errCode) {
					case 100:
						sendCommand(1005, null);
						break;
					case 115:
					case 116:
					case 119:
						sendCommand(1003, null);
						break;
					case 605:
						sendCommand(1004, null);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
			// Unsubscribed on both outcomes.
			EventBus.getInstance().unsubscribe(1018, this);
			break;
		case 1019:
			// Only errors are handled: error 133 on a forced refresh relays 1010 and keeps the
			// state, while any other error returns to LOGIN.
			if (MessageUtils.isError(message)) {
				final RefreshResponse refreshRequest = (RefreshResponse) response;
				if (message.arg2 == 133 && refreshRequest.isForceRefresh()) {
					Checks.require(DebugFlags.enabled && state == LoginState.LOGIN_FACEBOOK_TRYING, "invalid state: " + state);
					sendCommand(1010, null);
					break;
				}
				transitionTo(LoginState.LOGIN, false);
			}
			break;
		case 4008:
			// One-shot subscription; only a downloaded picture of the FACEBOOK type triggers the
			// upload of the pending local path.
			EventBus.getInstance().unsubscribe(4008, this);
			final PhotoMedia object = (PhotoMedia) message.obj;
			
			if (object != null && object.getPhotoType() == PhotoMedia.PhotoType.FACEBOOK) {
				ProfileManager.getInstance().startUpload(AppSettings.Profile.getPendingLocalPath());
			}
			break;
		case 1047:
			// issued when user creates an account.
			Assertions.check(DebugFlags.enabled && state == LoginState.CREATE_TRYING || state == LoginState.LOGIN_FACEBOOK_TRYING, "invalid state: " + state);
			
			// The same code answers both account creation and the link request from instruction
			// 114, so the branch depends on the current state.
			EventBus.getInstance().unsubscribe(1047, this);

			if (state == LoginState.LOGIN_FACEBOOK_TRYING) {
				if (!MessageUtils.isError(message)) {
					// Success carries the profile from the current transition into
					// FACEBOOK_REGISTER_NUMBER, which reads it at index 0.
					transitionToState(LoginState.FACEBOOK_REGISTER_NUMBER, true, new Object[] {currentTransition.getArgs()[0]});
				} else {
					transitionTo(LoginState.LOGIN, false);
				}
			} else {
				boolean isCreateSuccessful = !MessageUtils.isError(message);
				
				if (isCreateSuccessful) {
					Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(ProfileManager.getInstance().getUserId()) && !TextUtils.isEmpty(ProfileManager.getInstance().getPin()), "After successful switch device, userId OR pin not set!");
					
					final String phoneNr = (String) currentTransition.getArgs()[0];
					
					Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(phoneNr), "phone nr received is empty!");
					
					// The phone number at index 0 of the CREATE_TRYING payload starts SMS
					// registration.
					transitionToState(LoginState.REGISTERING_NUMBER_SMS, true, new Object[]{phoneNr});
				} else {
					sendCommand(1003, null);
					// On failure, 1003 is relayed and the state moves back to CREATE with the
					// isRetryable flag, which the backward handler reads as its silent flag.
					transitionToState(LoginState.CREATE, false, new Object[] {Boolean.valueOf(MessageUtils.isRetryable(message))});
				}
			}
			break;
		case 1054:
			// conditions when this message can be waited (otherwise, screen will become inconsistent)
			Assertions.check(DebugFlags.enabled && state == LoginState.LOGIN_TRYING || state == LoginState.LOGIN_FACEBOOK_TRYING || state == LoginState.CALL_CONFIRM_WAITING || state == LoginState.CREATE, "invalid state: " + state);
			
			// after we receive login check, or activation confirmation succeeds, step is completed
			switch (state) {
			case LOGIN_TRYING:
			case LOGIN_FACEBOOK_TRYING:
				ProfileManager.getInstance().setValidationSource(LoginMode.LOGIN);
				
				// A user who is not logged in returns to LOGIN, and one with a sender id is
				// authenticated. Without a sender id, an empty username returns to LOGIN;
				// otherwise credentials are invalidated and the flow moves to
				// FACEBOOK_REGISTER_NUMBER or REGISTER.
				if (!CoreService.getInstance().isUserLoggedIn()) {
					transitionTo(LoginState.LOGIN, false); 
				} else {
					if (CoreService.getInstance().hasSenderId()) {
						transitionTo(LoginState.AUTHENTICATED, true);
					} else {
						final String username = ProfileManager.getInstance().getUsername();
						if (TextUtils.isEmpty(username)) {
								// go to login screen
								transitionTo(LoginState.LOGIN, false);
						} else {
							// clean previous credentials, move on
							ProfileManager.getInstance().invalidateCredentials();

							if (state == LoginState.LOGIN_FACEBOOK_TRYING) {
								transitionToState(LoginState.FACEBOOK_REGISTER_NUMBER, true, new Object[] {currentTransition.getArgs()[0]});
							} else {
								transitionTo(LoginState.REGISTER, true);
							}
						}
					}
				}
				// Only the login branch unsubscribes here; verification keeps listening until
				// unregisterCodeListener runs.
				EventBus.getInstance().unsubscribe(1054, this);
				break;
				
			case CREATE:
			case CALL_CONFIRM_WAITING:
				// see what check validation status responds, and react.
				AccountInfo.ValidationState validationState = ProfileManager.getInstance().getValidationState();
				// PENDING keeps waiting, and VALIDATED stops listening and moves to
				// CALL_CONFIRMED. Every failure value stops listening without changing the state.
				switch (validationState) {
				case PENDING:
					// do nothing, wait  for further  updates
					break;
				case VALIDATED:
					unregisterCodeListener();
					  
					transitionTo(LoginState.CALL_CONFIRMED, true);
					
					break;
				case CANCELED:
				case DENIED:
				case DISCONNECTED:
				case ERROR:
				case NO_ANSWER:	
				case BUSY:
				case NO_SELECTION:
				case OTHER:
					unregisterCodeListener();
					break;
				default:
					Checks.require(false, "unknown state here: " + validationState);
				}
				// Checked after the switch, so 1002 is relayed only when the state is still
				// CALL_CONFIRM_WAITING and no transition happened above.
				if (state == LoginState.CALL_CONFIRM_WAITING) {
					sendCommand(1002, null);
				}
				break;
			default:
				break;
			}
			
			break;
		case 1023:
			// this can be anytime when the screen is on the first page, except when
			// we reached welcomeactivity, we can safely unsubscribe from the event bus.
			Assertions.check(DebugFlags.enabled && state == LoginState.INITIAL_CHECK, "can't receive udid in this state: " +state);
			
			// A found username is stored as previous-account info, which later decides the login
			// mode and the LOGIN routing for instruction 100.
			if (!MessageUtils.isError(message)) {
				AppLogger.getLogger().log(Level.INFO, "Authorization: found UDID after: " + (System.currentTimeMillis() - currentTransition.getTime()) + " ms");

				final UsernameCheckRequest.UdidCheckResult prevAcc = (UsernameCheckRequest.UdidCheckResult) message.obj;
				
				if (prevAcc.isUsernameFound()) {
					final PreviousAccount pref = new PreviousAccount(prevAcc.getUsername(), prevAcc.getRegisteredPhone(), prevAcc.getAssignedPhone(), prevAcc.getProduct(), prevAcc.hasPassword());
					ProfileManager.getInstance().setPreLoginInfo(pref);
				}
			}
			
			// Both flags are set even on error, so a failed lookup still counts as tried and
			// cannot block the welcome screen.
			AppSettings.UdidFlags.setUdidAvailable(true);
			
			triedUDID = true;
			EventBus.getInstance().unsubscribe(1023, this);
			tryProceedFromInitialCheck();
			break;
		case 1042:
			Assertions.check(DebugFlags.enabled && state == LoginState.INITIAL_CHECK, "can't receive udid in this state: " +state);
			// A failed lookup or an empty result leaves cc empty, which then defaults to "US".
			if (!MessageUtils.isError(message)) {
				AppLogger.getLogger().log(Level.INFO, "Authorization: found UDID after: " + (System.currentTimeMillis() - currentTransition.getTime()) + " ms");

				final CountryRequest.CountryResult result = (CountryRequest.CountryResult) message.obj;
				
				cc = result.getCountryCode();
			}

			if (TextUtils.isEmpty(cc)) {
				cc = "US";
			}
			
			// The country code is persisted and the lookup counts as finished before trying to
			// proceed.
			AppSettings.UdidFlags.setUdidSent(true);
			AppSettings.UserPrefs.setCountryCode(cc);
			EventBus.getInstance().unsubscribe(1042, this);
			tryProceedFromInitialCheck();
			break;
		case 1021:
			// A successful reply copies the profile's country code into the selected country code
			// setting.
			Assertions.check(DebugFlags.enabled && state == LoginState.LOGIN_TRYING || state == LoginState.LOGIN_FACEBOOK_TRYING, "invalid state: " + state);
			if (!MessageUtils.isError(message)) {
				final String countryCode = ProfileManager.getInstance().getProfile().getCountryCode();
				Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(countryCode), "CC should be set in CoreService because of higher priority");
				AppSettings.WlcSettings.setSelectedCountryCode(countryCode);
			}
			EventBus.getInstance().unsubscribe(1021, this);
			break;
		case 1055:
			// Accepted only while a registration request is in flight; both outcomes read the
			// source of the current transition.
			Assertions.check(DebugFlags.enabled && state == LoginState.REGISTERING_NUMBER_CALL || state == LoginState.REGISTERING_NUMBER_SMS, "invalid state: " + state);
			EventBus.getInstance().unsubscribe(1055, this);
			if (!MessageUtils.isError(message)) {
				final String phoneNr = (String) currentTransition.args[0];

				Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(phoneNr), "phone nr received is empty!");
				
				// SMS success first tells the originating screen (1003 or 1101) and then moves to
				// code entry; call success moves to CALL_CONFIRM_WAITING with the same number.
				if (state == LoginState.REGISTERING_NUMBER_SMS) {	
					if (currentTransition.getFrom() == LoginState.CREATE_TRYING) {
						sendCommand(1003, null);
					} else if (currentTransition.getFrom() == LoginState.FACEBOOK_REGISTER_NUMBER) {
						sendCommand(1101, null);
					}
					
					transitionToState(LoginState.CODE_INPUT, true, new Object[] {phoneNr});
				} else {
					transitionToState(LoginState.CALL_CONFIRM_WAITING, true, new Object[] {phoneNr});
				}
			} else {
				if (state == LoginState.REGISTERING_NUMBER_SMS) {	
					if (currentTransition.getFrom() == LoginState.CREATE_TRYING) {
						sendCommand(1003, null);
					} else if (currentTransition.getFrom() == LoginState.FACEBOOK_REGISTER_NUMBER) {
						sendCommand(1101, null);
					}
				}
					
				int errorCode = message.arg2;
				RegisterPhoneNumberRequest phoneRequest = (RegisterPhoneNumberRequest) response;
					
				// Error 1802 jumps straight to the confirmed state for the channel in use; 1809
				// moves back to CREATE with the request's number.
				if (1802 == errorCode) {
					if(state == LoginState.REGISTERING_NUMBER_SMS) {
						transitionToState(LoginState.CODE_CONFIRMED, true, new Object[] {phoneRequest.getPhoneNumber()});
					} else {
						transitionTo(LoginState.CALL_CONFIRMED, true);
					}
				} else if (1809 == errorCode) {
					transitionToState(LoginState.CREATE, false, new Object[] {phoneRequest.getPhoneNumber()});					
				} else {
					if (currentTransition.getFrom() == LoginState.CREATE_TRYING) {
						// Any other error relays 1100 with the error code to the creation or
						// network screen, leaving the state unchanged.
						sendCommand(1100, Integer.valueOf(errorCode));
					} else if (currentTransition.getFrom() == LoginState.FACEBOOK_REGISTER_NUMBER) {
						sendCommand(1100, Integer.valueOf(errorCode));
					}
				}
			}
			
			break;
		case 1090: {
			Assertions.check(DebugFlags.enabled && state == LoginState.CODE_CONFIRM_VALIDATING, "invalid state: " + state);
			
			// The number comes from the request itself rather than from the transition args.
			String phoneNr = ((PhoneValidationRequest) response).getPhoneNumber();
			
			EventBus.getInstance().unsubscribe(1090, this);
			sendCommand(998, null);
			
			if (MessageUtils.isError(message)) {
				// Error 1802 moves to CODE_CONFIRMED, and 1810 or 1812 relay 1002 and keep the
				// validating state. 1811 relays 1004 and, like any other error, returns to
				// CODE_INPUT.
				switch (message.arg2) {
				case 1802:
					transitionToState(LoginState.CODE_CONFIRMED, true, new Object[] {phoneNr});
					return;
				case 1810:
					sendCommand(1002, null);
					return;
				case 1811:
					sendCommand(1004, null);
					
					break;
				case 1812:
					sendCommand(1002, null);
					return;
				default:
					break;
				}
				
				// revert state to CODE_INPUT
				transitionTo(LoginState.CODE_INPUT, false);
			} else {
				// Success carries the validated number into CODE_CONFIRMED, which stores it as the
				// registered number.
				transitionToState(LoginState.CODE_CONFIRMED, true, new Object[] {phoneNr});
			}
			
			break;
		}
		default:
			// for now we cannot manage other events
			break;
		}
	}
	
	/**
	 * Stops scheduled state retrieval and drops the 1054 subscription so no further validation
	 * updates arrive.
	 */
	private void unregisterCodeListener() {
		// clean modifications made
		CoreService.getInstance().unscheduleStateRetrieve();
		
		// no need for receiving other messages.
		EventBus.getInstance().unsubscribe(1054, this);
	}
	
	/**
	 * Drops every subscription and resets the in-memory state to UNKNOWN; the persisted state is
	 * left as it was.
	 */
	private void releaseResources() {
		EventBus.getInstance().unsubscribeAll(this);
		state = LoginState.UNKNOWN;
		listener = null;
		activity = null;
	}
}
