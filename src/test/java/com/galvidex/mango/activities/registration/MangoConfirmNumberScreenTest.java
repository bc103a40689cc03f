/*
 * Drives the confirm-number activity by calling handleCommand directly with command codes and
 * start times, then reads the timer text, the failure dialog and the progress views. open passes a
 * number and a start time of now through the intent, with the auth state set to CREATE before the
 * activity is created. The failure dialog appears only after the main looper runs, so tests idle
 * before expecting it. The checking state is entered through command 1002 with
 * ValidationState.VALIDATED preset.
 */
package com.galvidex.mango.activities.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.galvidex.mango.start.ScreenStart;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.pop.messenger.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AccountInfo.ValidationState;
import unnamed.AppSettings.WlcSettings;
import unnamed.ProfileManager;
import unnamed.RegistrationState;

/**
 * The wait for the confirmation call: a one-minute countdown, a
 * failure dialog when the minute has passed or the call failed, and a checking state once the number
 * is validated, during which back is ignored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MangoConfirmNumberScreenTest {

    private MangoConfirmNumberScreen screen;

    @Before
    public void open() {
        ScreenStart.start();
        WlcSettings.setSelectedCountryCode("US");
        // the waiting state is not kept across a start; the flow resumes from CREATE
        MangoSettings.LoginSettings.setAuthState(RegistrationState.CREATE);
        // The extra keys must match what the screen reads. A start time of the current wall clock
        // makes the countdown begin at a full minute.
        Intent intent = new Intent().putExtra("key_reg_number", "12015550123")
                .putExtra("extra_confirmation_started_time", System.currentTimeMillis());
        screen = Robolectric.buildActivity(MangoConfirmNumberScreen.class, intent).setup().get();
    }

    @After
    public void stop() {
        ScreenStart.stop();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Runs main-looper tasks due within the given seconds; idle(0) runs only what is already due.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Returns the failure dialog's message argument, or null while no fragment carries that tag.
     */
    private String failureMessage() {
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("confirmation_call_failed");
        return dialog == null ? null : dialog.getArguments().getCharSequence("message").toString();
    }

    @Test
    public void newStartTimeRestartsTheMinuteAndAPassedMinuteEndsInTheFailure() {
        // the screen reads the wall clock; the flow hands a new start time when it calls again
        screen.handleCommand(1003, System.currentTimeMillis());
        // Command 1003 with a start of now leaves the full minute, which has its own string rather
        // than a count.
        assertEquals(screen.getString(R.string.timer_box_one_minute), text(R.id.call_timer_tv));
        screen.handleCommand(1003, System.currentTimeMillis() - 20000);
        // A start 20000 ms ago leaves 60 - 20 = 40 seconds, passed as the format argument.
        assertEquals(screen.getString(R.string.timer_box_less_then_one_minute, 40), text(R.id.call_timer_tv));
        assertNull(failureMessage());

        // 61000 ms is past the 60-second window, so once the looper runs the timer box is gone and
        // the failure dialog is up.
        screen.handleCommand(1003, System.currentTimeMillis() - 61000);
        idle(0);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_timer_alertbox).getVisibility());
        assertEquals(screen.getString(R.string.error_confirmation_call_failure), failureMessage());
    }

    @Test
    public void failedCallShowsTheFailureDialog() {
        // The state is set before command 1002 so the screen finds NO_ANSWER when it handles the
        // command.
        ProfileManager.getInstance().setValidationState(ValidationState.NO_ANSWER);
        screen.handleCommand(1002);
        idle(0);

        assertEquals(screen.getString(R.string.error_confirmation_call_failure), failureMessage());
    }

    @Test
    public void validatedNumberShowsCheckingAndIgnoresBack() {
        ProfileManager.getInstance().setValidationState(ValidationState.VALIDATED);
        screen.handleCommand(1002);

        assertEquals(View.GONE, screen.findViewById(R.id.call_timer_tv).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.picture_progress).getVisibility());
        assertEquals(screen.getString(R.string.timer_box_checking_state), text(R.id.answer_call_text_view));

        // A second later the state is still CREATE and the screen has not finished, so back had no
        // effect while checking.
        screen.onBackPressed();
        idle(1);
        assertEquals(RegistrationState.CREATE, MangoSettings.LoginSettings.getAuthState());
        assertFalse(screen.isFinishing());
    }
}
