/*
 * On application start, registers this object on the event bus for eleven ids, logs the tracking
 * credentials, loads the AdLib configuration and records a one-time install event. Bus results
 * arrive in onRequestCompleted, which maps each id to a tracking call. Most registration-step
 * events are logged at most once, guarded by persisted flags in MangoSettings.AdXEventSettings.
 * They are skipped entirely once the login or signup flag is set.
 */
package com.galvidex.mango.app;

import android.os.Message;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.mango.store.preferences.MangoSettings;

import java.util.logging.Level;

import unnamed.AbstractRequest;
import unnamed.AdxLogger;
import unnamed.BackgroundLoadTask;
import unnamed.EventBus;
import unnamed.Loader;
import unnamed.RequestCallback;

/**
 * An extension of {@link com.galvidex.coreui.app.PingerApplication} that facilitates integration of Adxtracking and {@link Loader AdLib} load process.
 */
public abstract class AdlibPingerApplication extends PingerApplication implements RequestCallback
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        registerListener();
        // The AdLib load that follows gets 0 when the build's log level is OFF. Otherwise it gets
        // Level.ALL.intValue(), which is Integer.MIN_VALUE.
        AdxLogger.logAdxCredentials(this);
        // Load AdLib configuration
        Loader.load(this, false, getBuildConfig().getLevel() == Level.OFF ? 0 : Level.ALL.intValue());

        // The persisted flag is set right after logging, so the install event is sent once and
        // later starts skip it.
        if (!MangoSettings.AdXEventSettings.getInstall())
        {
            AdxLogger.logAdxEvent(this, "install");
            MangoSettings.AdXEventSettings.setInstall(true);
        }
    }

    @Override
    public void handleAppUpgrade(int currentVersion, int newVersion)
    {
        super.handleAppUpgrade(currentVersion, newVersion);
        // Logged on every upgrade call, with no persisted guard.
        AdxLogger.logAdxEvent(this, "upgrade");
    }

    /**
     * Every id registered here has a case in onRequestCompleted; an id added here without a case
     * would fall to the default branch and do nothing.
     */
    private void registerListener()
    {
        EventBus.getInstance().register(1024, this);
        EventBus.getInstance().register(2001, this);
        EventBus.getInstance().register(6001, this);
        EventBus.getInstance().register(6003, this);
        EventBus.getInstance().register(11901, this);
        EventBus.getInstance().register(11902, this);
        EventBus.getInstance().register(11904, this);
        EventBus.getInstance().register(11903, this);
        EventBus.getInstance().register(11905, this);
        EventBus.getInstance().register(11907, this);
        EventBus.getInstance().register(11908, this);
    }

    @Override
    public void onRequestCompleted(AbstractRequest response, Message message)
    {
        switch (message.what)
        {
            case 1024:
            {
                // Id 1024 starts a background load task rather than logging anything.
                new BackgroundLoadTask(this).execute();
                break;
            }
            case 2001:
                // message.obj must be a Boolean for this event; any other type throws
                // ClassCastException at the cast.
                AdxLogger.logLoginOrSignup(this, (Boolean) message.obj);
                break;
            case 6001:
                // Sent on every 6001 event, with no once-only flag.
                AdxLogger.logAdxStart(this);
                AdxLogger.logActiveUser(this);
                break;
            case 11902:
                // The pattern for the registration steps is to log only when neither login nor
                // signup is recorded and the step's own flag is unset, then set that flag.
                // Example: once a login flag is saved, reg2 is never logged, even on its first
                // occurrence.
                if (!MangoSettings.AdXEventSettings.getLogin() && !MangoSettings.AdXEventSettings.getSignup()
                    && !MangoSettings.AdXEventSettings.getUsernameComplete())
                {
                    AdxLogger.logAdxEvent(this, "reg2_usernamecomplete");
                    MangoSettings.AdXEventSettings.setUsernameComplete(true);
                }
                break;
            case 11903:
                if (!MangoSettings.AdXEventSettings.getLogin() && !MangoSettings.AdXEventSettings.getSignup()
                    && !MangoSettings.AdXEventSettings.getSmsVerifySkip())
                {
                    AdxLogger.logAdxEvent(this, "reg5_smsverifyskip");
                    MangoSettings.AdXEventSettings.setSmsVerifySkip(true);
                }
                break;
            case 11905:
                if (!MangoSettings.AdXEventSettings.getLogin() && !MangoSettings.AdXEventSettings.getSignup()
                    && !MangoSettings.AdXEventSettings.getSmsVerifyConfirmed())
                {
                    AdxLogger.logAdxEvent(this, "reg4_smsverifyconfirmed");
                    MangoSettings.AdXEventSettings.setSmsVerifyConfirmed(true);
                }
                break;
            // Ids 6003 and 11901 share one flag, so whichever arrives first logs
            // registration_started and the other is then skipped.
            case 6003:
            case 11901:
                if (!MangoSettings.AdXEventSettings.getLogin() && !MangoSettings.AdXEventSettings.getSignup()
                    && !MangoSettings.AdXEventSettings.getRegistrationStarted())
                {
                    AdxLogger.logAdxEvent(this, "registration_started");
                    MangoSettings.AdXEventSettings.setRegistrationStarted(true);
                }
                break;
            case 11904:
                if (!MangoSettings.AdXEventSettings.getLogin() && !MangoSettings.AdXEventSettings.getSignup()
                    && !MangoSettings.AdXEventSettings.getSmsVerify())
                {
                    AdxLogger.logAdxEvent(this, "reg3_smsverifyclick");
                    MangoSettings.AdXEventSettings.setSmsVerify(true);
                }
                break;
            case 11907:
                // The call-verification events check only their own flag, not the login or signup
                // flags.
                if (!MangoSettings.AdXEventSettings.getCallreg1ClickCallVerify())
                {
                    AdxLogger.logAdxEvent(this, "callreg1_clickcallverify");
                    MangoSettings.AdXEventSettings.setCallreg1ClickCallVerify(true);
                }
                break;
            case 11908:
                if (!MangoSettings.AdXEventSettings.getCallreg2CallVerifyConfirmed())
                {
                    AdxLogger.logAdxEvent(this, "callreg2_callverifyconfirmed");
                    MangoSettings.AdXEventSettings.setCallreg2CallVerifyConfirmed(true);
                }
                break;
            default:
                break;
        }
    }
}
