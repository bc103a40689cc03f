/*
 * Obtains the device location from the GPS and network providers, stores the latest fix in shared
 * preferences and posts it on the event bus as message 1035. requestLocation() registers a
 * listener for each provider that exists and is enabled, and schedules a one-minute timeout that
 * calls stopUpdates(). The first GPS fix removes both listeners. A network fix is taken only when
 * no cached fix from the last week exists. The lock guards listener registration and removal and
 * the requesting and timeoutTask fields, which requestLocation, both listeners and stopUpdates
 * share.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;

import com.galvidex.core.app.CoreApplication;

import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;

/*
 * Helper class to get location of the user.
 */
public class LocationTracker
{

    private static LocationTracker instance;

    /**
     * True after requestLocation() asked at least one provider for updates; stopUpdates overwrites
     * it with its argument.
     */
    private boolean requesting;

    /**
     * Non-null while a timeout is scheduled; requestLocation schedules a new one only when this is
     * null, and stopUpdates clears it.
     */
    private TimerTask timeoutTask;

    private final Object lock = new Object();

    private LocationManager locationManager;

    private LocationListener gpsListener;

    private LocationListener networkListener;

    private boolean hasGpsProvider;

    private boolean hasNetworkProvider;

    /**
     * Holds the cached fix under the keys provider, lat, long and timestamp.
     */
    private SharedPreferences prefs;

    private LocationTracker()
    {
        locationManager = (LocationManager) CoreApplication.getCoreInstance().getBaseContext()
                .getSystemService(Context.LOCATION_SERVICE);
        gpsListener = new GpsLocationListener();
        networkListener = new NetworkLocationListener();
        prefs = CoreApplication.getCoreInstance().getSharedPreferences(
                "com.galvidex.common.location",
                0);
        // Provider presence is checked only once, here; whether a present provider is enabled is
        // checked again on each request.
        List<String> availableProviders = locationManager.getAllProviders();
        hasGpsProvider = availableProviders.contains(LocationManager.GPS_PROVIDER);
        hasNetworkProvider = availableProviders.contains(LocationManager.NETWORK_PROVIDER);
    }

    public static LocationTracker getInstance()
    {
        if (instance == null)
        {
            instance = new LocationTracker();
        }

        return instance;
    }

    /**
     * Return cached location, if present.
     *
     * @return the cached location if it is less than a week old, otherwise null
     */
    public Location getCachedLocation()
    {
        Location loc = null;
        // The fix is used only if a provider was stored and its timestamp is less than 604,800,000
        // ms (7 days) old; a missing timestamp reads as 0 and so fails the check.
        if (prefs.contains("provider")
                && System.currentTimeMillis() - prefs.getLong("timestamp", 0) < 7 * 24 * 60 * 60 * 1000)
        {
            loc = new Location(prefs.getString("provider", null));
            loc.setLatitude(prefs.getFloat("lat", 0));
            loc.setLongitude(prefs.getFloat("long", 0));
        }

        AppLogger.getLogger().log(Level.INFO, "Inquire Location: " + loc);

        return loc;
    }

    /**
     * Requests location updates from the enabled providers.
     *
     * @return true if updates were requested from at least one provider
     */
    public boolean requestLocation()
    {
        synchronized (lock)
        {
            // Reset first so the result reflects only the providers enabled now; if neither is
            // enabled it stays false and no timeout is scheduled.
            requesting = false;
            if (hasGpsProvider && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                requesting = true;
                AppLogger.getLogger().log(Level.INFO, "Request Location: Provider: " + LocationManager.GPS_PROVIDER);
                // A minimum time and distance of 0 ask for every update the provider delivers.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
            }

            if (hasNetworkProvider && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                requesting = true;
                AppLogger.getLogger().log(Level.INFO, "Request Location: Provider: " + LocationManager.NETWORK_PROVIDER);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
            }

            // A repeated request while a timeout is pending keeps the existing timeout instead of
            // scheduling a second one.
            if (requesting && timeoutTask == null)
            {
                timeoutTask = new TimeoutTask();
                // Fires after 60,000 ms.
                SharedTimer.getTimer().schedule(timeoutTask, 1 * 60 * 1000);
            }

            return requesting;
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * getCachedLocation sees the new fix straight away. Coordinates are narrowed to float before
     * storing.
     */
    protected void saveLocation(Location loc)
    {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("provider", loc.getProvider());
        ed.putFloat("lat", (float) loc.getLatitude());
        ed.putFloat("long", (float) loc.getLongitude());
        ed.putLong("timestamp", System.currentTimeMillis());
        ed.apply();

        // Receivers recognise the location update by what == 1035 and find the Location in obj.
        Message msg = new Message();
        msg.what = 1035;
        msg.obj = loc;

        EventBus.getInstance().post(msg);

        AppLogger.getLogger().log(
                Level.INFO,
                "Provider: " + loc.getProvider() + "; New coordinates: latitude: " + loc.getLatitude() + "; longitude: "
                        + loc.getLongitude());
    }

    /**
     * When the timeout fires, both listeners are removed, and requesting becomes true only if a
     * cached fix under a week old exists.
     */
    class TimeoutTask extends TimerTask
    {
        @Override
        public void run()
        {
            stopUpdates(getCachedLocation() != null);
        }
    }

    /**
     * A GPS fix ends the whole request: both listeners are removed under the lock before the fix
     * is saved.
     */
    class GpsLocationListener implements LocationListener
    {
        @Override
        public void onLocationChanged(Location location)
        {
            if (location != null)
            {
                synchronized (lock)
                {
                    AppLogger.getLogger().log(Level.INFO, "Remove Location Update: " + LocationManager.NETWORK_PROVIDER);
                    locationManager.removeUpdates(networkListener);

                    AppLogger.getLogger().log(Level.INFO, "Remove Location Update: " + LocationManager.GPS_PROVIDER);
                    locationManager.removeUpdates(gpsListener);
                }
                saveLocation(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            AppLogger.getLogger().log(Level.INFO, "Provider Disabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            AppLogger.getLogger().log(Level.INFO, "Provider Enabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    }

    class NetworkLocationListener implements LocationListener
    {
        @Override
        public void onLocationChanged(Location location)
        {
            // A network fix is used only when no recent cached fix exists, so it never replaces a
            // stored fix under a week old. Only the network listener is removed, which leaves GPS
            // running for a later fix.
            if (location != null && getCachedLocation() == null)
            {
                synchronized (lock)
                {
                    AppLogger.getLogger().log(Level.INFO, "Remove Location Update: " + LocationManager.NETWORK_PROVIDER);
                    locationManager.removeUpdates(networkListener);
                }
                saveLocation(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            AppLogger.getLogger().log(Level.INFO, "Provider Disabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            AppLogger.getLogger().log(Level.INFO, "Provider Enabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    }

    /**
     * Removes the listener of each provider that exists, sets requesting to the argument and
     * forgets the timeout, so the next requestLocation schedules a new one.
     */
    public void stopUpdates(boolean continueIfNotFound)
    {
        synchronized (lock)
        {
            if (hasGpsProvider)
            {
                AppLogger.getLogger().log(Level.INFO, "Remove Location Update: " + LocationManager.GPS_PROVIDER);
                locationManager.removeUpdates(gpsListener);
            }

            if (hasNetworkProvider)
            {
                AppLogger.getLogger().log(Level.INFO, "Remove Location Update: " + LocationManager.NETWORK_PROVIDER);
                locationManager.removeUpdates(networkListener);
            }
            requesting = continueIfNotFound;
            timeoutTask = null;
        }
    }
}
