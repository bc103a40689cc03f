/*
 * Singleton that keeps a polling loop running. startPolling registers for results 1027 and 1028
 * and sends a PollerConnectRequest; a successful 1027 reply stores the poll URL and schedules a
 * PollTask at once. Each PollTask sends one ConfigRequest to that URL, and its 1028 result
 * schedules the next PollTask, after the server's delay on success or after a backoff step on
 * failure. stopPolling cancels the pending task, clears pollRequest, configRequest, pollUrl and
 * backoffIndex, and unregisters the listener.
 */
package unnamed;

import android.os.Message;

import java.util.TimerTask;
import java.util.logging.Level;

public class PollingManager implements MessageListener {

    // Delays in milliseconds used after consecutive failed polls.
    private static final int[] POLL_INTERVALS = {1 * 1000, 5 * 1000, 10 * 1000, 15 * 1000, 20 * 1000, 25 * 1000, 30 * 1000, 35 * 1000, 40 * 1000, 45 * 1000, 50 * 1000, 55 * 1000, 60 * 1000, 2*60 * 1000, 3*60 * 1000, 4*60 * 1000, 5 * 60 * 1000};

    /**
     * Index of the delay used on the next failed poll. It steps up once per failure and stops at
     * the last slot, so from the 17th failure in a row on, every wait is 5 minutes. A successful
     * poll or stopPolling sets it back to 0.
     */
    private int backoffIndex;

    private static PollingManager instance;

    private PollerConnectRequest pollRequest;
    private ConfigRequest configRequest;

    private String pollUrl;

    private TimerTask pollTask;

    private PollingManager() {
    }

    public static synchronized PollingManager getInstance() {
        if (instance == null) {
            instance = new PollingManager();
        }
        return instance;
    }

    /**
     * Stops the current instance before dropping it, so the next getInstance starts from a clean
     * state.
     */
    public synchronized static void reset() {
        if (instance != null) {
            instance.stopPolling();
            instance = null;
        }
    }

    public void startPolling() {

        Assertions.check(DebugFlags.enabled && CoreService.getInstance().isUserLoggedIn() || CoreService.getInstance().isUnaddressableAccount(), "polling with no user logged");

        AppLogger.getLogger().log(Level.INFO, "PollingManager: initializing PollingManager");

        // 1028: config poll, 1027: poll URL request
        EventBus.getInstance().register(1028, this);
        EventBus.getInstance().register(1027, this);
        // A second startPolling while the URL request is still active does not send another one.
        if( (pollRequest == null) || !pollRequest.isActive() ) {
            pollRequest = new PollerConnectRequest();
            pollRequest.send();
        }
    }

    public void stopPolling() {
        AppLogger.getLogger().log(Level.INFO, "PollingManager: Stopping polling");
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        pollRequest = null;
        configRequest = null;
        pollUrl = null;
        backoffIndex = 0;
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onRequestCompleted(AbstractRequest response, Message message) {
        switch(message.what) {
            case 1028:
                configRequest = null;
                if(MessageUtils.hasError(message)) {
                    AppLogger.getLogger().log(Level.INFO, "PollingManager: polling failed");
                    // The delay is taken before the index steps, so the first failure waits 1
                    // second and the second waits 5 seconds.
                    schedulePoll(POLL_INTERVALS[backoffIndex]);

                    // Step in backoff table
                    if(backoffIndex < POLL_INTERVALS.length-1)
                        backoffIndex++;
                } else {
                    AppLogger.getLogger().log(Level.INFO, "PollingManager: polling successful");
                    backoffIndex = 0;
                    ConfigRequest.UnreadResult result = (ConfigRequest.UnreadResult) message.obj;
                    // The server's delay is in seconds; e.g. 30 becomes a 30000 ms wait.
                    schedulePoll(result.getDelay() * 1000);

                    if(result.isUpdated())
                        InboxManager.getInstance().requestCommunicationsWhenFree();

                }
                break;
            case 1027:
                if(MessageUtils.hasError(message)) {
                    AppLogger.getLogger().log(Level.SEVERE, "PollingManager: failing to get Poll URL !!!!!");
                } else {
                    pollUrl = ((PollerConnectRequest.ConnectionInfo)message.obj).getUrl();
                    // Whoo hoo we can start Polling !
                    AppLogger.getLogger().log(Level.INFO, "PollingManager: Got URL started polling!");

                    schedulePoll(0);
                }
                // Cleared on success and failure alike; after a failed URL request nothing is
                // scheduled until startPolling is called again.
                pollRequest = null;
                break;
        }
    }

    class PollTask extends TimerTask {
        @Override
        public void run() {
            sendPollRequest();
        }
    }

    private void schedulePoll(long waitTime) {
        TimerTask task = new PollTask();
        // Only the newest task is remembered, and that is the one stopPolling cancels.
        pollTask = task;
        SharedTimer.getTimer().schedule(task, waitTime);
    }

    private void sendPollRequest() {
        // Only schedule a single poll request.
        if( configRequest == null ) {
            // Always use the URL given by the server.
            configRequest = new ConfigRequest(pollUrl, ProfileManager.getInstance().getUserId());
            configRequest.setPlatform(DeviceInfo.Platform.getInstance());
            configRequest.send();
        }
    }

}
