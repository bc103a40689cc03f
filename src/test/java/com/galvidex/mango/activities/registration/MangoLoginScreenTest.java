/*
 * Exercises the login activity in username mode. It checks when the button is enabled, how the
 * username survives a pause, the checks forgot-password makes before any recovery request, and the
 * login request body. The controller is kept so a test can drive lifecycle steps on the same
 * activity. Dialogs are looked up by tag after settle lets the main looper run. The login request
 * is captured through an EventBus callback for id 1019 that reads the request's private body.
 */
package com.galvidex.mango.activities.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.galvidex.mango.start.ScreenStart;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AbstractRequest;
import unnamed.AppSettings.WlcSettings;
import unnamed.EventBus;
import unnamed.LoginKeyType;
import unnamed.RegistrationState;
import unnamed.RequestCallback;

/**
 * The login screen as the registration flow leaves it (state LOGIN, username mode, country set):
 * the checks it makes before any request, the login request it sends, and the link to account
 * creation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MangoLoginScreenTest {

    /**
     * Kept next to screen so pause can be applied to the activity built in open.
     */
    private ActivityController<MangoLoginScreen> controller;
    private MangoLoginScreen screen;

    @Before
    public void open() {
        ScreenStart.start();
        WlcSettings.setSelectedCountryCode("US");
        // Username mode decides which error forgot-password shows first; LOGIN is the state the
        // flow leaves for this screen.
        WlcSettings.setLoginMode(LoginKeyType.USERNAME);
        MangoSettings.LoginSettings.setAuthState(RegistrationState.LOGIN);
        controller = Robolectric.buildActivity(MangoLoginScreen.class).setup();
        screen = controller.get();
    }

    @After
    public void stop() {
        ScreenStart.stop();
    }

    private EditText field(int id) {
        return (EditText) screen.findViewById(id);
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the message argument of the fragment under tag, or null when none is attached.
     */
    private CharSequence dialogText(String tag) {
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getArguments().getCharSequence("message");
    }

    @Test
    public void loginButtonNeedsAUsernameAndTheUsernameIsRemembered() {
        assertFalse(screen.findViewById(R.id.button_login).isEnabled());
        field(R.id.et_username).setText("ann");
        assertTrue(screen.findViewById(R.id.button_login).isEnabled());

        // Pausing stores the typed username in the settings. A second activity then opens with it
        // filled in and its button already enabled.
        controller.pause();
        assertEquals("ann", WlcSettings.getPreviousUsername());
        MangoLoginScreen again = Robolectric.buildActivity(MangoLoginScreen.class).setup().get();
        assertEquals("ann", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
        assertTrue(again.findViewById(R.id.button_login).isEnabled());
    }

    @Test
    public void forgotPasswordWithoutALoginShowsTheModesErrorAndSendsNothing() {
        // With no username typed, forgot-password answers with the username-mode error dialog.
        screen.findViewById(R.id.tv_forgot_password).performClick();
        settle();
        assertEquals(screen.getString(R.string.error_do_not_recognize_username), dialogText("wrong_username_phonenumber").toString());

        // The first dialog is removed at once so the lookup after the second tap finds the new
        // one.
        screen.getSupportFragmentManager().beginTransaction()
                .remove(screen.getSupportFragmentManager().findFragmentByTag("wrong_username_phonenumber")).commitNow();
        // The mode switches to phone number, and the link text then offers switching back to
        // username.
        screen.findViewById(R.id.tv_change_login_type).performClick();
        assertEquals(LoginKeyType.PHONE_NUMBER, WlcSettings.getLoginMode());
        assertEquals(screen.getString(R.string.login_with_username), ((TextView) screen.findViewById(R.id.tv_change_login_type)).getText().toString());

        screen.findViewById(R.id.tv_forgot_password).performClick();
        settle();
        assertEquals(screen.getString(R.string.error_do_not_recognize_number), dialogText("wrong_username_phonenumber").toString());
        // No recovery fragment and no forgot-password dialog exist, so the empty login stopped the
        // flow before any request.
        assertNull("no recovery request was started", screen.getSupportFragmentManager().findFragmentByTag("password_recovery"));
        assertNull(dialogText("forgot_password"));
    }

    @Test
    public void loginSendsUsernameAndPasswordAndAFailedAttemptReturnsToLogin() {
        // Local holder; the 1019 callback is registered only for this test.
        final JSONObject[] sent = new JSONObject[1];
        EventBus.getInstance().register(1019, new RequestCallback() {
            @Override
            public void onRequestCompleted(AbstractRequest request, Message message) {
                sent[0] = ReflectionHelpers.getField(request, "body");
            }
        });
        field(R.id.et_username).setText("ann");
        field(R.id.et_password).setText("secret1");
        screen.findViewById(R.id.button_login).performClick();
        settle();

        assertEquals("ann", sent[0].optString("username"));
        assertEquals("secret1", sent[0].optString("password"));
        // switchDevice is expected as 0 for an ordinary login.
        assertEquals(0, sent[0].optInt("switchDevice"));
        // After the failed attempt the password is emptied, and the screen stays on LOGIN without
        // finishing.
        assertEquals("", field(R.id.et_password).getText().toString());
        assertEquals(RegistrationState.LOGIN, MangoSettings.LoginSettings.getAuthState());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void createAccountLinkLeavesLoginForAccountCreation() {
        screen.findViewById(R.id.login_create_account_text).performClick();

        // The create-account link opens the same name step that signup on the intro opens, and it
        // closes login.
        assertEquals(NameAndPhotoScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
