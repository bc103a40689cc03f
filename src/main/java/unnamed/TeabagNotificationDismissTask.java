/*
 * Runnable that hides its TeabagNotification when run, for example after a delay.
 */
package unnamed;

import com.galvidex.mango.views.TeabagNotification;

public class TeabagNotificationDismissTask implements Runnable {

    final TeabagNotification notification;

    public TeabagNotificationDismissTask(TeabagNotification notification) {
        this.notification = notification;
    }

    @Override
    public void run() {
        notification.hide();
    }
}
