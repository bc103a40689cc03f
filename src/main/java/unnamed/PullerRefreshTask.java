/*
 * Runnable that calls updateIcon on its PullerView with null, -1 and false.
 */
package unnamed;

import com.galvidex.mango.views.PullerView;

public class PullerRefreshTask implements Runnable {

    final PullerView view;

    public PullerRefreshTask(PullerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.updateIcon(null, -1, false);
    }
}
