/*
 * Runnable that, when run, reads the SMS registration screen's confirm start time and writes that
 * same value back through the static setter.
 */
package unnamed;

import com.galvidex.mango.activities.registration.SMSRegistrationScreen;

public class SmsRegistrationRunnable implements Runnable {
    final SMSRegistrationScreen screen;

    public SmsRegistrationRunnable(SMSRegistrationScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void run()
    {
        SMSRegistrationScreen.setConfirmStartedTime(screen, SMSRegistrationScreen.getConfirmStartedTime(screen));
    }
}
