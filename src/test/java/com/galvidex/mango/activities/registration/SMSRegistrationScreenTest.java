/*
 * Drives the SMS code activity from state CODE_INPUT with a phone number extra. It checks the
 * timed switch from please-wait to code entry, back during the wait, the four-character cap with
 * automatic sending, and codes that arrive by SMS. open registers an EventBus callback for id 1090
 * that records each request's validationCode into sentCodes. Validation runs off the main thread,
 * so tests wait with idleUntilSent. It polls until the expected count is reached or five seconds
 * have passed.
 */
package com.galvidex.mango.activities.registration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.galvidex.coreui.view.PhoneChooserLinearLayout;
import com.galvidex.mango.start.ScreenStart;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.AbstractRequest;
import unnamed.AppSettings.WlcSettings;
import unnamed.EventBus;
import unnamed.MangoAuthorization;
import unnamed.RegistrationState;
import unnamed.RequestCallback;
import unnamed.SmsRegistrationManager;

/**
 * The SMS code screen as the flow opens it (state CODE_INPUT): it waits, then offers code entry; a
 * complete code is sent for validation, and a failed validation clears the field for a new try.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SMSRegistrationScreenTest {

    private SMSRegistrationScreen screen;
    /**
     * Filled by the callback in completion order, so a test can check which codes were sent and
     * how often.
     */
    private final List<String> sentCodes = new ArrayList<String>();

    @Before
    public void open() {
        ScreenStart.start();
        WlcSettings.setSelectedCountryCode("US");
        MangoSettings.LoginSettings.setAuthState(RegistrationState.CODE_INPUT);
        EventBus.getInstance().register(1090, new RequestCallback() {
            @Override
            public void onRequestCompleted(AbstractRequest request, Message message) {
                sentCodes.add(ReflectionHelpers.<String>getField(request, "validationCode"));
            }
        });
        Intent intent = new Intent().putExtra("phone_number", "5551234567");
        screen = Robolectric.buildActivity(SMSRegistrationScreen.class, intent).setup().get();
    }

    @After
    public void stop() {
        ScreenStart.stop();
    }

    private EditText codeField() {
        // The editable field is the edit text inside the custom chooser view found by id.
        return ((PhoneChooserLinearLayout) screen.findViewById(R.id.validation_code)).getPhoneEditText();
    }

    private boolean waiting() {
        return screen.findViewById(R.id.container_fragment_please_wait).getVisibility() == View.VISIBLE;
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The validation request runs on the request pool: lets time pass until its answer is in. */
    private void idleUntilSent(int codes) throws InterruptedException {
        // Each pass runs 100 ms of main-looper work and sleeps 10 ms of real time so the pool
        // thread can progress. It stops at the count or after 5000 ms, returning quietly on
        // timeout and leaving the assertions to report it.
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        } while (sentCodes.size() < codes && System.currentTimeMillis() < end);
    }

    @Test
    public void pleaseWaitTurnsIntoCodeEntryAfterFiveSeconds() {
        assertEquals(true, waiting());
        // The wait lasts five seconds of looper time, after which the code entry container is
        // visible.
        idle(5);
        assertEquals(false, waiting());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.container_fragment_code_input).getVisibility());
    }

    @Test
    public void firstBackWhileWaitingOnlyRevealsCodeEntry() {
        // A first back during the wait only ends the wait: the screen stays open and the state
        // stays CODE_INPUT.
        screen.onBackPressed();
        assertEquals(false, waiting());
        assertEquals(false, screen.isFinishing());
        assertEquals(RegistrationState.CODE_INPUT, MangoSettings.LoginSettings.getAuthState());
    }

    @Test
    public void codeIsCappedAtFourCharactersAndOnlyAFullCodeIsSent() {
        idle(5);
        // Three characters are not a full code, so the state does not change.
        codeField().setText("123");
        assertEquals(RegistrationState.CODE_INPUT, MangoSettings.LoginSettings.getAuthState());

        // Six digits are cut to the first four, so 123456 becomes 1234, and reaching four moves
        // the state to CODE_CONFIRM_VALIDATING.
        codeField().setText("123456");
        assertEquals("1234", codeField().getText().toString());
        assertEquals(RegistrationState.CODE_CONFIRM_VALIDATING, MangoSettings.LoginSettings.getAuthState());
    }

    @Test
    public void failedValidationClearsTheCodeForANewTry() throws InterruptedException {
        idle(5);
        codeField().setText("1234");
        // the validation request fails here (no server); the flow returns to code input
        idleUntilSent(1);
        // One more second lets the return to CODE_INPUT and the clearing of the field run on the
        // main looper.
        idle(1);
        assertEquals(RegistrationState.CODE_INPUT, MangoSettings.LoginSettings.getAuthState());
        assertEquals("", codeField().getText().toString());

        // The second code is sent as well, so the list holds both in order.
        codeField().setText("4321");
        idleUntilSent(2);
        assertEquals(Arrays.asList("1234", "4321"), sentCodes);
    }

    @Test
    public void codeFromAnSmsFillsTheFieldAndIsSent() throws InterruptedException {
        // the flow registers this forwarder when it opens the screen from REGISTERING_NUMBER_SMS
        Object forwarder = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "unnamed.PuppetMessageForwarder"), ClassParameter.from(MangoAuthorization.class, MangoAuthorization.getInstance()));
        // The forwarder is built by class name through reflection around MangoAuthorization's
        // instance. Registering it lets onSmsReceived reach the screen.
        SmsRegistrationManager.getInstance().register((SmsRegistrationManager.SmsCodeListener) forwarder);
        // Text that does not start with four digits leaves the field empty.
        SmsRegistrationManager.getInstance().onSmsReceived("+15550000000", "12a4 is not a code");
        idle(1);
        assertEquals("", codeField().getText().toString());

        SmsRegistrationManager.getInstance().onSmsReceived("+15550000000", "9876 is your code");
        // A 300 ms idle is enough for the forwarded code to be written into the field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals("9876", codeField().getText().toString());
        idleUntilSent(1);
        // The extra wait and idle give any repeat send time to show up; the list must still hold
        // the code only once.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sent once, not again when it is written into the field", Arrays.asList("9876"), sentCodes);
    }
}
