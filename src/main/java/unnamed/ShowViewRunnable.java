/*
 * A Runnable that sets its view to VISIBLE, for use as a chain start or end action.
 */
package unnamed;

import android.view.View;

final class ShowViewRunnable implements Runnable {
    final View view;

    ShowViewRunnable(View view) {
        this.view = view;
    }

    public void run() {
        this.view.setVisibility(View.VISIBLE);
    }
}
