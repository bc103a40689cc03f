/*
 * Sends registration and unregistration requests to the Google messaging service through explicit
 * service intents. One shared instance remembers whether a registration request is outstanding.
 * register() refuses to send while a request is pending, when no Google account name is stored, or
 * when a registration id is already stored. clearPending() must be called before another
 * register() can send again. Both requests go through resolveServiceIntent, which turns the
 * implicit action intent into one aimed at the resolved service.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;

public class GcmRegistrar
{
    private boolean registrationPending;

    private static GcmRegistrar instance;

    private GcmRegistrar()
    {

    }

    public static GcmRegistrar getInstance()
    {
        if (instance == null)
        {
            instance = new GcmRegistrar();
        }
        return instance;
    }

    /**
     * Register to GCM
     *
     * @return true if registration intent was fired.
     */
    public boolean register()
    {
        // Returns false without sending in three cases: a request is already in flight, no account
        // name is stored, or a non-empty registration id is already stored.
        if (registrationPending || SettingsStore.getInstance().getGoogleAccountName() == null
                || !TextUtils.isEmpty(SettingsStore.getInstance().getC2dmRegistrationId()))
        {
            return false;
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // The "app" extra is a broadcast PendingIntent built on the application context with
        // request code 0 and an empty intent.
        intent.putExtra("app", PendingIntent.getBroadcast(CoreApplication.getCoreInstance(), 0, new Intent(), 0));
        intent.putExtra("sender", CoreApplication.getCoreInstance().getAppletConfig().getGcmSenderId());

        // Null here means no installed service answers the action, so no request is started and
        // the pending flag stays false.
        intent = resolveServiceIntent(CoreApplication.getCoreInstance(), intent);
        if (intent != null)
        {
            CoreApplication.getCoreInstance().startService(intent);
            // Stays true until clearPending() is called; until then, every register() call returns
            // false.
            registrationPending = true;
            AppLogger.getLogger().info("GCM: Registration Request Sent");
            return true;
        }

        AppLogger.getLogger().info("GCM: Registration Failed - service null.");
        return false;
    }

    public void clearPending()
    {
        registrationPending = false;
    }

    /**
     * Unregister from GCM.
     */
    public void unregister()
    {
        Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        intent.putExtra("app", PendingIntent.getBroadcast(CoreApplication.getCoreInstance(), 0, new Intent(), 0));

        intent = resolveServiceIntent(CoreApplication.getCoreInstance(), intent);
        if (intent != null)
        {
            CoreApplication.getCoreInstance().startService(intent);
            AppLogger.getLogger().info("GCM: UnRegistration Request Sent");
        }
        else
        {
            AppLogger.getLogger().info("GCM: UnRegistration Failed - service null.");
        }
    }

    /**
     * Asks the package manager for the service that handles baseIntent and returns a copy
     * addressed to that service's component, or null if none resolves. baseIntent itself is left
     * unchanged because the component is set on the copy.
     */
    public static Intent resolveServiceIntent(Context context, Intent baseIntent)
    {
        ResolveInfo ri = context.getPackageManager().resolveService(baseIntent, 0);
        if (ri == null)
        {
            return null;
        }

        String packageName = ri.serviceInfo.packageName;
        String className = ri.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        Intent explicitIntent = new Intent(baseIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * Judged only by a non-empty stored registration id, not by the pending flag.
     */
    public static final boolean isRegistered()
    {
        return !TextUtils.isEmpty(SettingsStore.getInstance().getC2dmRegistrationId());
    }
}
