package com.galvidex.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.logging.Level;

import unnamed.Assertions;
import unnamed.AppLogger;
import unnamed.DebugFlags;

/**
 * Receives SMS messages. Requires the permissions: &lt;uses-permission android:name="android.permission.RECEIVE_SMS" &gt;.
 */
public class SMSReceivedBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Notifies the listener who and what has been received.
	 */
	public interface SmsListener {
		/**
		 * Called when an SMS has been received.
		 * @param sender who has sent the message.
		 * @param message the content of the new message.
		 */
		void onSmsReceived(String sender, String message);
	}

	private SmsListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		Assertions.check(DebugFlags.enabled && (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)), " Broadcast received unexpected action! ");
		Assertions.check(DebugFlags.enabled && (listener != null), " No one is listening for this action! ");

		Bundle bundle = intent.getExtras();
		AppLogger.getLogger().log(Level.INFO, "SMSReceivedBroadcastReceiver: onReceive: " + bundle);

		if (bundle != null) {
			Object[] pdus = (Object[]) bundle.get("pdus");

			for (int i = 0; i < pdus.length; i++) {
				SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);

				String sender = smsMessage.getOriginatingAddress();
				String messageBody = smsMessage.getMessageBody();

				if (!TextUtils.isEmpty(messageBody)) {
					listener.onSmsReceived(sender, messageBody);
				}
			}
		}
	}

	public void setListener(SmsListener listener) {
		this.listener = listener;
	}
}
