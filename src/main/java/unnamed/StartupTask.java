/*
 * Background task that removes the signed-in state, then reports true. It marks the core service
 * busy and runs a logout request, and resets or releases the managers, caches and user
 * preferences. It then releases the conversation and contact databases, clears the settings store
 * and recreates the core service. The four steps run in that fixed order on the background thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.galvidex.core.app.CoreApplication;

public abstract class StartupTask
        extends AsyncTask<Void, Void, Boolean>
{

    @Override
    protected Boolean doInBackground(Void... params)
    {
        prepareLogout();
        clearManagers();
        clearDatabases();
        clearSettings();

        // Always true; a failure shows up only as an exception thrown from a step.
        return true;
    }

    private void prepareLogout()
    {
        CoreService coreService = CoreService.getInstance();
        coreService.setBusy(true);

        new LogoutRequest().execute();
    }

    private void clearManagers()
    {
        FacebookLoginHelper.prepare();
        GcmRegistrar.getInstance().unregister();
        PollingManager.reset();
        ContactManager.releaseInstance();
        InboxManager.release();
        SavedDownloadsStore.getInstance().clearDownloads();
        MediaObjectDownloadManager.reset();
        UnaddressableAccountManager.destroy();
        ConnectionManager.destroyInstance();

        // When configured, the username and the two stored numbers are captured before
        // clearProfile wipes the profile and are written back as pre-login info afterwards. The
        // product comes from any previous pre-login info, or is empty if there was none.
        boolean shouldRestorePreLoginInfo = CoreApplication.getCoreInstance().getAppletConfig().shouldRestorePreLogin();
        PreviousAccount preLoginInfo = null;
        if (shouldRestorePreLoginInfo)
        {
            PreviousAccount prev = ProfileManager.getInstance().getPreLoginInfo();
            preLoginInfo = new PreviousAccount(ProfileManager.getInstance().getUsername(),
                    ProfileManager.getInstance().getRegisteredNumber(),
                    ProfileManager.getInstance().getPingerNumber(),
                    prev == null ? "" : prev.getProduct(),
                    true);
        }
        ProfileManager.getInstance().clearProfile();

        if (shouldRestorePreLoginInfo)
        {
            AppLogger.getLogger().info("LogoutPurgeTask: Restoring prelogin info");
            Checks.require(DebugFlags.enabled && preLoginInfo != null, "invalid next session info!");
            ProfileManager.getInstance().setPreLoginInfo(preLoginInfo);
        }

        BackgroundWorker.getInstance().reset();
        AppSettings.UserPrefs.clear();
    }


    private void clearDatabases()
    {
        ConversationDatabase.release(CoreApplication.getCoreInstance().getApplicationContext());
        ContactDatabase.release(CoreApplication.getCoreInstance().getApplicationContext());
    }

    private void clearSettings()
    {
        SettingsStore.getInstance().clearState();
        ProfileImageCache.reset();
        // Replaces the old core service
        CoreService.destroy();
        CoreService.init();
    }
}
