package com.galvidex.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.logging.Level;

import unnamed.Assertions;
import unnamed.AppLogger;
import unnamed.Checks;
import unnamed.CoreService;
import unnamed.DebugFlags;
import unnamed.IoUtils;
import unnamed.ProfileManager;

/**
 * Responds to credential queries with the encrypted credentials if the user is logged in.
 */
public class AutoLoginResponderBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Assertions.check(DebugFlags.enabled && "com.galvidex.core.ACTION_QUERY_FOR_CREDENTIALS".equals(intent.getAction()), "invalid action");

        if ("com.galvidex.core.ACTION_QUERY_FOR_CREDENTIALS".equals(intent.getAction())) {
            if (CoreService.getInstance().isUserLoggedIn()) {

                String accountId = ProfileManager.getInstance().getUserId();
                String accountPin = ProfileManager.getInstance().getPin();
                long accountTimestamp = ProfileManager.getInstance().getAccountTimestamp();

                Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(accountId), "invalid account id!");
                Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(accountPin), "invalid account pin!");

                Intent responseIntent = new Intent("com.galvidex.core.ACTION_CREDENTIALS_RESPONSE");

                // encrypt the credential values with a generated key
                String encryptionKey = IoUtils.Crypto.buildHashSeed();
                String encryptedAccountId = IoUtils.Crypto.encrypt(encryptionKey, accountId);
                String encryptedAccountPin = IoUtils.Crypto.encrypt(encryptionKey, accountPin);

                responseIntent.putExtra("extra_account_id", encryptedAccountId);
                responseIntent.putExtra("extra_pin", encryptedAccountPin);
                responseIntent.putExtra("extra_timestamp", accountTimestamp);
                // add the unique identifier for this host app
                responseIntent.putExtra("extra_sender_identifier", context.getPackageName());

                // only receivers holding the login response permission get the response
                context.sendBroadcast(responseIntent, "com.galvidex.core.PERMISSION_LOGIN_RESPONSE");
                AppLogger.getLogger().log(Level.INFO, "AutoLoginResponderBroadcastReceiver: responding with valid information: " + responseIntent.getExtras());
            } else {
                AppLogger.getLogger().log(Level.INFO, "AutoLoginResponderBroadcastReceiver: Cannot respond since the user is not authenticated!");
            }
        }
    }
}
