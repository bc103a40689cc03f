/*
 * Typed static accessors over SettingsStore, grouped into nested classes by namespace. Each group
 * declares NamespacedSetting keys that override getNamespace to name their namespace, and each
 * getter passes its own default to SettingsStore.get, so what an unset value returns is chosen at
 * the read, not by the key. Some keys hold enum codes or a JSON string that the accessors convert
 * in both directions.
 */
package unnamed;

import android.text.TextUtils;

import com.galvidex.coreui.app.PingerApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {

    /**
     * One flag recording whether a camera is available, under the namespace UISettings.Camera.
     */
    public static class CameraSettings {
        static class CameraSetting extends NamespacedSetting {
            public CameraSetting(String key, boolean defaultValue) {
                super(key, defaultValue);
            }

            /**
             * The three small setting classes in this file differ only in the namespace string
             * returned here.
             */
            @Override
            protected String getNamespace() {
                return "UISettings.Camera";
            }
        }

        private final static CameraSetting cameraKey = new CameraSetting(
                "keyHasCamera", true);

        public static void setCameraEnabled(boolean value) {
            SettingsStore.getInstance().set(cameraKey, value);
        }

        public static boolean hasCamera() {
            // An unset flag reads as false through the default passed here.
            return SettingsStore.getInstance().get(cameraKey, false);
        }
    }

    /**
     * Notification, notification privacy, popup and in-app sound flags under
     * UISettings.NotificationsSettings.
     */
    public static class NotificationSettings {
        static class NotificationSetting extends NamespacedSetting {
            public NotificationSetting(String key, boolean defaultValue) {
                super(key, defaultValue);
            }

            @Override
            protected String getNamespace() {
                return "UISettings.NotificationsSettings";
            }
        }

        private final static NotificationSetting notificationsKey = new NotificationSetting(
                "keyNotifications", true);
        private final static NotificationSetting notificationPrivacyKey = new NotificationSetting(
                "keyNotificationPrivacy", true);
        private final static NotificationSetting popupsKey = new NotificationSetting(
                "keyPopups", true);
        private final static NotificationSetting inAppSoundsKey = new NotificationSetting(
                "inAppSounds", true);

        /**
         * Reads as enabled when never stored.
         */
        public static boolean isNotificationsEnabled() {
            return SettingsStore.getInstance().get(notificationsKey, true);
        }

        /**
         * Privacy mode reads as off until it is stored.
         */
        public static boolean isNotificationPrivacy() {
            return SettingsStore.getInstance().get(notificationPrivacyKey, false);
        }

        public static boolean isPopupsEnabled() {
            // The fallback is taken from the applet config on every call, so until the user stores
            // a value the result follows that config.
            boolean isDefaultPopupsEnabled = PingerApplication.getInstance().getAppletConfig().isPopupsDefault();
            return SettingsStore.getInstance().get(popupsKey, isDefaultPopupsEnabled);
        }

        public static void setNotificationsEnabled(boolean value) {
            SettingsStore.getInstance().set(notificationsKey, value);
        }

        public static void setNotificationPrivacy(boolean value) {
            SettingsStore.getInstance().set(notificationPrivacyKey, value);
        }

        public static void setPopupsEnabled(boolean value) {
            SettingsStore.getInstance().set(popupsKey, value);
        }

        public static void setInAppSounds(boolean value) {
            SettingsStore.getInstance().set(inAppSoundsKey, value);
        }

        /**
         * In-app sounds read as on when never stored.
         */
        public static boolean isInAppSounds() {
            return SettingsStore.getInstance().get(inAppSoundsKey, true);
        }
    }

    /**
     * Login and registration flow values under UISettings.WLC: login state and mode, previous,
     * found and entered identity fields, and text tone choices.
     */
    public static class WlcSettings {
        static class WlcSetting extends NamespacedSetting {
            public WlcSetting(String key, boolean defaultValue) {
                super(key, defaultValue);
            }

            @Override
            protected String getNamespace() {
                return "UISettings.WLC";
            }
        }

        /**
         * Holds a LoginState code rather than the enum itself; getState maps it back.
         */
        private final static WlcSetting state = new WlcSetting("state", false);
        private final static WlcSetting selectedCountryCode = new WlcSetting("selectedCC", true);
        private final static WlcSetting foundCountryCode = new WlcSetting("foundCC", true);

        /**
         * This holds a LoginKeyType mode code. The same stability rule applies as for state.
         */
        private final static WlcSetting loginMode = new WlcSetting("loginMode", false);
        /**
         * Both previous values read null until stored.
         */
        private final static WlcSetting previousUsername = new WlcSetting("previousUsername", false);
        private final static WlcSetting previousNumber = new WlcSetting("previousNumber", false);

        private final static WlcSetting foundEmail = new WlcSetting("foundEmail", false);
        private final static WlcSetting foundFirstName = new WlcSetting("foundFirstName", false);
        private final static WlcSetting foundLastName = new WlcSetting("foundLastName", false);
        private final static WlcSetting foundNumber = new WlcSetting("foundNumber", false);

        private final static WlcSetting enteredNumber = new WlcSetting("enteredNumber", false);
        private final static WlcSetting enteredEmail = new WlcSetting("enteredEmail", false);
        private final static WlcSetting enteredFirstName = new WlcSetting("enteredFirstName", false);
        private final static WlcSetting enteredLastName = new WlcSetting("enteredLastName", false);
        private final static WlcSetting enteredAge = new WlcSetting("enteredAge", false);

        private final static WlcSetting tosChecked = new WlcSetting("tosChecked", false);
        private final static WlcSetting startedAfterLogin = new WlcSetting("startedAfterLogin", false);

        /**
         * Tone path and name are stored separately; setting one does not update the other.
         */
        private final static WlcSetting selectedTextTonePath = new WlcSetting("selectedTextTonePath", false);
        private final static WlcSetting selectedTextToneName = new WlcSetting("selectedTextToneName", false);

        private final static WlcSetting registrationEverStarted = new WlcSetting("wasRegistrationEverStarted", true);

        public static void setState(LoginState value) {
            // value must not be null, because getCode is called on it before storing.
            SettingsStore.getInstance().set(state, value.getCode());
        }

        public static LoginState getState() {
            // The stored code goes through getStateFromCode; when nothing is stored, UNKNOWN's
            // code is the input.
            return LoginState.getStateFromCode(SettingsStore.getInstance().get(state, LoginState.UNKNOWN.getCode()));
        }

        public static void setStartedAfterLogin(boolean value) {
            SettingsStore.getInstance().set(startedAfterLogin, value);
        }

        /**
         * False until setStartedAfterLogin(true) is stored.
         */
        public static boolean isStartedAfterLogin() {
            return SettingsStore.getInstance().get(startedAfterLogin, false);
        }

        public static void setRegistrationEverStarted(boolean value) {
            SettingsStore.getInstance().set(registrationEverStarted, value);
        }

        /**
         * False until setRegistrationEverStarted(true) is stored.
         */
        public static boolean isRegistrationEverStarted() {
            return SettingsStore.getInstance().get(registrationEverStarted, false);
        }

        public static void setSelectedCountryCode(String value) {
            SettingsStore.getInstance().set(selectedCountryCode, value);
        }

        /**
         * Null when no country was selected.
         */
        public static String getSelectedCountryCode() {
            return SettingsStore.getInstance().get(selectedCountryCode, null);
        }

        public static void setPreviousUsername(String value) {
            SettingsStore.getInstance().set(previousUsername, value);
        }

        /**
         * Mirrors getState: the stored mode code goes through getLoginModeByCode, with UNKNOWN's
         * mode code as the fallback.
         */
        public static LoginKeyType getLoginMode() {
            return LoginKeyType.getLoginModeByCode(
                    SettingsStore.getInstance().get(loginMode, LoginKeyType.UNKNOWN.getModeCode()));
        }

        /**
         * Stores value.getModeCode(), so value must not be null.
         */
        public static void setLoginMode(LoginKeyType value) {
            SettingsStore.getInstance().set(loginMode, value.getModeCode());
        }

        //found ones
        public static void setFoundNumber(String value) {
            SettingsStore.getInstance().set(foundNumber, value);
        }

        /**
         * Every String getter in this group returns null for a value never stored, so callers must
         * handle null.
         */
        public static String getPreviousUsername() {
            return SettingsStore.getInstance().get(previousUsername, null);
        }

        public static void setFoundFirstName(String value) {
            SettingsStore.getInstance().set(foundFirstName, value);
        }

        public static String getPreviousNumber() {
            return SettingsStore.getInstance().get(previousNumber, null);
        }

        public static void setPreviousNumber(String value) {
            SettingsStore.getInstance().set(previousNumber, value);
        }

        public static void setFoundLastName(String value) {
            SettingsStore.getInstance().set(foundLastName, value);
        }

        public static String getFoundEmail() {
            return SettingsStore.getInstance().get(foundEmail, null);
        }

        public static void setFoundEmail(String value) {
            SettingsStore.getInstance().set(foundEmail, value);
        }

        public static String getFoundNumber() {
            return SettingsStore.getInstance().get(foundNumber, null);
        }

        public static String getFoundFirstName() {
            return SettingsStore.getInstance().get(foundFirstName, null);
        }

        public static void setEnteredEmail(String value) {
            SettingsStore.getInstance().set(enteredEmail, value);
        }

        public static String getFoundLastName() {
            return SettingsStore.getInstance().get(foundLastName, null);
        }

        public static void setEnteredNumber(String value) {
            SettingsStore.getInstance().set(enteredNumber, value);
        }

        public static String getEnteredNumber() {
            return SettingsStore.getInstance().get(enteredNumber, null);
        }

        /**
         * Returns -1 when no age was ever stored.
         */
        public static int getEnteredAge() {
            return SettingsStore.getInstance().get(enteredAge, -1);
        }

        /**
         * Stored as an int so that getEnteredAge, which reads with an int default, gets it back.
         */
        public static void setEnteredAge(int value) {
            SettingsStore.getInstance().set(enteredAge, value);
        }

        public static String getEnteredLastName() {
            return SettingsStore.getInstance().get(enteredLastName, null);
        }

        public static void setEnteredLastName(String value) {
            SettingsStore.getInstance().set(enteredLastName, value);
        }

        public static String getEnteredFirstName() {
            return SettingsStore.getInstance().get(enteredFirstName, null);
        }

        public static void setEnteredFirstName(String value) {
            SettingsStore.getInstance().set(enteredFirstName, value);
        }

        public static String getEnteredEmail() {
            return SettingsStore.getInstance().get(enteredEmail, null);
        }

        public static String getSelectedTextTonePath() {
            return SettingsStore.getInstance().get(selectedTextTonePath, null);
        }

        public static void setSelectedTextTonePath(String value) {
            SettingsStore.getInstance().set(selectedTextTonePath, value);
        }

        public static String getSelectedTextToneName() {
            return SettingsStore.getInstance().get(selectedTextToneName, null);
        }

        public static void setSelectedTextToneName(String value) {
            SettingsStore.getInstance().set(selectedTextToneName, value);
        }

    }
    /**
     * Account, profile and device values under "UISettings.Account". A key built with true is
     * cleaned up with the rest of the state on logout; the others stay.
     */
    static class AccountSetting extends NamespacedSetting {
        /**
         * The boolean goes straight to NamespacedSetting; this class only fixes the namespace to
         * UISettings.Account.
         */
        public AccountSetting(String key, boolean cleanedUp) {
            super(key, cleanedUp);
        }

        @Override
        protected String getNamespace() {
            return "UISettings.Account";
        }
    }

    /**
     * The local path of the profile picture, and the one still waiting to be uploaded.
     */
    public static class Profile {
        private final static AccountSetting picturePath = new AccountSetting("profilePicturePath", true);
        private final static AccountSetting pendingLocalPath = new AccountSetting("pendingLocalPath", true);

        public static String getProfilePicture() {
            return SettingsStore.getInstance().get(picturePath, null);
        }

        public static void setProfilePicture(String path) {
            // This group and those below write with put, while the WLC, camera and notification
            // groups use set; both go through SettingsStore.
            SettingsStore.getInstance().put(picturePath, path);
        }

        public static String getPendingLocalPath() {
            return SettingsStore.getInstance().get(pendingLocalPath, null);
        }

        public static void setPendingLocalPath(String path) {
            SettingsStore.getInstance().put(pendingLocalPath, path);
        }

        /**
         * True once a picture is stored and no upload is pending.
         */
        public static boolean isPhotoUploaded() {
            // E.g. picture "a.png" with no pending path gives true; with pending "b.png" it gives
            // false; an empty or unset picture path always gives false.
            return !TextUtils.isEmpty(getProfilePicture()) && TextUtils.isEmpty(getPendingLocalPath());
        }
    }

    /**
     * Sync times of the platform: the inbox "since" time, the last notification and group sync
     * times (all millis, 0 until stored) and whether the profile was requested.
     */
    public static class Platform {
        private final static AccountSetting since = new AccountSetting("since", true);
        private final static AccountSetting lastNotificationTime = new AccountSetting("lastNotificationTime", true);
        private final static AccountSetting lastSyncTime = new AccountSetting("lastGroupSyncTime", true);
        private final static AccountSetting profileRequested = new AccountSetting("profileRequested", true);
        private final static AccountSetting moreAppsBadgeShown = new AccountSetting("moreAppsBadgeShown", true);

        public static long getSince() {
            return SettingsStore.getInstance().get(since, 0L);
        }

        public static void setSince(long value) {
            SettingsStore.getInstance().put(since, value);
        }

        public static long getLastNotificationTime() {
            return SettingsStore.getInstance().get(lastNotificationTime, 0L);
        }

        public static void setLastNotificationTime(long value) {
            SettingsStore.getInstance().put(lastNotificationTime, value);
        }

        public static long getLastSyncTime() {
            return SettingsStore.getInstance().get(lastSyncTime, 0L);
        }

        public static void setLastSyncTime(long value) {
            SettingsStore.getInstance().put(lastSyncTime, value);
        }

        /**
         * False until markSyncDone(true) is stored.
         */
        public static boolean hasRequestedProfile() {
            return SettingsStore.getInstance().get(profileRequested, false);
        }

        /**
         * Writes the same profileRequested key that hasRequestedProfile reads.
         */
        public static void markSyncDone(boolean value) {
            SettingsStore.getInstance().put(profileRequested, value);
        }

        public static void setMoreAppsBadgeShown(boolean value) {
            SettingsStore.getInstance().put(moreAppsBadgeShown, value);
        }
    }

    /**
     * The user's country, the unaddressable account and the A/B test option. These stay on
     * logout; clear drops them.
     */
    public static class UserPrefs {
        private final static AccountSetting countryCode = new AccountSetting("countryCode", false);
        private final static AccountSetting userId = new AccountSetting("userId", false);
        private final static AccountSetting pin = new AccountSetting("pin", false);
        private final static AccountSetting abTestFeature = new AccountSetting("abTestFeature", false);
        private final static AccountSetting abTestVariant = new AccountSetting("abTestVariant", false);

        public static String getCountryCode() {
            return SettingsStore.getInstance().get(countryCode, null);
        }

        public static void setCountryCode(String value) {
            SettingsStore.getInstance().put(countryCode, value);
        }

        public static void setUserId(String value) {
            SettingsStore.getInstance().put(userId, value);
        }

        public static void setPin(String value) {
            SettingsStore.getInstance().put(pin, value);
        }

        public static void setAbTestFeature(String value) {
            SettingsStore.getInstance().put(abTestFeature, value);
        }

        /**
         * The A/B test option the user was put in, e.g. "FBSSO Only".
         */
        public static String getAbTestVariant() {
            return SettingsStore.getInstance().get(abTestVariant, null);
        }

        public static void setAbTestVariant(String value) {
            SettingsStore.getInstance().put(abTestVariant, value);
        }

        /**
         * Removes the entries instead of writing null, so each getter falls back to its own
         * default afterwards; getCountryCode then returns null.
         */
        public static void clear() {
            // A key added to UserPrefs must also be added to this array, or clear will leave it
            // behind.
            for (AccountSetting setting : new AccountSetting[] { countryCode, userId, pin, abTestFeature, abTestVariant }) {
                SettingsStore.getInstance().remove(setting);
            }
        }
    }

    /**
     * Progress of the startup lookups: the udid (previous account) lookup and the country lookup.
     */
    public static class UdidFlags {
        /**
         * The stored key strings differ from the field names: udidAvailable lives under
         * udidLookupDone and udidSent under countryLookupDone. Renaming fields is harmless, but
         * changing these strings cuts off values already saved.
         */
        private final static AccountSetting udidAvailable = new AccountSetting("udidLookupDone", false);
        private final static AccountSetting udidSent = new AccountSetting("countryLookupDone", false);
        private final static AccountSetting udid = new AccountSetting("udid", false);

        public static boolean isUdidAvailable() {
            return SettingsStore.getInstance().get(udidAvailable, false);
        }

        public static void setUdidAvailable(boolean value) {
            SettingsStore.getInstance().put(udidAvailable, value);
        }

        public static boolean isUdidSent() {
            return SettingsStore.getInstance().get(udidSent, false);
        }

        public static void setUdidSent(boolean value) {
            SettingsStore.getInstance().put(udidSent, value);
        }

        /**
         * The device's advertising id, saved once the background load has fetched it; null until
         * then.
         */
        public static String getUdid() {
            return SettingsStore.getInstance().get(udid, null);
        }

        public static void setUdid(String value) {
            SettingsStore.getInstance().put(udid, value);
        }
    }

    public static class Launch {
        private final static AccountSetting firstLaunch = new AccountSetting("firstLaunch", false);

        /**
         * Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false)
         * is stored.
         */
        public static boolean isFirstLaunch() {
            return SettingsStore.getInstance().get(firstLaunch, true);
        }

        public static void setFirstLaunch(boolean value) {
            SettingsStore.getInstance().put(firstLaunch, value);
        }
    }

    /**
     * Whether Flurry reporting (and its verbose logging) is on; seeded from the build config at
     * launch and switched from the logger support screen.
     */
    public static class SettingsStorage {
        private final static AccountSetting inFlurry = new AccountSetting("inFlurry", false);

        /**
         * Reads false until a value has been stored.
         */
        public static boolean isInFlurry() {
            return SettingsStore.getInstance().get(inFlurry, false);
        }

        public static void setInFlurry(boolean value) {
            SettingsStore.getInstance().put(inFlurry, value);
        }
    }

    public static class SessionState {
        private final static AccountSetting leaving = new AccountSetting("leaving", true);

        public static void setLeaving(boolean value) {
            SettingsStore.getInstance().put(leaving, value);
        }
    }

    public static class Bootstrap {
        private final static AccountSetting complete = new AccountSetting("bootstrapComplete", true);

        public static void setComplete(boolean value) {
            SettingsStore.getInstance().put(complete, value);
        }
    }

    /**
     * The contacts sync token (-1 until the first answer) and whether the first sync ran.
     */
    public static class ContactSync {
        private final static AccountSetting syncToken = new AccountSetting("contactSyncToken", true);
        private final static AccountSetting initialSyncDone = new AccountSetting("contactInitialSyncDone", true);

        public static long getSyncToken() {
            return SettingsStore.getInstance().get(syncToken, -1L);
        }

        public static void setSyncToken(long value) {
            SettingsStore.getInstance().put(syncToken, value);
        }

        /**
         * False until setInitialSyncDone(true) is stored.
         */
        public static boolean isInitialSyncDone() {
            return SettingsStore.getInstance().get(initialSyncDone, false);
        }

        public static void setInitialSyncDone(boolean value) {
            SettingsStore.getInstance().put(initialSyncDone, value);
        }
    }

    /**
     * Start time of the running timer in millis, -1 when stopped.
     */
    public static class TimerState {
        private final static AccountSetting startTime = new AccountSetting("timerStartTime", true);

        public static long getStartTime() {
            return SettingsStore.getInstance().get(startTime, -1L);
        }

        public static void setStartTime(long value) {
            SettingsStore.getInstance().put(startTime, value);
        }
    }

    /**
     * The marketing opening sequence ad, kept as JSON, one for logged-in and one for logged-out
     * users.
     */
    public static class MosStorage {
        /**
         * The key string is chosen by the flag, so the logged-in and logged-out ads are stored
         * apart and never overwrite each other.
         */
        public static class MosRecord extends AccountSetting {
            /**
             * true selects mosAdLoggedIn and false selects mosAdLoggedOut; the second argument is
             * false for both.
             */
            public MosRecord(boolean loggedIn) {
                super(loggedIn ? "mosAdLoggedIn" : "mosAdLoggedOut", false);
            }
        }

        public static MosRecord loadRecord(boolean loggedIn) {
            return new MosRecord(loggedIn);
        }

        public static MosAd loadMosAd(MosRecord record) {
            // The ad is kept as a JSON string; null means nothing is stored.
            final String json = SettingsStore.getInstance().get(record, null);
            try {
                // Any parse or conversion error is swallowed and returns null, so a corrupt entry
                // reads the same as no ad.
                return json == null ? null : MosAd.fromJson(new JSONObject(json));
            } catch (Exception e) {
                return null;
            }
        }

        public static void saveMosAd(MosAd mosAd, MosRecord record) {
            // Saving null deletes the entry, so a later loadMosAd returns null.
            if (mosAd == null) {
                SettingsStore.getInstance().remove(record);
                return;
            }
            try {
                final JSONObject json = new JSONObject();
                // toJson fills the given object in place; its string form is what gets stored.
                mosAd.toJson(json);
                SettingsStore.getInstance().put(record, json.toString());
            } catch (JSONException e) {
                // On a serialization failure the old entry is removed rather than kept, so
                // loadMosAd never returns an ad older than the last save attempt.
                SettingsStore.getInstance().remove(record);
            }
        }
    }
}
