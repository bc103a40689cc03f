// Stand-in for the Flurry Analytics agent (com.flurry.android.FlurryAgent, an outside analytics
// service not served in the old form the app calls). Analytics is not rebuilt: sessions and
// events are only written to the Android log when logging is on.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;
    private static boolean logEvents;
    private static int logLevel = Log.WARN;

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        log("start session " + apiKey);
    }

    public static void onEndSession(Context context) {
        log("end session");
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, false);
    }

    public static void logEvent(String eventName, boolean timed) {
        if (logEvents) log("event " + eventName + (timed ? " (timed)" : ""));
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        if (logEvents) log("event " + eventName + " " + params);
    }

    public static void endTimedEvent(String eventName) {
        if (logEvents) log("end event " + eventName);
    }

    private static void log(String message) {
        if (logEnabled) Log.println(logLevel, TAG, message);
    }
}
