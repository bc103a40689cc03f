// Stand-in for the AdX ("AdLib") install and event tracking SDK's entry class (outside code, an ad
// tracking service that is not rebuilt; the app names it unnamed.Loader). load() starts the SDK's
// own start-up task (AdXTrackerTask), which after the delay hands a launch report to the
// AdXSender; events go to the same sender. Nothing leaves the device: the sender writes to the
// Android log.
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public class Loader {
    static boolean debugEnabled;
    static int delaySeconds;
    static AdXSender adxSender;
    static Loader loader;

    final String request;
    AsyncLoader task;

    Loader(Context context, int delay) {
        request = "launch " + context.getPackageName();
        new Handler(Looper.getMainLooper()).postDelayed(new LoadTaskRunner(this), delay * 1000L);
    }

    /**
     * @param logLevel 0 when the app logs nothing
     */
    public static void load(Context context, boolean debug, int logLevel) {
        debugEnabled = debug || logLevel != 0;
        new Thread(new AdXTrackerTask(context.getApplicationContext(), delaySeconds)).start();
    }

    public static void logEvent(Context context, String event, String data, String currency) {
        if (adxSender == null) {
            adxSender = new AdXSender();
        }
        adxSender.send(event + (data != null ? " " + data : "") + (currency != null ? " " + currency : ""));
    }

    class AsyncLoader extends AsyncTask<Void, Void, Void> {
        private final String report;

        AsyncLoader(String report) {
            this.report = report;
        }

        @Override
        protected Void doInBackground(Void... params) {
            adxSender.send(report);
            return null;
        }
    }
}
