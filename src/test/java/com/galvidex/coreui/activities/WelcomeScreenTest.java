/*
 * Opens the welcome screen through the real auth flow entry and checks what it shows and where its
 * buttons lead. Setup puts both the app's and Mango's login state at WELCOME. open then stores the
 * country code, starts the auth flow from a placeholder activity and builds WelcomeScreen from the
 * intent that flow started, so the screen receives the same extras as in the app. The device check
 * answer goes through UsernameCheckRequest's own parser and the event bus, and the country picker
 * answer through receiveResult, so each test runs the screen's own handlers.
 */
package com.galvidex.coreui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.galvidex.mango.activities.registration.MangoLoginScreen;
import com.galvidex.mango.activities.registration.NameAndPhotoScreen;
import com.galvidex.mango.start.ScreenStart;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.AppSettings;
import unnamed.CountryManager;
import unnamed.EventBus;
import unnamed.LoginState;
import unnamed.MiscHelpers;
import unnamed.PreviousAccount;
import unnamed.ProfileManager;
import unnamed.RegistrationState;
import unnamed.UsernameCheckRequest;

/**
 * The welcome screen as MangoAuthorization opens it (state WELCOME, extra_country_code from the
 * account's country): its texts, its "let's do this" button leading on to login or the name step,
 * and the country picker round trip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WelcomeScreenTest {

    private WelcomeScreen screen;

    @Before
    public void start() {
        ScreenStart.start();
        // The auth flow picks its first screen from these states; with both at WELCOME the intent
        // it starts is built into WelcomeScreen below.
        AppSettings.WlcSettings.setState(LoginState.WELCOME);
        MangoSettings.LoginSettings.setAuthState(RegistrationState.WELCOME);
    }

    @After
    public void stop() {
        ScreenStart.stop();
    }

    private WelcomeScreen open(String countryCode) {
        // Stored before the flow starts so that it travels in the started intent; open("DE")
        // therefore both shows DE and later stores it as the selected country.
        AppSettings.UserPrefs.setCountryCode(countryCode);
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        MiscHelpers.AuthFlowHelper.startAuthFlow(start, null);
        // The intent is taken from the placeholder activity that the flow started it on, not
        // written by hand.
        screen = Robolectric.buildActivity(WelcomeScreen.class, shadowOf(start).getNextStartedActivity()).setup().get();
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void preLogin() {
        // Stored before open, so the lets-do-this target is decided with a previous account
        // already known.
        ProfileManager.getInstance().setPreLoginInfo(new PreviousAccount("ann", null, null, "mango", true));
    }

    @Test
    public void showsCountryAndSignUpTextsUntilAPreviousAccountIsFound() throws Exception {
        open("US");
        assertEquals(CountryManager.getInstance().getCountryByCode("US").getName(), text(R.id.tv_country_name));
        assertEquals(screen.getString(R.string.applet_welcome_title), text(R.id.welcome_screen_title));

        // The device check answers that this device already has an account.
        Message answer = Message.obtain();
        // The message keeps what 1023 through parsing, and it is this same message that is posted
        // to the bus below.
        answer.what = 1023;
        // parseResponse is called by reflection with an org.json object, which accepts the
        // unquoted keys and values here, and fills the message from it.
        ReflectionHelpers.callInstanceMethod(new UsernameCheckRequest("udid"), "parseResponse",
                ClassParameter.from(JSONObject.class, new JSONObject("{usernameFound:1,username:ann,product:mango}")),
                ClassParameter.from(Message.class, answer));
        EventBus.getInstance().post(answer);
        // Delivery to the screen is posted to the main looper, so it is idled before the texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.welcome_screen_title_login), text(R.id.welcome_screen_title));
        assertEquals(screen.getString(R.string.welcome_screen_link_login_later), text(R.id.ptv_sign_up_later));
    }

    @Test
    public void letsDoThisLeadsToNameAndPhotoWithoutAPreviousAccount() {
        // With no previous account stored, the click saves the shown country as selected and moves
        // the Mango auth state from WELCOME to PRE_CREATE before starting the name step.
        open("DE").findViewById(R.id.button_lets_do_this).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NameAndPhotoScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(RegistrationState.PRE_CREATE, MangoSettings.LoginSettings.getAuthState());
        assertEquals("DE", AppSettings.WlcSettings.getSelectedCountryCode());
    }

    @Test
    public void letsDoThisLeadsToLoginWhenAPreviousAccountIsKnown() {
        preLogin();
        open("US").findViewById(R.id.button_lets_do_this).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MangoLoginScreen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pickedCountryReplacesTheShownOneAndIsStored() {
        open("US").findViewById(R.id.tv_country_name).performClick();
        // The picker is started for a result and receives the code currently shown, US here.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CountryListScreen.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals("US", picker.intent.getStringExtra("extra_country_code"));

        // receiveResult delivers the FR answer to the screen's result handler as if the picker had
        // returned it; the screen must both show the new country and store its code.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_country_code", "FR"));

        assertEquals(CountryManager.getInstance().getCountryByCode("FR").getName(), text(R.id.tv_country_name));
        assertEquals("FR", AppSettings.WlcSettings.getSelectedCountryCode());
    }
}
