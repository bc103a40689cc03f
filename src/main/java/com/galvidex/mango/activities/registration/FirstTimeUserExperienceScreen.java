/*
 * Intro screen offering skip, login and signup. On creation it starts the background authorization
 * task and, for a device that looks new, sends a username check keyed by the device id. Skip
 * slides the login and signup buttons in once. Login and signup store the chosen endpoint, start
 * the auth flow and finish this screen. If authorization later succeeds, the inbox opens only when
 * the application reports it is in the foreground.
 */
package com.galvidex.mango.activities.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.view.CButton;
import com.galvidex.mango.activities.Inbox;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;

import unnamed.AppSettings;
import unnamed.AnalyticsManager;
import unnamed.AppLogger;
import unnamed.AuthorizationManager;
import unnamed.MangoAuthorization;
import unnamed.IoUtils;
import unnamed.MiscHelpers;
import unnamed.ProfileManager;
import unnamed.RegistrationState;
import unnamed.SettingsStore;
import unnamed.UsernameCheckRequest;

public class FirstTimeUserExperienceScreen extends ListenerActivity implements View.OnClickListener, MangoAuthorization.AuthorizationListener {
    
    private LinearLayout buttonLayout;
    
    private VideoView videoView;
    
    private RelativeLayout skipLayout;
    private CButton skipButton;
    
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    
    /**
     * Set on the first skip so that later taps cannot restart the animations.
     */
    private boolean isSkipping;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_time_user_experience_screen_layout);
        
        initViews();
        
        loadInitialData();
    }
    
    private void loadInitialData() {
        AuthorizationManager.runBackgroundTask();
        
        // Counts as new only when there is no pre-login info and no profile photo has been
        // uploaded.
        boolean newReg = ProfileManager.getInstance().getPreLoginInfo() == null && !AppSettings.Profile.isPhotoUploaded();
        
        if (newReg) {
            UsernameCheckRequest usernameCheckRequest = new UsernameCheckRequest(SettingsStore.getInstance().getDeviceId());
            // Both timeouts are 10000 ms, so a slow server fails the check after about ten seconds
            // rather than waiting longer.
            usernameCheckRequest.setConnectTimeout(10000);
            usernameCheckRequest.setReadTimeout(10000);
            usernameCheckRequest.execute();
        }
    }
    
    private void initViews() {
        
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        
        Button loginButton = (Button) findViewById(R.id.login_button);
        Button signupButton = (Button) findViewById(R.id.signup_button);
        
        skipLayout = (RelativeLayout) findViewById(R.id.skip_layout);
        skipButton = (CButton) findViewById(R.id.skip_button);
        
        loginButton.setOnClickListener(this);
        signupButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        
        skipButton.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.signup_button:
            startAuthentication(false);
            trackSignupClick();
            break;
        case R.id.login_button:
            startAuthentication(true);
            // Login and signup both end the same timed analytics event.
            trackSignupClick();
            break;
        case R.id.skip_button:
            skipIntro();
            break;
        }
        
        // Runs after every click, including skip.
        MangoSettings.FirstTimeUserSettings.setItWasStarted(true);
    }
    
    private void skipIntro() {
        
        if (!isSkipping && !slideOutAnimation.hasStarted()) {
            
            isSkipping = true;
            
            // The buttons are made visible before their slide-in starts; the skip area is hidden
            // right after its slide-out starts.
            buttonLayout.setVisibility(View.VISIBLE);
            
            skipLayout.startAnimation(slideOutAnimation);
            buttonLayout.startAnimation(slideInAnimation);
            
            skipLayout.setVisibility(View.GONE);
        }
    }
    
    private void trackSignupClick() {
        AnalyticsManager.getInstance().endTimedEvent("Clicked on login or signup after viewing intro video", true);
    }
    
    private void startAuthentication(boolean startLogin) {
        // LOGIN for login and PRE_CREATE for signup; the stored endpoint tells the auth flow which
        // path to take.
        MangoSettings.RegistrationSettings.setSelectedEndpoint(startLogin ? RegistrationState.LOGIN : RegistrationState.PRE_CREATE);
        
        stopVideo();
        
        // The flow starts before this screen finishes, so the screen is not left behind it.
        MiscHelpers.AuthFlowHelper.startAuthFlow(this, this);
        finish();
    }
    
    @Override
    public void onAuthorizationSuccessful() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // the application class is resolved by name at runtime
        Method getMethod = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance");
        // getInstance is static, so it is invoked with a null receiver; any lookup or invocation
        // failure propagates as one of the declared exceptions.
        Object appObj = getMethod.invoke(null);
        
        Method method = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("isApplicationInBackground");
        Boolean inBackground = (Boolean) method.invoke(appObj);
        
        // Unboxing means a null result would throw; the inbox opens only when the app is not in
        // the background.
        if (inBackground == false) {
            openInbox();
        }
    }
    
    @Override
    public void onAuthorizationCancelled() {
        IoUtils.LocaleUtils.clearStaleAccountInfo();
    }
    
    private void openInbox() {
        startActivity(new Intent(this, Inbox.class));
        finish();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Called from both onStop and onDestroy; the null check and the catch make repeat calls
        // harmless, and any failure is only logged.
        stopVideo();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        stopVideo();
    }
    
    public void stopVideo() {
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        }
        catch (Exception e) {
            AppLogger.getLogger().log(Level.SEVERE, "FirstTimeUserExperienceScreen: " + e);
        }
    }
}
