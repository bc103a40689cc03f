/*
 * A Runnable that sets its view to GONE, taking it out of layout.
 */
package unnamed;

import android.view.View;

final class HideViewRunnable implements Runnable {
    final View view;

    HideViewRunnable(View view) {
        this.view = view;
    }

    public void run() {
        this.view.setVisibility(View.GONE);
    }
}
