package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * List item click listener that drops a click coming within {@value #MIN_INTERVAL} ms of the last
 * one handled, so a double tap does not open an item twice.
 */
public abstract class BaseItemClickListener implements AdapterView.OnItemClickListener {

    private static final long MIN_INTERVAL = 500L;
    private long lastClickTime;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            handleItemClick(parent, view, position, id);
        }
    }

    public abstract void handleItemClick(AdapterView<?> parent, View view, int position, long id);
}
