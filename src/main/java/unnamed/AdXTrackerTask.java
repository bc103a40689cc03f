/*
 * Runnable that prepares a Looper on its thread and logs when debug mode is on. It then creates
 * the shared AdXSender and Loader in Loader's static fields, each only if still null.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

class AdXTrackerTask implements Runnable {

    private final Context context;
    private final int delay;

    AdXTrackerTask(Context context, int delay) {
        this.context = context;
        this.delay = delay;
    }

    @Override
    public void run() {
        // Looper.prepare throws if this thread already has a Looper, so run must execute on a
        // thread without one.
        Looper.prepare();

        if(Loader.debugEnabled) {
            Log.i("AdXAppTracker", "Looper " + Loader.delaySeconds + " seconds is up sending to AdX");
        }
        // Each is created only when still null, so repeated runs reuse the first instances.
        if(Loader.adxSender == null)
            Loader.adxSender = new AdXSender();

        if(Loader.loader == null)
            Loader.loader = new Loader(context, delay);
    }
}
