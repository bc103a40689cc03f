/*
 * Waits for a confirmation call to the number being registered, with a 60-second countdown, and
 * switches to a checking state or a failure dialog as the validation state changes. The start time
 * comes from the intent. updateTimer redraws the countdown and posts message 1046 one second
 * ahead, and onSuccessMessage answers 1046 by calling updateTimer again. This makes a
 * once-a-second loop that ends when the minute is up or isChecking is set. Controller commands
 * report a validation change (1002), a new start time (1003) or an already-registered number
 * (1004), and dialog choices go back to the controller as commands.
 */
package com.galvidex.mango.activities.registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.PTextView;
import com.pop.messenger.R;

import java.util.logging.Level;

import unnamed.AccountInfo;
import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.EventBus;
import unnamed.CallMeDurationTracker;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.IoUtils;
import unnamed.ProfileManager;

public class MangoConfirmNumberScreen extends MangoAbstractRegistrationScreen
        implements View.OnClickListener {

    private String regNumber;

    private LinearLayout timerBox;

    /**
     * True when opened from settings. It picks the theme, layout and title, and is passed back
     * with command 122.
     */
    private boolean isSettingsVersion;

    private PTextView timerText;

    /**
     * Set once validation succeeds. It stops the countdown from posting further ticks and makes
     * the back key do nothing.
     */
    private boolean isChecking;

    /**
     * Epoch milliseconds when the confirmation call started. The 60-second window and the tracked
     * duration are both measured from it.
     */
    private long confirmStartTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isSettingsVersion = getIntent().getBooleanExtra("extra_is_settings_version", false);
        // The theme is chosen before super.onCreate and setContentView so that it applies to the
        // inflated layout.
        setTheme(isSettingsVersion ? R.style.AppletTheme_Mango : R.style.AppletTheme_Mango_Registration);
        super.onCreate(savedInstanceState);
        setContentView(!isSettingsVersion ? R.layout.please_wait_call : R.layout.please_wait_call_settings_screen);
        if (isSettingsVersion) {
            setActionBarTitle(getString(R.string.verify));
        }
        regNumber = getIntent().getStringExtra("key_reg_number");
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(regNumber), "this should never be empty!");
        // A missing extra leaves -1, which updateTimer sees as long expired and answers at once
        // with the failure dialog.
        confirmStartTime = getIntent().getLongExtra("extra_confirmation_started_time", -1L);
        Checks.require(DebugFlags.enabled && confirmStartTime > 0, "confirmation call started info is missing");

        initViews();
        // Starts the countdown loop. initViews must run first because updateTimer uses timerBox
        // and timerText.
        updateTimer(confirmStartTime);

        EventBus.getInstance().register(1054, this);
    }

    @Override
    protected void onDestroy() {
        ProfileManager manager = ProfileManager.getInstance();
        if (AccountInfo.ValidationState.VALIDATED == manager.getValidationState()) {
            // Tracks the seconds left in the minute when the screen goes away. Validated 20 s
            // after the start, this gives 60 - 20 = 40, and past the minute it goes negative.
            long callDuration = System.currentTimeMillis() - confirmStartTime;
            CallMeDurationTracker.trackCallDuration(60
                    - (int) (callDuration / 1000L));
        }
        super.onDestroy();
    }

    private void initViews() {
        PTextView phone = (PTextView) findViewById(R.id.sender_number_tv);
        String formattedNumber = IoUtils.AvatarLoader.formatNumber(regNumber,
                AppSettings.WlcSettings.getSelectedCountryCode());
        phone.setText(formattedNumber);
        timerText = (PTextView) findViewById(R.id.call_timer_tv);
        timerBox = (LinearLayout) findViewById(R.id.ll_timer_alertbox);
        timerBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_timer_alertbox:
                UIHelper
                        .Dialog
                        .showDialog(
                                getSupportFragmentManager(),
                                UIHelper.Dialog
                                        .createMessageDialog(
                                                Html.fromHtml(getString(R.string.error_confirmation_call_timer_pressed)),
                                                null), "timer");
                break;
        }

    }

    @Override
    public boolean handleCommand(int what,  Object... args) {
        switch (what) {
        case 1002:
            // The new state is read from ProfileManager, not from args.
            AccountInfo.ValidationState state = ProfileManager.getInstance().getValidationState();
            onValidationStateChanged(state);
            return true;
        case 1003:
            confirmStartTime = (Long) args[0];
            // Drops the pending tick before restarting, so only one loop runs and it uses the new
            // start time.
            handler.removeMessages(1046);
            updateTimer(confirmStartTime);
            return true;
        case 1004:
            AppLogger.getLogger().info("MangoConfirmNumberScreen: executing 1004");
            Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(regNumber), "empty phone number");
            DialogFragment dialog = UIHelper.Dialog.createMessageDialogWithPositive(
                    getString(R.string.error_register_phone_already_registered), null, -1,
                    getString(R.string.button_ok));
            UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog,
                    "phone_number_already_registered");
            return true;
        default:
            return super.handleCommand(what, args);
        }
    }

    private void onValidationStateChanged(final AccountInfo.ValidationState state) {
        AppLogger.getLogger().log(Level.INFO, "MangoConfirmNumberScreen: validation state update: " + state);
        switch (state) {
        // Pending states change nothing, and the countdown keeps running.
        case PENDING:
        case POSTED_PRIVATE:
            break;
        case VALIDATED:
            // switch to the checking state
            showCheckingState();
            break;
        default:
            // show a dialog that there was a problem
            DialogFragment dialog = UIHelper.Dialog.createMessageDialogWithNegative(
                    getString(R.string.error_confirmation_call_failure),
                    getString(R.string.title_confirmation_call_failure), -1,
                    getString(R.string.edit_number), getString(R.string.button_try_again));
            UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog, "confirmation_call_failed");
            break;
        }
    }

    @Override
    public void onDialogButtonClicked(final int which, final DialogFragment dialog) {
        super.onDialogButtonClicked(which, dialog);
        String tag = dialog.getTag();
        if ("confirmation_call_failed".equals(tag)) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // Each button maps to its own controller command. Cancelling this dialog also
                    // sends 107, as does onErrorDialogAccepted.
                    controller.sendCommand(108);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    controller.sendCommand(107);
                    break;
            }
        } else if ("phone_number_already_registered".equals(tag)) {
            // Any button of this dialog sends the number and the settings flag back with command
            // 122.
            controller.sendCommand(122, regNumber, isSettingsVersion);
        }
    }

    @Override
    protected void onErrorDialogAccepted() {
        controller.sendCommand(107);
    }

    @Override
    public void onDialogCancelled(final DialogFragment dialog) {
        super.onDialogCancelled(dialog);
        String tag = dialog.getTag();
        if ("confirmation_call_failed".equals(tag)) {
            controller.sendCommand(107);
        }
    }

    /**
     * changes layout and displays checking state
     */
    private void showCheckingState() {
        // Once this is set, the next tick neither updates the text nor posts another, which ends
        // the timer loop.
        isChecking = true;
        timerText.setVisibility(View.GONE);
        findViewById(R.id.picture_progress).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.answer_call_text_view))
                .setText(R.string.timer_box_checking_state);
        timerBox.invalidate();
    }

    private void updateTimer(long startTime) {
        // the call is awaited for 60 seconds
        if (startTime + 60000L >= System
                .currentTimeMillis()) {
            timerBox.setVisibility(View.VISIBLE);
            // Whole seconds elapsed, truncated. A start 15999 ms ago gives 15, so 45 remain. At
            // the very start it gives 0, so 60 remain and the one-minute text is used.
            int timeElapsedSinceCall = (int) ((System.currentTimeMillis() - startTime) / 1000L);
            int remainingTime = 60 - timeElapsedSinceCall;
            showCountdown(remainingTime);
        } else {
            // Past the minute no further tick is posted, so each call that lands here shows the
            // failure dialog once, under the same tag as the one in onValidationStateChanged.
            timerBox.setVisibility(View.GONE);
            DialogFragment dialog = UIHelper.Dialog.createMessageDialogWithNegative(
                    getString(R.string.error_confirmation_call_failure),
                    getString(R.string.title_confirmation_call_failure), -1,
                    getString(R.string.edit_number), getString(R.string.button_try_again));
            UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialog,
                    "confirmation_call_failed");
        }
    }

    private void showCountdown(int remainingTime) {
        String text = null;
        if (remainingTime == -1) {
            return;
        } else if (remainingTime == 60) {
            text = getString(R.string.timer_box_one_minute);
        } else {
            text = String.format(
                    getString(R.string.timer_box_less_then_one_minute), remainingTime);
        }
        // While checking, the text is left as it is and no tick is posted.
        if (!isChecking) {
            timerText.setText(text);
            // Schedules message 1046 one second ahead, and onSuccessMessage turns it into the next
            // updateTimer call.
            sendEmptyMessage(1046, 1000L);
        }
    }

    @Override
    public boolean onSuccessMessage(Message msg) {
        switch (msg.what) {
        case 1046:
            updateTimer(confirmStartTime);
            return true;
        default:
            return super.onSuccessMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        // While checking, the back key is ignored entirely. Otherwise event 4020 is posted, which
        // MangoCreateAccountScreen registers for, and then normal back handling runs.
        if (!isChecking) {
            // do not allow going back while checking for validation
            EventBus.getInstance().post(4020);
            super.onBackPressed();
        }
    }

}
