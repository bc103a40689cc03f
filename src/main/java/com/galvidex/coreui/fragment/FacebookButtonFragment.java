package com.galvidex.coreui.fragment;


import com.pop.messenger.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.AnalyticsManager;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.FacebookMeCallback;
import unnamed.FacebookSessionCallback;
import unnamed.IoUtils;
import unnamed.FacebookLoginUserInfo;

/**
 * This fragment displays the facebook button and handles the facebook session.
 */
public class FacebookButtonFragment extends Fragment {

    /**
     * Marks the login type for the fragment. This will display different layouts different info based on the actual Login type value.
     */
    public enum LoginType {
        FB_JOIN_WITH_FB, // uses the facebook_join_with_facebook_layout from the desired library
        FB_LOGIN_WITH_FB, // uses the facebook_login_with_facebook_layout from the desired library, for signing-in with facebook
        FB_DEFAULT // uses a default Fb login button with already created within the library.
    }

    // The key for the arguments of the state.
    private static final String ARG_LOGIN_STATE = "arg_login_state";

    // The key for the argument of the login type
    private static final String ARG_LOGIN_TYPE = "arg_login_type";

    // The listener notified of login events
    private LoginStateListener loginStateListener;

    // The object used for the Facebook session
    private UiLifecycleHelper lifecycleHelper;

    // The object that holds the current callback received from the Facebook session
    private Session.StatusCallback sessionCallback;

