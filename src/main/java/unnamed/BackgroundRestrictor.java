/*
 * Decides whether each Labeled request may run, keyed by its priority value, and switches into
 * restrictive mode a fixed delay after the app goes to the background. moveToBackground queues a
 * PendingRestriction on a main-thread Handler, and that restriction turns filtering on when it
 * runs. liftBackgroundRestriction cancels any queued restriction and turns filtering off. accept
 * gets an outcome and a reason from checkRequest, logs them through the callbacks and may save a
 * rejection record. buildRejectionMessage wraps any filter's rejection in an android.os.Message.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Restricts requests once the app has been in the background for a while.
 */
public class BackgroundRestrictor implements RequestFilter {


    /**
     * Starts true, so requests are filtered from construction until liftBackgroundRestriction
     * runs; volatile so a write on one thread is seen by accept on another.
     */
    private volatile boolean restrictive = true;//Initially restrictive
    /**
     * Zero means unknown, and checkRequest then reports the restriction duration as unknown; only
     * PendingRestriction.run sets a real time.
     */
    private long restrictionStartTime;
    /**
     * Non-null only while a restriction is queued on the handler; both run and
     * cancelPendingRestriction reset it to null.
     */
    private PendingRestriction pendingRestriction;
    private long delayMillis = TimeUnit.MINUTES.toMillis(2);// 2 minutes delay
    private Handler handler;
    private Set<Integer> alwaysAllowedIds = new LinkedHashSet<Integer>();
    private Set<Integer> contextAllowedIds = new LinkedHashSet<Integer>();
    private RestrictionCallbacks callbacks;
    private NameResolver nameResolver;

    public BackgroundRestrictor(Context context, RestrictionCallbacks callbacks) {
        // Binding to the main looper means PendingRestriction.run always executes on the main
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.callbacks = callbacks;
    }

    public void moveToBackground() {
        logMessage("moveToBackground(). Issue delayed restriction command. Must wait: " + delayMillis / 1000 + " sec");
        // Cancelling first keeps at most one restriction queued, so repeated calls restart the
        // full delay instead of firing early; with the default 120000 ms the log shows 120 sec.
        cancelPendingRestriction();
        pendingRestriction = new PendingRestriction();
        handler.postDelayed(pendingRestriction, delayMillis);
    }

    public void liftBackgroundRestriction() {
        logMessage("liftBackgroundRestriction(). Everything goes after this point");
        // Cancelling here stops a restriction queued by an earlier moveToBackground from switching
        // filtering back on after this call.
        cancelPendingRestriction();
        restrictive = false;
        restrictionStartTime = 0;
    }

    private void cancelPendingRestriction() {
        if (pendingRestriction != null) {
            // Elapsed time uses integer division, so 90500 ms since createdAt logs as 90 sec.
            logMessage("Removed pending restriction command after " + (System.currentTimeMillis() - pendingRestriction.getCreatedAt()) / 1000 + " sec");
            handler.removeCallbacks(pendingRestriction);
            pendingRestriction = null;
        }
    }

    /**
     * Ids are compared with request priority in checkRequest; a duplicate id is absorbed by the
     * set.
     */
    public void addAlwaysAllowed(Integer... requestIds) {
        alwaysAllowedIds.addAll(Arrays.asList(requestIds));
    }

    /**
     * While restrictive, requests with these ids pass only if request.isEnabled() returns true.
     */
    public void addContextAllowed(Integer... requestIds) {
        contextAllowedIds.addAll(Arrays.asList(requestIds));
    }

    public void setNameResolver(NameResolver nameResolver) {
        this.nameResolver = nameResolver;
    }

    private boolean isRestrictive() {
        return restrictive;
    }

    @Override
    public boolean accept(final Labeled request) {
        final Pair<Boolean, String> pair = checkRequest(request);
        final Boolean outcome = pair.first;
        final String reason = pair.second;
        if (outcome) {
            logMessage("Allowing request: " + request.getClass().getSimpleName() + "[" + request.getPriority() + "]. Reason: " + reason);
        } else {
            // Without a resolver the name is an empty string, which then goes into the log and
            // into any saved record.
            final String restrictionName = nameResolver != null ? nameResolver.getNameForId(request.getPriority()) : "";
            logMessage("Reject request: " + request.getClass().getSimpleName() + "[" + request.getPriority() + ": " + restrictionName + "]." + " Reason: " + reason);
            // A record is saved only when callbacks exist and canLogRestrictionToDb returns true,
            // which also lets recordRejection use callbacks without its own null check.
            if (callbacks != null ? callbacks.canLogRestrictionToDb() : false) {
                recordRejection(request, restrictionName);
            }
        }
        return outcome;
    }

