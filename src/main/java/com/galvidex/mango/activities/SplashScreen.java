/*
 * Routes app start-up: canShowMainScreen reports whether the user is logged in, while first-time
 * users go through two A/B tests before registration. On that first pass, startMandatoryScreen
 * sends one batch holding a username check, a country request and two A/B requests, then waits up
 * to 5 seconds. The video test's answer under id 1102, or the timeout task if it fires first,
 * calls startFirstScreenForOption. That call marks the first-time flow started, so later launches
 * go straight to the authorization flow. Successful authorization opens Inbox unless the app is in
 * the background; cancellation clears stale account data and finishes.
 */
package com.galvidex.mango.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.activities.CoreSplashScreen;
import com.galvidex.mango.activities.registration.MangoLoginScreen;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

import unnamed.AbTestingRequest;
import unnamed.AppSettings;
import unnamed.ApiRequest;
import unnamed.AppLogger;
import unnamed.BatchRequest;
import unnamed.CountryRequest;
import unnamed.CoreService;
import unnamed.EventBus;
import unnamed.IoUtils;
import unnamed.MangoAuthorization;
import unnamed.MiscHelpers;
import unnamed.SettingsStore;
import unnamed.UsernameCheckRequest;

public class SplashScreen extends CoreSplashScreen implements MangoAuthorization.AuthorizationListener {
    /**
     * Scheduled by startMandatoryScreen and removed by onSuccessMessage once the video test
     * answers.
     */
    private Runnable timeoutTask = new AbTestingTimeoutTask();
    /**
     * Holds only the video test request, which the timeout task may cancel. The autofill request
     * lives in a local variable and is not kept.
     */
    private AbTestingRequest abTestingRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startMainScreen();
    }

    private void startMainScreen() {
        // Subscribes to id 1102, which carries the A/B results to onSuccessMessage.
        EventBus.getInstance().register(1102, this);
    }

    @Override
    protected boolean canShowMainScreen() {
        return CoreService.getInstance().isUserLoggedIn();
    }

    @Override
    public void onAuthorizationSuccessful() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        //load MangoApplication
        Class MangoApplication = Class.forName("com.galvidex.mango.app.MangoApplication");

        //invoke getInstance() method
        Method mangoAppGetInstanceMethod = MangoApplication.getMethod("getInstance");
        // Invoking with a null target is how a static method is called through reflection.
        Object mangoAppGetInstance = mangoAppGetInstanceMethod.invoke(null);

        //invoke isApplicationInBackground()
        Method isApplicationInBackgroundMethod = MangoApplication.getMethod("isApplicationInBackground");

        // Unboxes the returned Boolean; a null return would throw NullPointerException here.
        boolean isApplicationInBackground = (Boolean) isApplicationInBackgroundMethod.invoke(mangoAppGetInstance);

        // In the background nothing is opened and this screen stays as it is.
        if (!isApplicationInBackground)
            openInbox();
    }

    @Override
    public void onAuthorizationCancelled() {
        IoUtils.LocaleUtils.clearStaleAccountInfo();
        finish(); //just exit the app, no need to display anything
    }

    @Override
    public boolean onSuccessMessage(Message msg) {
        switch (msg.what) {
            // Only the country code from the result is kept, in user prefs.
            case 1042:
                // Assumes msg.obj is a CountryRequest.CountryResult for this id.
                AppSettings.UserPrefs.setCountryCode(((CountryRequest.CountryResult) msg.obj).getCountryCode());
                break;

            case 1102: {
                AbTestingRequest.AbTestOptionName abTestOptionName = (AbTestingRequest.AbTestOptionName) msg.obj;

                String featureName = abTestOptionName.getRequest().getFeatureName();
                // Both tests arrive under id 1102 and are told apart by feature name; a result for
                // any other feature is ignored.
                if ("POP registration with and without FB Autofill".equals(featureName)) {
                    // True when the assigned option is the one without the autofill button, and
                    // that is the value saved and logged as hiding it.
                    boolean isShowingFacebookAutofill = "POP registration WITHOUT FB Autofill button on first screen".equals(abTestOptionName.getOptionName());
                    MangoSettings.ABTestingSettings.setFacebookAutofill(isShowingFacebookAutofill);
                    AppLogger.getInstance().info("SplashScreen: hiding facebook autofill button: " + isShowingFacebookAutofill);

                } else if ("POP Registration with or without video".equals(featureName)) {
                    // Removing the pending timeout first stops the timeout task from also starting
                    // a flow on this launch.
                    handler.removeCallbacks(timeoutTask);

                    // Feature and variant are saved before the flow for that variant starts.
                    AppSettings.UserPrefs.setAbTestFeature(abTestOptionName.getRequest().getFeatureName());
                    AppSettings.UserPrefs.setAbTestVariant(abTestOptionName.getOptionName());

                    startFirstScreenForOption(abTestOptionName.getOptionName());
                }

                break;
            }
            default:
                return super.onSuccessMessage(msg);
        }

        return false;
    }

    private void openInbox() {
        startActivity(new Intent(this, Inbox.class));
        finish();
    }

    /**
     * Starts the registration flow if the first-time experience was already started,
     * otherwise sends the AB testing requests and waits for their result.
     */
    @Override
    public void startMandatoryScreen() {
        try {
            AppLogger.getInstance().info("SplashScreen: startMandatoryFirstScreen() is called");

            // startFirstScreenForOption sets this flag, so once a run has decided, the tests are
            // skipped and registration begins at once.
            if (MangoSettings.FirstTimeUserSettings.getItWasStarted()) {
                AppLogger.getInstance().info("SplashScreen: FirstTimeUserExperience was previously started, don't bother doing the AB test for video");
                MiscHelpers.AuthFlowHelper.startAuthFlow(this, this);
            } else {

                // The splash layout is shown only on this path, which waits for request results.
                setVisible(true);
                setContentView(R.layout.splash);
                boolean isUserLoggedIn = CoreService.getInstance().isUserLoggedIn();
                String[] options = {"POP Registration with video", "POP Registration NO video"};
                String appVersion = CoreApplication.getCoreInstance().getVersionName();
                String deviceId = SettingsStore.getInstance().getDeviceId();
                // The answer is matched in onSuccessMessage by this same feature name.
                abTestingRequest = new AbTestingRequest(isUserLoggedIn, "POP Registration with or without video", options, appVersion, deviceId);

                String usernameCheckDeviceId = SettingsStore.getInstance().getDeviceId();
                UsernameCheckRequest usernameRequest = new UsernameCheckRequest(usernameCheckDeviceId);

                //part of AB Tests also
                boolean autofillUserLoggedIn = CoreService.getInstance().isUserLoggedIn();
                String[] autofillOptions = {"POP registration WITH FB Autofill button on first screen", "POP registration WITHOUT FB Autofill button on first screen"};

                //call MangoApplication.getInstance().getVersionName() by reflection
                Class clazz = Class.forName("com.galvidex.mango.app.MangoApplication");
                Method getInstanceMethod = clazz.getMethod("getInstance");
                Object mangoApplicationInstance = getInstanceMethod.invoke(null);

                //call getVersionName method
                Method getVersionNameMethod = clazz.getMethod("getVersionName");
                String autofillAppVersion = (String) getVersionNameMethod.invoke(mangoApplicationInstance);
                String autofillDeviceId = SettingsStore.getInstance().getDeviceId();

                // Shares its name with the field: the field keeps the video request, and this
                // local one is used only in the batch below.
                AbTestingRequest abTestingRequest = new AbTestingRequest(autofillUserLoggedIn, "POP registration with and without FB Autofill", autofillOptions, autofillAppVersion, autofillDeviceId);

                //send all requests in one batch
                ApiRequest[] collection = new ApiRequest[]{usernameRequest, new CountryRequest(), abTestingRequest, this.abTestingRequest};
                // All four requests go out in a single batch.
                new BatchRequest(collection).send();

                //handle timeout
                handler.postDelayed(timeoutTask, 5000L);
            }
        } catch (Throwable e) {
            // Catches the reflection calls' checked exceptions and anything else, and rethrows the
            // same object unwrapped.
            throw rethrow(e);
        }
    }

    /**
     * Returns the login screen class, the screen shown when the main screen cannot be.
     */
    @Override
    protected Class getMandatoryScreenClass() {
        return MangoLoginScreen.class;
    }

    protected void startFirstScreenForOption(String abTestingOption) {

        //mark the first-time experience as started
        MangoSettings.FirstTimeUserSettings.setItWasStarted(true);

        AppLogger.getInstance().info("SplashScreen: startMandatoryFirstScreen(), abTestingOption = " + abTestingOption);

        // Only the exact video option string uses the base class's mandatory screen. Any other
        // value, including the timeout's, starts the authorization flow with this activity as
        // listener.
        if ("POP Registration with video".equals(abTestingOption)) {
            super.startMandatoryScreen();
        } else {
            MiscHelpers.AuthFlowHelper.startAuthFlow(this, this);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the unchecked cast is erased, so
        // the original Throwable is thrown unwrapped with no throws clause. The RuntimeException
        // return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    class AbTestingTimeoutTask implements Runnable {

        private AbTestingTimeoutTask() {}

        @Override
        public void run() {
            AppLogger.getInstance().info("SplashScreen: ABTestingVideoRequestTimeout.run()");

            // Falls back to the no-video option, which leads to the authorization flow.
            startFirstScreenForOption("POP Registration NO video");
            if (abTestingRequest != null) {
                // A request whose response code is HTTP 400 is left alone; any other code leads to
                // cancel.
                if (abTestingRequest.getResponseCode() != HttpURLConnection.HTTP_BAD_REQUEST) {
                    AppLogger.getInstance().info("SplashScreen: ABTestingVideoRequestTimeout, canceling request!");
                    abTestingRequest.cancel();
                }
            }
            MangoSettings.FirstTimeUserSettings.setItWasStarted(true);
        }
    }
}
