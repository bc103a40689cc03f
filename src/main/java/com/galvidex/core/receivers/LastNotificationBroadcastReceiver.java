package com.galvidex.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppSettings;
import unnamed.Assertions;
import unnamed.AppLogger;
import unnamed.CoreService;
import unnamed.DebugFlags;
import unnamed.ProfileManager;

/**
 * Receives the timestamp of the last notification from another host application.
 */
public class LastNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        long currentTimestampInConfig = AppSettings.Platform.getLastNotificationTime();
        long newValue = intent.getLongExtra("extra_timestamp", 0);
        String updatedAccountId = intent.getStringExtra("extra_account_id");

        Assertions.check(DebugFlags.enabled && newValue > 0, "Invalid timestamp.");

        if (!CoreService.getInstance().isUserLoggedIn() || !ProfileManager.getInstance().getUserId().equals(updatedAccountId)) {
            // we are not interested in updates for expired credential sets
            AppLogger.getLogger().info("LastNotificationBroadcastReceiver:  userids do not match, or user is logged out, so I don't care");
            return;
        }

        if (newValue > 0) {
            if (newValue > currentTimestampInConfig) {
                AppLogger.getLogger().info("LastNotificationBroadcastReceiver: old: " + currentTimestampInConfig + ", updated to new: " + newValue);

                AppSettings.Platform.setLastNotificationTime(newValue);
            } else {
                // Since the updated timestamp is less then or equal to the current timestamp, then we don't need to write it in the file.
                AppLogger.getLogger().info("LastNotificationBroadcastReceiver: old: " + currentTimestampInConfig + " not updated since new is: " + newValue);
            }
        }
    }
}
