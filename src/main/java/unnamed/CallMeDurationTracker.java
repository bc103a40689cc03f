/*
 * Records one analytics parameter for the "Clicks on Call me to confirm" event, putting the call
 * duration in seconds into one of eight fixed buckets and sending that bucket's label as the
 * "Duration" value.
 */
package unnamed;

public class CallMeDurationTracker {

    public static void trackCallDuration(int durationInSeconds) {
        // The checks run from the smallest bound up and each bucket includes its lower bound, so
        // the first match wins. For example, 12 fails < 1, < 5 and < 10, then matches < 15 and
        // records "10 <= Duration < 15". Negative durations also land in this first bucket, and 30
        // or more goes to the final branch.
        if (durationInSeconds < 1) {
            AnalyticsManager.getInstance().recordEventParam("Clicks on Call me to confirm",
                    "Duration", "0 <= Duration < 1", true);
        } else if (durationInSeconds < 5) {
            AnalyticsManager.getInstance().recordEventParam("Clicks on Call me to confirm",
                    "Duration", "1 <= Duration < 5", true);
        } else if (durationInSeconds < 10) {
            AnalyticsManager.getInstance().recordEventParam("Clicks on Call me to confirm",
                    "Duration", "5 <= Duration < 10", true);
        } else if (durationInSeconds < 15) {
            AnalyticsManager.getInstance().recordEventParam("Clicks on Call me to confirm",
                    "Duration", "10 <= Duration < 15", true);
        } else if (durationInSeconds < 20) {
            AnalyticsManager.getInstance().recordEventParam("Clicks on Call me to confirm",
                    "Duration", "15 <= Duration < 20", true);
        } else if (durationInSeconds < 25) {
            AnalyticsManager.getInstance().recordEventParam("Clicks on Call me to confirm",
                    "Duration", "20 <= Duration < 25", true);
        } else if (durationInSeconds < 30) {
            AnalyticsManager.getInstance().recordEventParam("Clicks on Call me to confirm",
                    "Duration", "25 <= Duration < 30", true);
        } else {
            AnalyticsManager.getInstance().recordEventParam("Clicks on Call me to confirm",
                    "Duration", "Duration >= 30", true);
        }
    }
 }
