package unnamed;

import android.content.Intent;

/**
 * Launches an intent through the deep link handler's listener.
 */
class IntentLauncher implements Runnable {

    final Intent intent;

    final MangoDeepLinkHandler owner;

    IntentLauncher(MangoDeepLinkHandler linkHandler, Intent intent) {
        owner = linkHandler;
        this.intent = intent;
    }

    /**
     * Reads owner.listener when run, so a listener replaced after posting is the one that
     * launches.
     */
    @Override
    public void run() {
        owner.listener.onIntentResult(intent, 7);
    }

}
