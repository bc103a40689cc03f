/*
 * Runs a one-shot automatic login by asking other installed apps for stored credentials through a
 * permission-protected ordered broadcast. init() creates the single instance and registers it on
 * the EventBus for event 1054; start() then registers a reply receiver, sends the query and
 * schedules a task 10,000 ms later. Replies collect in a list under a shared lock; once the
 * broadcast's results arrive, finish() stops the procedure and posts the newest credentials as
 * event 1087, or posts 1088 and destroys the instance if none came. A later event 1054 confirms
 * the login, posts 2001 and destroys the instance.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.core.receivers.AutoLoginInterpreterBroadcastReceiver;
import com.galvidex.core.receivers.AutoLoginResultsReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public class AutoLoginManager implements AutoLoginInterpreterBroadcastReceiver.CredentialsListener, AutoLoginResultsReceiver.ResultsListener, RequestCallback {

    /**
     * Sole instance, created by init() and cleared by destroy(), so isActive() reports false once
     * it is gone.
     */
    private static AutoLoginManager instance;

    /**
     * Created in start() with no Looper argument, so the delayed task runs on the Looper of the
     * thread that called start().
     */
    private Handler handler;

    /**
     * Set once by cleanUp(); onResultsGathered() checks it so that path calls finish() at most
     * once.
     */
    private boolean stopped;

    /**
     * Held by start() and finish(), which both touch the receiver, the credentials list and the
     * handler.
     */
    private Object lock = new Object();

    /**
     * Replaced with an empty list on each start() and appended to by onCredentialsReceived().
     */
    private List<Credentials> credentials;

    private Runnable timeoutTask = new AutoLoginTimeout(this);

    private AutoLoginInterpreterBroadcastReceiver interpreterReceiver;

    /**
     * Recorded in start() only so finish() can log the elapsed milliseconds.
     */
    private long startTime;

    private boolean active;


    /**
     * Registering for 1054 routes those results to onRequestCompleted() until destroy()
     * unregisters this instance.
     */
    private AutoLoginManager() {
        EventBus.getInstance().register(1054, this);
    }

    public static synchronized AutoLoginManager getInstance() {
        Assertions.check(DebugFlags.enabled && instance != null, "call init() first");

        return instance;
    }

    /**
     * Clearing active before dropping the reference means any caller still holding the old
     * instance sees it as inactive; nulling the field lets init() build a fresh one.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            AppLogger.getLogger().log(Level.INFO, "AutoLoginManager: destroying instance");

            EventBus.getInstance().unregister(instance, true);
            instance.active = false;
            instance = null;
        }
    }

    public static synchronized void init() {
        Assertions.check(DebugFlags.enabled && instance == null, "do not call init twice");

        if (instance == null) {
            instance = new AutoLoginManager();
        }
    }

    public static synchronized boolean isActive() {
        return instance != null && instance.active;
    }

    /**
     * Must follow init(); the reply receiver is registered before the query goes out so replies
     * sent during the broadcast can reach it.
     */
    public void start() {
        synchronized (lock) {
            startTime = System.currentTimeMillis();
            active = true;

            Assertions.check(DebugFlags.enabled && interpreterReceiver == null, "receiver should be null here!");
            Assertions.check(DebugFlags.enabled && !CoreService.getInstance().isUserLoggedIn(), "user should never be logged here!");
            Assertions.check(DebugFlags.enabled && hasExternalCredentialReceiver(), "check this before starting");
            Assertions.check(DebugFlags.enabled && CoreService.getInstance().isPhoneRegistrationRequired(), "autologin should not be on for accounts that do not required senderId");

            credentials = new ArrayList<Credentials>();

            interpreterReceiver = new AutoLoginInterpreterBroadcastReceiver(this);

            //register for the response Broadcast Intent
            IntentFilter intentFilter = new IntentFilter("com.galvidex.core.ACTION_CREDENTIALS_RESPONSE");
            // Only senders holding this permission can deliver replies to interpreterReceiver.
            CoreApplication.getCoreInstance().registerReceiver(interpreterReceiver, intentFilter, "com.galvidex.core.PERMISSION_LOGIN_RESPONSE", null);

            // Create the intent to search for credentials
            Intent lookupIntent = new Intent("com.galvidex.core.ACTION_QUERY_FOR_CREDENTIALS");

            // As an ordered broadcast, the result receiver passed here runs after every matching
            // receiver has handled the query, and only apps holding the permission receive it.
            CoreApplication.getCoreInstance().getApplicationContext()
                    .sendOrderedBroadcast(
                            lookupIntent,
                            "com.galvidex.core.PERMISSION_LOGIN_RESPONSE",
                            new AutoLoginResultsReceiver(this),
                            null,
                            -1, // initialCode
                            null, // initialData
                            null); // initialExtras


            AppLogger.getLogger().log(Level.INFO, "AutoLoginManager: sending auto login query broadcast");

            handler = new Handler();
            // Scheduled 10,000 ms ahead; cleanUp() removes it if finishing happens first.
            handler.postDelayed(timeoutTask, 10000L);
        }
    }

    /**
     * Cleans up before dispatching, so the receiver is unregistered and the timer cancelled before
     * any listener reacts to the posted event.
     */
    final void finish() {
        synchronized (lock) {
            Assertions.check(DebugFlags.enabled && !stopped, "is stopped, cannot do this. Finalize once!");

            long timeSpent = System.currentTimeMillis() - startTime;
            AppLogger.getLogger().log(Level.INFO, "AutoLoginManager: Finalizing auto login procedure after: "
                    + timeSpent + " ms");

            cleanUp();
            dispatchLatestCredentials();
        }
    }

    /**
     * Picks the newest reply: timestamps 100, 300, 200 sort to 100, 200, 300 and the entry stamped
     * 300 is posted as event 1087.
     */
    private void dispatchLatestCredentials() {
        if (credentials.size() > 0) {
            // Sorts ascending by timestamp; Collections.sort is stable, so among equal timestamps
            // the one that arrived last stays last and wins.
            Collections.sort(credentials);
            Credentials credential = credentials.get(credentials.size() - 1); // gets the last one

            Message msg = Message.obtain();
            msg.what = 1087;
            msg.obj = credential;
            EventBus.getInstance().post(msg);

            AppLogger.getLogger().log(Level.INFO, "AutoLoginManager: " + credentials.size() +
                    " Credentials received, using the latest: " + credential);

            AnalyticsManager.getInstance().logFlurryEvent("Auto Login");

        } else {
            AppLogger.getLogger().log(Level.INFO, "AutoLoginManager: No credentials received, doing nothing...");

            // With no replies, failure is posted and the instance destroyed, so isActive() turns
            // false.
            onLoginFailed();
        }

    }

    /**
     * Called only from finish(); the receiver field keeps its reference after being unregistered.
     */
    private void cleanUp() {
        AppLogger.getLogger().log(Level.INFO, "AutoLoginManager: performing clean-up, no longer useful");

        stopped = true;
        handler.removeCallbacks(timeoutTask);
        CoreApplication.getCoreInstance().unregisterReceiver(interpreterReceiver);
    }

    private void onLoginFailed() {
        AppLogger.getLogger().log(Level.INFO, "AutoLoginManager: AutoLogin process failed");

        EventBus.getInstance().post(1088);

        AutoLoginManager.destroy();
    }

    @Override
    public void onCredentialsReceived(String accountId, String pin, long time, String senderPackage) {

        Credentials receivedCredentials = new Credentials(accountId, pin, time, senderPackage);

        AppLogger.getLogger().log(Level.INFO, "AutoLoginManager: credentials received: " + receivedCredentials);

        credentials.add(receivedCredentials);
    }

    @Override
    public void onResultsGathered() {
        // Skips finish() if cleanUp() has already run.
        if (!stopped) {
            finish();
        }
    }

    @Override
    public void onRequestCompleted(AbstractRequest response, Message request) {
        switch (request.what) {
            case 1054: {
                ProfileManager.getInstance().setValidationSource(LoginMode.AUTO_LOGIN);

                // The login counts only if the user is logged in and credentials are stored;
                // either check failing posts 1088 and destroys the instance.
                if (!CoreService.getInstance().isUserLoggedIn() || !CoreService.getInstance().hasStoredCredentials()) {
                    AppLogger.getLogger().log(Level.SEVERE, "AutoLoginManager: Something bad happened, the user cannot be considered authenticated!");

                    onLoginFailed();
                    return;
                }

                CoreService.getInstance().onUserAuthenticated();

                Message msg = Message.obtain();
                msg.what = 2001;
                // Posts event 2001 with false as its payload.
                msg.obj = false;
                EventBus.getInstance().post(msg);

                // destroy() unregisters this listener and clears the singleton, so nothing may
                // follow it that relies on instance state.
                AutoLoginManager.destroy(); // last instruction

                break;
            }
        }
    }

    /**
     * Returns true as soon as one receiver of the query action belongs to another package; if only
     * this app declares it, the result is false.
     */
    public static boolean hasExternalCredentialReceiver() {
        PackageManager pm = CoreApplication.getCoreInstance().getApplicationContext().getPackageManager();
        String myPackageName = CoreApplication.getCoreInstance().getApplicationContext().getPackageName();

        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(myPackageName), "invalid package name!");

        Intent queryReceiver = new Intent("com.galvidex.core.ACTION_QUERY_FOR_CREDENTIALS");

        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(queryReceiver, 0);

        if (receivers != null && receivers.size() > 0) {
            for (ResolveInfo receiver : receivers) {
                // This app's own receiver does not count as an external credential source.
                if (!myPackageName.equals(receiver.activityInfo.packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Container for the credentials received from other packages, ordered by timestamp.
     */
    public static class Credentials implements Comparable {

        @Override
        public int compareTo(Object obj) {
            // Casts without a check, so comparing against anything other than Credentials throws
            // ClassCastException.
            Credentials other = (Credentials) obj;

            return compareTimestamp(other);
        }

        private String accountId;
        private String pin;
        private long timestamp;
        private String sender;

        public Credentials(String accountId, String pin, long timestamp, String sender) {
            this.accountId = accountId;
            this.pin = pin;
            this.timestamp = timestamp;
            this.sender = sender;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getPin() {
            return pin;
        }

        /**
         * Compares instead of subtracting the longs, whose difference could overflow when narrowed
         * to an int.
         */
        public int compareTimestamp(Credentials other) {
            if (this.timestamp > other.timestamp) {
                return 1;
            } else if (this.timestamp < other.timestamp) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            // the pin is masked since this text ends up in the logs
            return "AccountId: " + accountId + ", Pin: ***, timestamp: " + timestamp + ", sender: " + sender;
        }
    }
}
