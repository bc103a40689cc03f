package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes on a click only when the previous one passed on is at least the given interval old, so a
 * double tap acts once.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private final long interval;
    private long lastClickTime;

    protected DebouncedClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || now - lastClickTime >= interval) {
            lastClickTime = now;
            onSingleClick(view);
        }
    }

    public abstract void onSingleClick(View view);
}