    /**
     * When restrictive, the always-allowed set is checked before the context set, so an id in both
     * always passes and an id in neither is rejected; outside restrictive mode every request
     * passes.
     */
    private Pair<Boolean, String> checkRequest(Labeled request) {
        int priority = request.getPriority();
        if (isRestrictive()) {
            if (alwaysAllowedIds.contains(priority)) {
                return new Pair<Boolean, String>(true, "Is always allowed");
            } else if (contextAllowedIds.contains(priority)) {
                final boolean inContext = request.isEnabled();
                return new Pair<Boolean, String>(inContext, "isInAllowedContext: " + inContext);
            }
            // Example: a restriction that started 45000 ms ago reports 45 sec, while a start time
            // of 0 reports unknown.
            return new Pair<Boolean, String>(false, "Neither always nor contextually allowed. Restriction in efect for: " + (restrictionStartTime != 0 ? (System.currentTimeMillis() - restrictionStartTime) / 1000 + " sec" : "unknown"));

        } else {
            return new Pair<Boolean, String>(true, "Not in restrictive mode");
        }
    }

    /**
     * The record stores the priority as identifier, the label as metadata, the current time and
     * the resolved name, and is saved with the callbacks' context.
     */
    private void recordRejection(Labeled request, String restrictionName) {
        MediaRecord record = new MediaRecord();
        record.setIdentifier(request.getPriority());
        record.setMetaData(request.getLabel());
        record.setTimestamp(System.currentTimeMillis());
        record.setRestrictionName(restrictionName);
        //noinspection ConstantConditions
        RestrictionRecords.save(record, callbacks.getRestrictionContext());
    }

    /**
     * Builds a message to transport a rejection to requester, if the filter yields
     * a reject
     *
     * @param request The request being deendency-injected in the filter
     * @param filter  The filter to execute
     * @param <R>     The request passed into.
     * @param <M>     The type of the message built if required
     * @return <tt>null</tt> if the message was allow, other wise a valid transportation message
     */
    public static <R extends Labeled, M extends RequestFilter> Message buildRejectionMessage(R request, M filter) {
        // accept returns true to allow, so a message is built only when the filter rejects; arg1
        // holds the fixed constant shown and what holds the request priority.
        boolean rejectionYielded = filter.accept(request);
        if (!rejectionYielded) {
            Message message = Message.obtain();
            message.arg1 = -9283;
            message.what = request.getPriority();
            return message;
        } else {
            return null;
        }
    }

    private void logMessage(String message) {
        // Drops the message when there are no callbacks or the text is empty; otherwise adds the
        // class prefix.
        if (callbacks != null && !TextUtils.isEmpty(message)) {
            callbacks.logRestrictionMessage("BackgroundRestrictor: " + message);
        }
    }

    public interface RestrictionCallbacks {
        /**
         * Context used when recording rejected requests.
         */
        Context getRestrictionContext();

        void logRestrictionMessage(String message);

        boolean canLogRestrictionToDb();
    }

    /**
     * Resolves request ids to names.
     */
    public interface NameResolver {
        String getNameForId(int id);
    }

    /**
     * As an inner class, run updates the enclosing restrictor's fields directly once the handler
     * fires after delayMillis.
     */
    class PendingRestriction implements Runnable {
        private long createdAt = System.currentTimeMillis();

        public PendingRestriction() {
        }

        public long getCreatedAt() {
            return createdAt;
        }

        @Override
        public void run() {
            logMessage("Restriction moves into effect!");
            restrictive = true;
            restrictionStartTime = System.currentTimeMillis();
            // Clearing the reference turns a later cancelPendingRestriction into a no-op.
            pendingRestriction = null;
        }
    }

}
