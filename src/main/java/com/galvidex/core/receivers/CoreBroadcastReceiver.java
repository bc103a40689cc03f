package com.galvidex.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import unnamed.AppLogger;
import unnamed.EventBus;
import unnamed.IoUtils;

/**
 * Receiver for general intent received by the app core.
 */
public class CoreBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// extract the action and log it
		String action = intent.getAction();
		
		AppLogger.getLogger().info("Intent Action: " + action);
		AppLogger.getLogger().info("Extras: " + intent.getExtras());

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			Message message = Message.obtain();
			message.what = 1049;
			message.obj = IoUtils.AudioFeature.isNetworkConnected();
            EventBus.getInstance().post(message);
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            EventBus.getInstance().postEmptyMessage(4019);
        }
	}

}
