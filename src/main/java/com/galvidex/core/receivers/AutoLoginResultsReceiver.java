package com.galvidex.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.logging.Level;

import unnamed.AppLogger;

/**
 * Receives the result notification when all the processes broadcast their credentials for auto-login.
 */
public class AutoLoginResultsReceiver extends BroadcastReceiver {

    public interface ResultsListener {
        void onResultsGathered();
    }

    private ResultsListener listener;

    /**
     * Constructor.
     *
     * @param listener the listener.
     */
    public AutoLoginResultsReceiver(ResultsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.getLogger().log(Level.INFO, "AutoLoginResultsReceiver: Gathered all possible results.");
        listener.onResultsGathered();
    }
}
