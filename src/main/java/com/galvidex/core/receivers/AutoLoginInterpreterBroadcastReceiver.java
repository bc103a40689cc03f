package com.galvidex.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.logging.Level;

import unnamed.Assertions;
import unnamed.AppLogger;
import unnamed.DebugFlags;
import unnamed.IoUtils;

/**
 * Receives the responses with AutoLogin data from other applications.
 */
public class AutoLoginInterpreterBroadcastReceiver extends BroadcastReceiver {

    public interface CredentialsListener {
        void onCredentialsReceived(String accountId, String pin, long timestamp, String appCorePackageName);
    }

    private CredentialsListener listener;

    /**
     * Constructor.
     *
     * @param listener the listener for the events.
     */
    public AutoLoginInterpreterBroadcastReceiver(CredentialsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.getLogger().log(Level.INFO, "AutoLoginInterpreterBroadcastReceiver: Interpreting auto login credentials: " + intent.getExtras());
        Assertions.check(DebugFlags.enabled && "com.galvidex.core.ACTION_CREDENTIALS_RESPONSE".equals(intent.getAction()), "invalid action!");

        if ("com.galvidex.core.ACTION_CREDENTIALS_RESPONSE".equals(intent.getAction())) {
            String encryptedAccountId = intent.getStringExtra("extra_account_id");
            String encryptedPin = intent.getStringExtra("extra_pin");
            long timestamp = intent.getLongExtra("extra_timestamp", -1);
            String appCorePackageName = intent.getStringExtra("extra_sender_identifier");

            String encryptionKey = IoUtils.Crypto.buildHashSeed();
            String accountId = IoUtils.Crypto.decrypt(encryptionKey, encryptedAccountId);
            String pin = IoUtils.Crypto.decrypt(encryptionKey, encryptedPin);

            listener.onCredentialsReceived(accountId, pin, timestamp, appCorePackageName);
        }
    }
}
