/*
 * Defers opening the device's SMS app with an invite. run reads the phone number and invite
 * message from the request only when it executes, then hands both to the screen.
 */
package unnamed;

import com.galvidex.coreui.activities.AbstractCoreGroupAddressingScreen;

public class OpenSmsAppRunnable implements Runnable {
    final AbstractCoreGroupAddressingScreen screen;
    final SendInviteRequest smsData;

    public OpenSmsAppRunnable(AbstractCoreGroupAddressingScreen screen, SendInviteRequest smsData) {
        this.screen = screen;
        this.smsData = smsData;
    }

    @Override
    public void run() {
        screen.openNativeSmsApp(smsData.getPhoneNumber(), smsData.getInviteMessage());
    }
}
