/*
 * Tracks foreground, idle and background states and totals how long the user was in the foreground
 * between visits to the background. Entering FOREGROUND schedules a 3000 ms timer on the main
 * thread handler; when it fires, UserInteractionIdleRunnable calls resumeFromIdle, which moves to
 * IDLE. Foreground time is added up as each FOREGROUND span ends and is sent as one exit log
 * request on entering BACKGROUND. State changes are made while holding lock.
 */
package unnamed;

import com.galvidex.core.app.CoreApplication;

import java.util.logging.Level;

/**
 * Tracks whether the user is in the foreground, in the background or idle.
 */
public final class UserInteractionManager {

    private static UserInteractionManager instance;
    /**
     * Total foreground milliseconds since the last background log; reset to 0 each time it is
     * logged.
     */
    private long foregroundTime;
    /**
     * Wall-clock start of the current FOREGROUND span, set when setState enters FOREGROUND.
     */
    private long foregroundStartTime;
    private Object lock = new Object();
    private InteractionState state = InteractionState.BACKGROUND;
    /**
     * Built with the first getInstance call, from CoreApplication's main thread handler.
     */
    private DelayedTask idleTimer = new DelayedTask(CoreApplication.getCoreInstance().getMainThreadHandler(),
            new UserInteractionIdleRunnable(this), 3000L);

    /**
     * User interaction state.
     */
    public enum InteractionState {
        FOREGROUND, BACKGROUND, IDLE
    }

    public synchronized static UserInteractionManager getInstance() {
        if (instance == null) {
            instance = new UserInteractionManager();
        }

        return instance;
    }

    private UserInteractionManager() {
    }

    /**
     * Notify the user has entered the application.
     */
    public void enterForeground() {
        synchronized (lock) {
            Assertions.check(DebugFlags.enabled && state == InteractionState.BACKGROUND, "invalid state: " + state);
            setState(InteractionState.FOREGROUND);
        }
    }

    /**
     * Notify the user has exited the application.
     */
    public void enterBackground() {
        synchronized (lock) {
            Assertions.check(DebugFlags.enabled && state == InteractionState.FOREGROUND || state == InteractionState.IDLE, "invalid state: " + state);
            setState(InteractionState.BACKGROUND);
        }
    }

    /**
     * Notify of a user interaction; returns to the foreground and restarts the idle timer.
     */
    public void enterIdle() {
        synchronized (lock) {
            Assertions.check(DebugFlags.enabled && state == InteractionState.FOREGROUND || state == InteractionState.IDLE, "invalid state: " + state);

            setState(InteractionState.FOREGROUND);
            // From IDLE, setState already scheduled the timer. From FOREGROUND, setState does
            // nothing, so this call is the only timer work for an interaction.
            idleTimer.schedule();
        }
    }

    /**
     * Callback for when a user becomes idle.
     */
    final void resumeFromIdle() {
        synchronized (lock) {
            Assertions.check(DebugFlags.enabled && state == InteractionState.FOREGROUND, "invalid state: " + state);
            setState(InteractionState.IDLE);
        }
    }

    /**
     * Set State
     */
    private void setState(InteractionState newState) {
        // Same-state calls are ignored, so no span is counted or logged twice.
        if (state != newState) {
            AppLogger.getInstance().log(Level.INFO, "UserInteractionManager: Changing state from: " + state + ", to " + newState);

            switch (newState) {
                case FOREGROUND:
                    idleTimer.schedule();
                    foregroundStartTime = System.currentTimeMillis();
                    break;

                case IDLE:
                    accumulateForegroundTime();
                    break;

                case BACKGROUND:
                    // Leaving IDLE adds nothing, because that span was counted when IDLE began.
                    // Example: FOREGROUND at 0, IDLE at 3000, FOREGROUND at 10000 and BACKGROUND
                    // at 12000 give 3000 + 2000 = 5000 ms.
                    if (state == InteractionState.FOREGROUND) {
                        accumulateForegroundTime();
                    }
                    logForegroundTime();
                    break;
            }

            // state changes only after the switch, so the BACKGROUND case can still check the
            // previous state.
            state = newState;
        }
    }

    /**
     * Transmit data about foreground time.
     */
    private void logForegroundTime() {
        // Truncates to whole seconds: 5000 ms gives 5, while 999 ms gives 0 and is not sent,
        // though the total is still reset.
        int elapsedSeconds = (int) (foregroundTime / 1000.0f);

        if (elapsedSeconds > 0) {
            AppLogger.getInstance().log(Level.INFO, "UserInteractionManager: Logging total time in foreground: " + elapsedSeconds);
            String did = SettingsStore.getInstance().getDeviceId();

            // send log request
            new ExitLogRequest(elapsedSeconds, OAuthConnectionManager.getInstance().getGroupId(), did, ProfileManager.getInstance().getUserId()).send();
        } else {
            AppLogger.getInstance().log(Level.INFO, "UserInteractionManager: Skipping logging exit because time is equal to 0");
        }

        // reset time
        foregroundTime = 0;
    }

    /**
     * Accumulate delta time into cumulative foreground time.
     */
    private void accumulateForegroundTime() {
        // cancel idle timer
        idleTimer.cancel();

        // accumulate time foreground time
        long timeSinceForeground = System.currentTimeMillis() - foregroundStartTime;
        foregroundTime += timeSinceForeground;
    }
}
