/*
 * Runnable that, when run, opens a new message on the given screen, filled in with the invite
 * request's phone number and invite text.
 */
package unnamed;

import com.galvidex.coreui.activities.CoreNewMessageScreen;

public class ShowNewMessageRunnable implements Runnable {
    final CoreNewMessageScreen screen;
    final SendInviteRequest message;

    public ShowNewMessageRunnable(CoreNewMessageScreen screen, SendInviteRequest message) {
        this.screen = screen;
        this.message = message;
    }

    public void run() {
        CoreNewMessageScreen.showNewMessage(screen, message.getPhoneNumber(), message.getInviteMessage());
    }
}
