package com.galvidex.core.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.CoreService;
import unnamed.EventBus;
import unnamed.GcmRegistrar;
import unnamed.SettingsStore;

/**
 * The receiver for GCM events.
 */
public class GCMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        AppLogger.getLogger().log(Level.INFO, "GCM: action: " + action);
		
		if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleReceivedMessage(intent);
		} else if(action.equals("com.google.android.c2dm.intent.RETRY")) {
			handleRetry();
		}
	}

	/**
	 * Handles the GCM registration process.
	 * 
	 * @param context
	 *            the application context.
	 * @param intent
	 *            the {@linkplain Intent}.
	 */
	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unreg = intent.getStringExtra("unregistered");

		if (error != null) {
			handleRegistrationError(error);
            AppLogger.getLogger().info("GCM: Registration Error: " + error);
		} else if (unreg != null) {
			clearRegistrationId();
			 AppLogger.getLogger().info("GCM: Unregistered: " + unreg);
		} else if (registrationId != null) {
			saveRegistrationId(registrationId);
            SettingsStore.getInstance().setWrongPasswordWarningShown(false);
            AppLogger.getLogger().info("GCM: Registered: " + registrationId);
		}
		GcmRegistrar.getInstance().clearPending();
	}

	/**
	 * Sends the registrationId to CoreService.
	 * 
	 * @param registrationId
	 *            the registration id.
	 */
	private void saveRegistrationId(String registrationId) {
        CoreService.getInstance().updateGcmToken(registrationId);
	}

	/**
	 * Clears the registration id.
	 */
	private void clearRegistrationId() {
        CoreService.getInstance().updateGcmToken("");
	}

	/**
	 * Handles the received registration section errors.
	 * 
	 * @param error
	 *            the received error.
	 */
	private void handleRegistrationError(String error) {
		if (error.equals("SERVICE_NOT_AVAILABLE")) {
			// nothing to do
		} else if (error.equals("ACCOUNT_MISSING")) {
			// nothing to do
		} else if (error.equals("AUTHENTICATION_FAILED")) {
            SettingsStore.getInstance().setWrongPasswordWarningShown(true);
		}

        CoreService.getInstance().updateGcmToken("");
	}

	/**
	 * Handles the received message.
	 * 
	 * @param intent
	 *            the message intent.
	 */
	private void handleReceivedMessage(Intent intent) {
        AppLogger.getLogger().info("GCM: Message Received!");

		Bundle extras = intent.getExtras();
		if (extras != null && !extras.isEmpty()) {
            AppLogger.getLogger().info("GCM Extras: " + extras);

            Message message = new Message();
            message.what = 1040;
            message.obj = extras;
            EventBus.getInstance().post(message);
		}
	}

	private void handleRetry() {
        GcmRegistrar.getInstance().register();
	}
}
