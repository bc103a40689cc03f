package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.galvidex.core.app.CoreApplication;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager
{
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still yield a
     * single instance.
     */
    private static AnalyticsManager instance;
    /**
     * Flurry params collected per event name until flushEventParams sends them as one event and
     * drops the entry.
     */
    private Map<String, Map<String, String>> eventParams = new HashMap<>();
    /**
     * Warehouse counts keyed by event name, then sub-event name; sent as one batch when
     * wouldExceedLimit reports that a limit would be crossed.
     */
    private Map<String, Map<String, Integer>> warehouseEvents = new HashMap<>();

    public static synchronized AnalyticsManager getInstance()
    {
        if (instance == null)
        {
            instance = new AnalyticsManager();
        }

        return instance;
    }

    private AnalyticsManager()
    {
        // Verbose Flurry logging is switched on once, when the singleton is first built; a later
        // change to the debug setting has no effect here.
        if(AppSettings.SettingsStorage.isInFlurry())
        {
            FlurryAgent.setLogEvents(true);
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.setLogLevel(Log.VERBOSE);
        }
    }

    /**
     * Log flurry self. Self events are events that require no more statistics, more info or more children.
     * Event is fired immediately.
     *
     * @param eventName
     *            event name
     */
    public void logFlurryEvent(String eventName)
    {
        if (AppSettings.SettingsStorage.isInFlurry())
        {
            AppLogger.getLogger().info("FlurryManager.logEvent: tier1 : " + eventName);
        }
        FlurryAgent.logEvent(eventName);

        final Tracker tracker = CoreApplication.getCoreInstance().getGATracker();
        // The same name also goes to Google Analytics as a category-only event.
        tracker.send(new HitBuilders.EventBuilder().setCategory(eventName).build());
    }


    /**
     * Flurry parametrized events. Use this method to add param to an event. Do not flush at all, or when action is
     * completed.
     *
     * @param eventName
     *            event name
     * @param paramName
     *            parameter name
     * @param paramValue
     *            parameter value
     * @param flush
     *            must be true at the end of a stream, false if more statistic will be published
     */
    public void recordEventParam(String eventName, String paramName, String paramValue, boolean flush)
    {
        // The entry is created even when the param below is skipped, so a later flush may find it
        // empty and only remove it.
        Map<String, String> params = eventParams.get(eventName);
        if (params == null)
        {
            params = new HashMap<>();
            eventParams.put(eventName, params);
        }
        if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(paramValue))
        {
            params.put(paramName, paramValue);

            // Each accepted param goes to Google Analytics at once, while Flurry gets it only on
            // flush.
            final Tracker tracker = CoreApplication.getCoreInstance().getGATracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory(eventName).setAction(paramName).setLabel(paramValue).build());
        }
        if (flush)
        {
            flushEventParams(eventName);
        }
    }

    public void logEvent(String flurryEventName, String warehouseEventName)
    {
        logEventWithData(flurryEventName, warehouseEventName, null);
    }

    public void logEventWithData(String flurryEventName, String warehouseEventName, String warehouseData)
    {
        Preconditions.check(DebugFlags.enabled && !TextUtils.isEmpty(flurryEventName),
                "Flurry/GA event name should never be empty when calling this method!");
        Preconditions.check(DebugFlags.enabled && !TextUtils.isEmpty(warehouseEventName),
                "DataWarehouse event name should never be empty when calling this method!");

        // Flurry and GA are logged before the warehouse count; warehouseData becomes the sub-event
        // name and may be null.
        logFlurryEvent(flurryEventName);
        logWarehouseEvent(warehouseEventName, warehouseData);
    }

    public void logCombinedEvent(String flurryEventName, String flurryParamName, String flurryParamValue,
                                 boolean flushFlurryParams, String warehouseEventName, String warehouseData)
    {
        Preconditions.check(DebugFlags.enabled && !TextUtils.isEmpty(flurryEventName),
                "Flurry/GA event name should never be empty when calling this method!");
        Preconditions.check(DebugFlags.enabled && !TextUtils.isEmpty(warehouseEventName),
                "DataWarehouse event name should never be empty when calling this method!");

        // The param is recorded, and flushed if asked, before the warehouse count.
        recordEventParam(flurryEventName, flurryParamName, flurryParamValue, flushFlurryParams);
        logWarehouseEvent(warehouseEventName, warehouseData);
    }

    /**
     * Flurry parametrized events. Invokes publishing of previously generated statistics. This even closes a record and
     * starts with a fresh, clean collection.
     *
     * @param eventName
     *            record event name.
     */
    private void flushEventParams(String eventName)
    {
        Map<String, String> params = eventParams.get(eventName);
        if (params != null && !params.isEmpty())
        {
            if (AppSettings.SettingsStorage.isInFlurry())
            {
                AppLogger.getLogger().info("FlurryManager.logEvent: eventName: " + eventName + ", params = " + params);
            }
            FlurryAgent.logEvent(eventName, params);
        }
        // Removed even when nothing was logged, so the next param for this name starts a new
        // record.
        eventParams.remove(eventName);
    }

    /**
     * Logs a Flurry event, optionally timed.
     *
     * @param eventName
     *            event name
     * @param timed
     *            if this event is timed. Timed events must be explicitly ended.
     */
    public void logEvent(String eventName, boolean timed)
    {
        FlurryAgent.logEvent(eventName, timed);
    }

    /**
     * Ends a given timed event and, if requested, flushes its params.
     *
     * @param eventName
     *            Event name.
     * @param eventHasParam
     *            if event has params for this event to be logged
     */
    public void endTimedEvent(String eventName, boolean eventHasParam)
    {
        // The timed event ends before the params flush, so collected params go out as a separate
        // Flurry event under the same name.
        FlurryAgent.endTimedEvent(eventName);
        if (AppSettings.SettingsStorage.isInFlurry())
        {
            AppLogger.getLogger().info("FlurryManager.logEvent: tier3 : " + eventName);
        }
        if (eventHasParam)
        {
            flushEventParams(eventName);
        }
    }

    /**
     * Enables or disables Flurry logging.
     *
     * @param enabled
     *            whether Flurry logging is enabled
     */
    public void setFlurryLogEnabled(boolean enabled)
    {
        FlurryAgent.setLogEnabled(enabled);
    }

    public void logWarehouseEvent(String eventName, String subEventName)
    {
        // Checked before counting, so after a flush the incoming pair starts a fresh batch.
        if (wouldExceedLimit(eventName, subEventName))
        {
            flushWarehouseEvents();
        }

        Map<String, Integer> subEvents = warehouseEvents.get(eventName);

        if (subEvents == null)
        {
            subEvents = new HashMap<>();
            warehouseEvents.put(eventName, subEvents);
        }

        Integer count = subEvents.get(subEventName);

        if (count == null)
        {
            // A null sub-event name is a valid key, as HashMap accepts null.
            subEvents.put(subEventName, Integer.valueOf(1));
        }
        else
        {
            subEvents.put(subEventName, Integer.valueOf(count.intValue() + 1));
        }

        if (AppSettings.SettingsStorage.isInFlurry())
        {
            AppLogger.getLogger().info(
                    "DataWarehouse.logEvent: eventName: " + eventName + ", subEventName = " + subEventName);
        }
    }

    private boolean wouldExceedLimit(String eventName, String subEventName)
    {
        // At 20 distinct event names, only a name already present can be added without a flush.
        if (warehouseEvents.size() == 20 && !warehouseEvents.containsKey(eventName))
        {
            // Only 20 distinct events are allowed
            return true;
        }

        int total = 0;
        // Running total of sub-event entries across events. With entries of 12 and 8, the total
        // reaches 20 at the second, and a sub-event not already under eventName forces a flush.
        // The entry for eventName is the one checked.
        Map<String, Integer> subEvents = warehouseEvents.get(eventName);
        boolean known = subEvents != null && subEvents.containsKey(subEventName);
        for (Map.Entry<String, Map<String, Integer>> e : warehouseEvents.entrySet())
        {
            total += e.getValue().size();

            if (total >= 20 && !known)
            {
                return true;
            }
        }

        return false;
    }

    public void flushWarehouseEvents()
    {
        if (warehouseEvents.size() > 0)
        {
            // The outer map is copied so clear() below does not empty what the request holds; the
            // inner maps are shared, but warehouseEvents no longer refers to them.
            Map<String, Map<String, Integer>> submission = new HashMap<>();
            submission.putAll(warehouseEvents);
            EventLogRequest elr = new EventLogRequest(submission);
            elr.send();
            warehouseEvents.clear();

            if (AppSettings.SettingsStorage.isInFlurry())
            {
                // The count is of distinct event names, not sub-events.
                AppLogger.getLogger().info("DataWarehouse submitted " + submission.size() + "cached distinct events!");
            }
        }
    }
}