    /**
     * Creates a new instance of the facebook button fragment and sets the login state arguments.
     * @param loginState the current login state.
     * @param loginType the login type that selects the layout.
     * @return a new instance of the fragment.
     */
    public static FacebookButtonFragment newInstance(int loginState, LoginType loginType) {
        // The state and type go into the arguments Bundle rather than fields, so they are still
        // there when the system recreates the fragment from its arguments.
        FacebookButtonFragment fragment = new FacebookButtonFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_LOGIN_STATE, loginState);
        args.putSerializable(ARG_LOGIN_TYPE, loginType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The callback is built here, before onCreate, because onCreate hands it to UiLifecycleHelper.
     * Creating it later would give the helper a null callback.
     */
    public FacebookButtonFragment() {
        // initializes the session callback and forward its calls to the current fragment
        sessionCallback = new FacebookSessionCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The touch listener reads the login state argument later, so it must be present. The
        // login type may be missing and falls back below.
        Checks.require(DebugFlags.enabled && getArguments().containsKey(ARG_LOGIN_STATE),
                                    "The arguments should containt the login type key");

        // initialize login type; the enum will always be set as an argument, but for fail safe
        // default will be set as the alternative value.
        LoginType loginType = getArguments().containsKey(ARG_LOGIN_TYPE) ? (LoginType)
                getArguments().getSerializable(ARG_LOGIN_TYPE) : LoginType.FB_DEFAULT;

        // initialize the facebook button layout based on the login type
        View fbButtonLayout;
        // Any type other than the join and login types, including FB_DEFAULT, gets the default
        // layout.
        switch (loginType) {
            case FB_JOIN_WITH_FB:
                fbButtonLayout = inflater.inflate(
                        R.layout.facebook_join_with_facebook_layout, container, false);
                break;
            case FB_LOGIN_WITH_FB:
                fbButtonLayout = inflater.inflate(
                        R.layout.facebook_login_with_facebook_layout, container, false);
                break;
            default:
                fbButtonLayout = inflater.inflate(
                        R.layout.facebook_default_layout, container, false);
                break;
        }

        // All three layouts must contain a LoginButton with the authButton id. Otherwise the cast
        // or the calls below fail.
        LoginButton authButton = (LoginButton) fbButtonLayout.findViewById(R.id.authButton);
        // Binding the button to this fragment sends the login activity's result to this fragment's
        // onActivityResult, which forwards it to the lifecycle helper.
        authButton.setFragment(this);
        // The profile query in handleSessionState reads email and birthday_date, which depend on
        // these read permissions.
        authButton.setReadPermissions(Arrays.asList(new String[]{"basic_info", "email", "user_birthday"}));
        // On an allowed touch the listener returns false, so the button's own handling still
        // starts the login.
        authButton.setOnTouchListener(new LoginButtonTouchListener());

        return fbButtonLayout;
    }

    /**
     * Sets the listener notified of login events.
     *
     * @param state the object that handles the login events.
     */
    public void setLoginStateListener(LoginStateListener state) {
        loginStateListener = state;
    }

    /** The listener of the fragment's login events, for its callbacks. */
    public static LoginStateListener getLoginStateListener(FacebookButtonFragment fragment) {
        return fragment.loginStateListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes and sets the session callback
        lifecycleHelper = new UiLifecycleHelper(getActivity(), sessionCallback);
        // The helper is created in onCreate because getActivity() is only available once the
        // fragment is attached. Every later lifecycle method dereferences it.
        lifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // This call is capable to update the UI based on the existing session state and
        // according to the session status callback.
        super.onResume();
        lifecycleHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result will be handled by the lifecycle helper.
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the session never receives the login result and the status
        // callback never reports an opened state.
        lifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving instance state for the session.
        super.onSaveInstanceState(outState);
        lifecycleHelper.onSaveInstanceState(outState);
    }

    /*
     Handles session state changes; once the session is opened, the user's profile is requested.
    */
    public void handleSessionState(Session session, SessionState state, Exception exception) {

        // An exception is only logged. The state is still evaluated below.
        if (exception != null) {
            AppLogger.getInstance().log(Level.SEVERE, exception);
        }

        // Only an opened session starts the profile request. A closed session, or any other state,
        // does nothing here.
        if (state.isOpened()) {
            // Start the request for FB info that we need
            Bundle params = new Bundle();
            params.putString("q", "SELECT uid, name, first_name, last_name, sex, birthday_date, email FROM user WHERE uid = me() ");
            // The response arrives asynchronously in FacebookMeCallback, which holds this
            // fragment.
            Request request = new Request(Session.getActiveSession(), "/fql", params, HttpMethod.GET, new FacebookMeCallback(this));
            request.executeAsync();
        } else if (state.isClosed()) {
        }
    }

    /**
     * Acts only on ACTION_UP over authButton. When the audio feature is disabled it posts event
     * 1051 and consumes the touch, so the login never starts. Otherwise it logs an analytics event
     * and lets the button handle the touch.
     */
    private class LoginButtonTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (view.getId() == R.id.authButton) {
                    if (!IoUtils.AudioFeature.isNetworkConnected()) {
                        EventBus.getInstance().post(1051);
                        // Consuming the up event skips the button's own touch handling, which
                        // would otherwise clear the pressed state left by the down event.
                        view.setPressed(false);
                        return true;
                    }

                    // Login states 1, 2 and 3 select the event name. Any other value leaves
                    // flurryEvent null.
                    int loginState = getArguments().getInt(ARG_LOGIN_STATE);
                    String flurryEvent = null;
                    switch(loginState) {
                        case 1: {
                            flurryEvent = "Facebook Login (initiated)";
                            break;
                        }
                        case 2: {
                            flurryEvent = "Facebook Sign Up (initiated)";
                            break;
                        }
                        case 3: {
                            flurryEvent = "Facebook Age Verification (initiated)";
                            break;
                        }
                    }

                    Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(flurryEvent), "Invalid flurry event");
                    AnalyticsManager.getInstance().logFlurryEvent(flurryEvent);
                }
            }
            return false;
        }
    }

    /**
     * Handles the facebook success login request as a future callback to facebook login request.
     */
    public interface LoginStateListener {

        /*
        Notifies a change of the login state.
         */
        void onLoginStateChanged(int newState);

        /**
         * Handles the push of a FacebookLoginUserInfo object received.
         *
         * @param userInfo transports the user information needed to log in on facebook.
         */
        void onLoginResultReceived(FacebookLoginUserInfo userInfo);
    }
}
