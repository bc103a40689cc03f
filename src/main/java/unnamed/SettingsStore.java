/*
 * Keeps app settings in two SharedPreferences files. statePrefs is wiped by clearState; prefs
 * survives it and holds the device id, installation id, API host and push registration id. A
 * static instance is installed with setInstance and read with getInstance. init must then run to
 * open both files and derive the device, installation and session ids, moving state from 0 to 1.
 * Many accessors are guarded by a check for state 1, so they rely on a successful init first. The
 * NamespacedSetting accessors pick the file per setting and key it by its full name.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.galvidex.core.app.CoreApplication;

import java.util.logging.Level;

public class SettingsStore {

	/**
	 * Stays null until setInstance is called; getInstance never creates one.
	 */
	protected static SettingsStore instance = null;

	/**
	 * 0 before init or after a failed init, 1 once init has run through; the guards below compare
	 * against 1.
	 */
	protected int state;

	protected String deviceId;
	protected String installationId;
	protected String sessionId;

	protected SharedPreferences statePrefs;
	protected SharedPreferences prefs;

	public static final Level[] LOG_LEVELS = new Level[] { Level.ALL, Level.SEVERE, Level.INFO, Level.OFF };
	public static String KEY_LAST_VERSION_CODE = "key_last_version_code";
	
	/**
	 * A new store starts in state 0, so the first init call does its work.
	 */
	public SettingsStore() {
		this.setState(0);
	}

	// ---------------------------------------
	// static
	// ---------------------------------------

	public static SettingsStore getInstance() {
		return instance;
	}

	public static void setInstance(SettingsStore store) {
		instance = store;
	}

	// ---------------------------------------
	// public
	// ---------------------------------------

	public void init(Context context, String privateFilename, String publicFilename) {
		// Runs only from state 0: a later call after success does nothing, while a failure resets
		// to 0 below so a later call can retry.
		if (this.getState() == 0) {
			try {
				// Set to 1 before the ids are derived because getInstallationId, reached through
				// the session id below, checks for state 1.
				this.setState(1);
				this.statePrefs = context.getSharedPreferences(privateFilename, Context.MODE_PRIVATE);
				this.prefs = context.getSharedPreferences(publicFilename, Context.MODE_PRIVATE);

				// read device id
				final TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				try {
					this.deviceId = telephonyManager.getDeviceId();
				} catch (SecurityException e) {
					// Android 10 and later keep the device id from ordinary apps: use the fallback.
					this.deviceId = null;
				}

				// fall back to a stored or freshly generated id when no usable device id is available
				if (this.deviceId == null || this.deviceId.equals("000000000000000")) {
					// An id saved by an earlier run is reused so the value stays the same across
					// launches; only when none exists is a new random 15-digit id made and saved.
					this.deviceId = this.getStoredDeviceId();
					if (this.deviceId == null) {
						this.deviceId = IoUtils.GeneralUtils.randomDigits(15);
						this.storeDeviceId(deviceId);
					}
				}
				// Client name, a dash and the installation id, e.g. client "app" with installation
				// "111-5000" gives "app-111-5000".
				this.sessionId = ConnectionManager.getInstance().getClientName() + "-" + this.getInstallationId();
			} catch (final Exception e) {
				// Any failure, such as an exception from a null system service, puts the store
				// back to state 0 and is logged, not rethrown.
				this.setState(0);

				AppLogger.getInstance().logException(Level.SEVERE, e);
				
			}
		}
	}

	/**
	 * Reads from prefs, not statePrefs, and returns null when no id was saved.
	 */
	protected String getStoredDeviceId() {
		return this.prefs.getString("device_id", null);
	}

	/**
	 * apply() updates the in-memory values at once and writes to disk in the background, so a read
	 * right after already sees the new value.
	 */
	protected void storeDeviceId(String deviceId) {
		Editor editor = this.prefs.edit();

		editor.putString("device_id", deviceId);

		editor.apply();
	}

	public int getState() {
		return this.state;
	}

	protected void setState(int state) {
		this.state = state;
	}

	public String getDeviceId() {
		IoUtils.StateChecks.checkState(this.state, 1);
		return this.deviceId;
	}

	/**
	 * The stored "iid" wins; otherwise a new id is built from the device id, a dash and the
	 * current time in milliseconds and saved, e.g. device "111" at time 5000 gives "111-5000".
	 * Once saved it is reused even if the device id later differs.
	 */
	public String getInstallationId() {
		IoUtils.StateChecks.checkState(getState(), 1);

		installationId = prefs.getString("iid", null);
		if (installationId == null) {
			installationId = getDeviceId() + "-" + System.currentTimeMillis();
			Editor editor = prefs.edit();

			editor.putString("iid", installationId);

			editor.apply();
		}

		return installationId;
	}

	public String getSessionId() {
		IoUtils.StateChecks.checkState(getState(), 1);
		return this.sessionId;
	}

	public String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Wipes every key in statePrefs only; prefs keeps its values, and the current device id is
	 * then written back into prefs.
	 */
	public void clearState() {
		Editor statePreferencesEditor = statePrefs.edit();

		statePreferencesEditor.clear();

		statePreferencesEditor.apply();
		
		// restore device id
		storeDeviceId(deviceId);
	}

	/**
	 * Saves the level's name to statePrefs and applies it to the shared AppLogger at once;
	 * clearState removes the saved name.
	 */
	public void setLoggerLevel(Level logLevel) {
		IoUtils.StateChecks.checkState(getState(), 1);
		Editor editor = statePrefs.edit();

		editor.putString("logger_level", logLevel.getName());

		editor.apply();

		AppLogger.getInstance().log(Level.INFO, "Setting Logger Level to " + logLevel.getName());

		AppLogger.getInstance().setLevel(logLevel);

	}

	public Level getLoggerLevel() {
		return getLoggerLevelOrDefault(Level.ALL);
	}

	/**
	 * When no level was saved, the default is saved and applied first, so the read that follows
	 * finds a name, which Level.parse turns back into a Level.
	 */
	public Level getLoggerLevelOrDefault(Level defaultLevel) {
		IoUtils.StateChecks.checkState(getState(), 1);
		if (!statePrefs.contains("logger_level")) {
			setLoggerLevel(defaultLevel);
		}
		
		AppLogger.getInstance().log(Level.INFO,"Logger Level is " + statePrefs.getString("logger_level", null));
		
		return Level.parse(statePrefs.getString("logger_level", null));
	}

	public void setApiHost(String apiHost) {
		Editor editor = prefs.edit();

		editor.putString("api_host", apiHost);

		editor.apply();
		
	}

	public String getDefaultApiHost() {
		return CoreApplication.getCoreInstance().getBuildConfig().getFormatter().getApiHost();
	}

	/**
	 * On first use the stored host is seeded with the build's default; after that the stored value
	 * is returned, including any set through setApiHost.
	 */
	public String getApiHost() {
		if(!prefs.contains("api_host"))
			setApiHost(getDefaultApiHost());
		
		AppLogger.getInstance().log(Level.INFO, "Api Host is " + prefs.getString("api_host", null));
		return prefs.getString("api_host", null);
	}

	/**
	 * Returns the name of the first Google account the AccountManager reports. It returns null
	 * when there is none, or when the lookup throws, in which case the exception is logged.
	 */
	public String getGoogleAccountName() {
		Account[] accounts = null;
		try {
			AccountManager manager = AccountManager.get(CoreApplication.getCoreInstance());
			accounts = manager.getAccountsByType("com.google");
		} catch (Exception e) {
			AppLogger.getInstance().logException(Level.SEVERE, e);
			
		}

		if (accounts != null && accounts.length != 0) {
			return accounts[0].name;
		} else {
			return null;
		}
	}
	
	public boolean isWrongPasswordWarningShown() {
		return statePrefs.getBoolean("c2dm_wrong_password_warning_showed", false);
	}

	public void setWrongPasswordWarningShown(boolean showed) {
		Editor editor = statePrefs.edit();

		editor.putBoolean("c2dm_wrong_password_warning_showed", showed);

		editor.apply();
	}

	public String getC2dmRegistrationId() {
		return prefs.getString("c2dm_registration_id", null);
	}

	public void setC2dmRegistrationId(String registrationId) {
		Editor editor = prefs.edit();

		editor.putString("c2dm_registration_id", registrationId);

		editor.apply();
	}

	

	/**
	 * Each accessor in this group asserts state 1 and reads or writes a single key in statePrefs;
	 * the getters return the given default when the key is absent.
	 */
	public void putStateInt(String name, int value) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		Editor editor = statePrefs.edit();
		editor.putInt(name, value);
		editor.apply();
	}

	public int getStateInt(String name, int defaultValue) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		return statePrefs.getInt(name, defaultValue);
	}

	public void putStateLong(String name, long value) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		Editor editor = statePrefs.edit();
		editor.putLong(name, value);
		editor.apply();
	}

	public long getStateLong(String name, long defaultValue) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		return statePrefs.getLong(name, defaultValue);
	}

	public void putStateString(String name, String value) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		Editor editor = statePrefs.edit();
		editor.putString(name, value);
		editor.apply();

	}

	public String getStateString(String name, String defaultValue) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		return statePrefs.getString(name, defaultValue);
	}

	public void putStateBoolean(String name, boolean value) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		Editor editor = statePrefs.edit();
		editor.putBoolean(name, value);
		editor.apply();

	}

	public boolean getStateBoolean(String name, boolean defaultValue) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		return statePrefs.getBoolean(name, defaultValue);
	}

	/**
	 * Same pattern as the state accessors, but against prefs, which clearState leaves untouched.
	 */
	public void putPrefInt(String name, int value) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		Editor editor = prefs.edit();
		editor.putInt(name, value);
		editor.apply();

	}

	public int getPrefInt(String name, int defaultValue) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		return prefs.getInt(name, defaultValue);
	}

	public void putPrefLong(String name, long value) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		Editor editor = prefs.edit();
		editor.putLong(name, value);
		editor.apply();

	}

	public long getPrefLong(String name, long defaultValue) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		return prefs.getLong(name, defaultValue);
	}

	public void putPrefString(String name, String value) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		Editor editor = prefs.edit();
		editor.putString(name, value);
		editor.apply();

	}

	public String getPrefString(String name, String defaultValue) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		return prefs.getString(name, defaultValue);
	}

	public void putPrefBoolean(String name, boolean value) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		Editor editor = prefs.edit();
		editor.putBoolean(name, value);
		editor.apply();

	}

	public boolean getPrefBoolean(String name, boolean defaultValue) {
		Assertions.check(DebugFlags.enabled && state == 1, "state not valid: " + state);

		return prefs.getBoolean(name, defaultValue);
	}

	
	/**
	 * publicKey true selects prefs and false selects statePrefs; unlike the typed accessors,
	 * hasKey and removeKey do no state check.
	 */
	public boolean hasKey(String key, boolean publicKey) {
		if (publicKey) {
			return prefs.contains(key);
		} else {
			return statePrefs.contains(key);
		}
	}

	public void removeKey(String key, boolean publicKey) {
		if (publicKey) {
			Editor editor = prefs.edit();
			editor.remove(key);
			editor.apply();			
		} else {
			Editor editor = statePrefs.edit();
			editor.remove(key);
			editor.apply();
		}
	}

	// ---------------------------------------
	// typed settings: a setting built with true is cleaned up with the state (statePrefs),
	// the others stay in prefs; each is stored under its namespaced full name
	// ---------------------------------------

	private SharedPreferences prefsFor(NamespacedSetting setting) {
		return setting.isEnabled() ? statePrefs : prefs;
	}

	private Editor editorFor(NamespacedSetting setting) {
		return prefsFor(setting).edit();
	}

	/**
	 * Each getter reads only the file prefsFor chose and returns the default when the key is
	 * absent there.
	 */
	public boolean get(NamespacedSetting setting, boolean defaultValue) {
		return prefsFor(setting).getBoolean(setting.getFullName(), defaultValue);
	}

	public int get(NamespacedSetting setting, int defaultValue) {
		return prefsFor(setting).getInt(setting.getFullName(), defaultValue);
	}

	public long get(NamespacedSetting setting, long defaultValue) {
		return prefsFor(setting).getLong(setting.getFullName(), defaultValue);
	}

	public String get(NamespacedSetting setting, String defaultValue) {
		return prefsFor(setting).getString(setting.getFullName(), defaultValue);
	}

	public void put(NamespacedSetting setting, boolean value) {
		editorFor(setting).putBoolean(setting.getFullName(), value).apply();
	}

	public void put(NamespacedSetting setting, int value) {
		editorFor(setting).putInt(setting.getFullName(), value).apply();
	}

	public void put(NamespacedSetting setting, long value) {
		editorFor(setting).putLong(setting.getFullName(), value).apply();
	}

	public void put(NamespacedSetting setting, String value) {
		editorFor(setting).putString(setting.getFullName(), value).apply();
	}

	/**
	 * Each set overload forwards to the matching put overload with the same arguments.
	 */
	public void set(NamespacedSetting setting, boolean value) {
		put(setting, value);
	}

	public void set(NamespacedSetting setting, int value) {
		put(setting, value);
	}

	public void set(NamespacedSetting setting, long value) {
		put(setting, value);
	}

	public void set(NamespacedSetting setting, String value) {
		put(setting, value);
	}

	/**
	 * contains and remove look only in the file chosen by prefsFor, so a key with the same name in
	 * the other file is neither seen nor removed.
	 */
	public boolean contains(NamespacedSetting setting) {
		return prefsFor(setting).contains(setting.getFullName());
	}

	public void remove(NamespacedSetting setting) {
		editorFor(setting).remove(setting.getFullName()).apply();
	}

}
