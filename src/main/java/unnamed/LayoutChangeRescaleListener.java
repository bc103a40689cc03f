package unnamed;

import android.os.Handler;
import android.view.View;

import com.galvidex.mango.fragments.creation.ContentCreationFragment;

/**
 * On every layout change, reschedules the fragment's rescale runnable on the application's main
 * thread handler.
 */
public class LayoutChangeRescaleListener implements View.OnLayoutChangeListener {
    final ContentCreationFragment fragment;

    public LayoutChangeRescaleListener(ContentCreationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
        int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Removing before posting keeps at most one rescale pending, provided getSwitchRunnable
        // returns the same instance. A burst of layout changes then yields one rescale, 200 ms
        // after the last.
        try {
            // the application and its main thread handler are reached by reflection
            Object app = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", (Class<?>[]) null)
                    .invoke(null, (Object[]) null);
            ((Handler) Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getMainThreadHandler", (Class<?>[]) null)
                    .invoke(app, (Object[]) null)).removeCallbacks(ContentCreationFragment.getSwitchRunnable(fragment));
            Object app2 = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", (Class<?>[]) null)
                    .invoke(null, (Object[]) null);
            ((Handler) Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getMainThreadHandler", (Class<?>[]) null)
                    .invoke(app2, (Object[]) null)).postDelayed(ContentCreationFragment.getSwitchRunnable(fragment), 200L);
        } catch (Throwable thrown) {
            // Reflective failures are rethrown unchanged and unchecked.
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
