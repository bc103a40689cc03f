/*
 * Click listener that hides the undelivered-message notification whenever any view it is attached
 * to is tapped.
 */
package unnamed;

import android.view.View;

import com.galvidex.mango.views.TeabagNotificationMessageUndelivered;

public class TeabagUndeliveredClickListener implements View.OnClickListener {

    final TeabagNotificationMessageUndelivered undelivered;

    public TeabagUndeliveredClickListener(TeabagNotificationMessageUndelivered undelivered) {
        this.undelivered = undelivered;
    }

    @Override
    public void onClick(View v) {
        undelivered.hide();
    }
}
