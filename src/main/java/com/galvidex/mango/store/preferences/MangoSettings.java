/*
 * Groups the app's stored preferences into nested static classes. Each class offers static getters
 * and setters over the one SettingsStore singleton. Each group declares its keys as static
 * instances of a small NamespacedSetting subclass whose getNamespace returns BASE_KEY plus a group
 * suffix, so the same key text in two groups, such as "since" in the Bing and MangoContacts
 * groups, names two separate settings. Every read passes SettingsStore.get a default, and every
 * write goes straight to put with no checks. Enum values are kept as ordinals, recent font lists
 * as text, and CanvasSettings reads color resources from the running application when that class
 * first loads.
 */
package com.galvidex.mango.store.preferences;

import android.content.res.Resources;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.mango.net.TypeLabel;
import com.pop.messenger.R;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.BingCategories;
import unnamed.FontManager2;
import unnamed.NamespacedSetting;
import unnamed.RegistrationState;
import unnamed.SettingsStore;

/**
 * Holds no state of its own, only the shared key prefix and the nested groups, so callers always
 * reach settings through a nested class such as MangoSettings.BingSettings.
 */
@TypeLabel(label="cGC8hQJdY638Aw8Lt5czNw")
public class MangoSettings {

    /**
     * Every group's getNamespace starts with this prefix, so changing it moves the namespace of
     * every group at once, and values written under the old prefix are no longer read.
     */
    private static final String BASE_KEY = "MangoSettings:";

    /**
     * Holds one boolean, read with default false, under the namespace "MangoSettings:Reporting".
     */
    public static class ReportingSettings {
        private static final ReportingPreference uniqueOffNetRepliers = new ReportingPreference(
                "uniqueOffNetRepliers",
                false);

        public static void setUniqueOffNetRepliers(boolean value) {
            SettingsStore.getInstance().put(uniqueOffNetRepliers, value);
        }

        public static boolean getUniqueOffNetRepliers() {
            return SettingsStore.getInstance().get(uniqueOffNetRepliers, false);
        }

        /**
         * Passes the key and the isCleanedUp flag unchanged to NamespacedSetting and adds only the
         * namespace. Every other group below repeats this pattern with its own suffix.
         */
        static class ReportingPreference extends NamespacedSetting {
            public ReportingPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                return BASE_KEY + "Reporting";
            }
        }
    }

    /**
     * Holds one boolean in the CountryPicker namespace, which reads false until it has been set.
     */
    public static class CountryPickerSettings {

        private static final CountryPickerPreference showCountryCodeAndNameInEnglish = new CountryPickerPreference(
                "showCountryCodeAndNameInEnglish",
                true);

        public static boolean getShowCountryCodeAndNameInEnglish() {
            return SettingsStore.getInstance().get(showCountryCodeAndNameInEnglish, false);
        }

        public static void setShowCountryCodeAndNameInEnglish(boolean value) {
            SettingsStore.getInstance().put(showCountryCodeAndNameInEnglish, value);
        }

        /**
         * Supplies the namespace "MangoSettings:CountryPicker" for the single flag above.
         */
        static class CountryPickerPreference extends NamespacedSetting {
            public CountryPickerPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                return BASE_KEY + "CountryPicker";
            }
        }
    }

    /**
     * Holds four fixed entries under "MangoSettings:Bing", plus one integer entry per category
     * that is built on demand from the category's code.
     */
    public static class BingSettings {

        private static final BingPreference sinceSetting = new BingPreference(
                "since",
                true);
        private static final BingPreference resultsSetting = new BingPreference(
                "results",
                true);
        private static final BingPreference shouldForceSetting = new BingPreference(
                "shouldForce",
                true);
        private static final BingPreference enhancedImageSearchSeenSetting = new BingPreference(
                "enhancedImageSearchSeen",
                true);

        /**
         * Writes a long under the Bing namespace, so it never overwrites
         * MangoContactsSettings.setSince, even though both keys are "since".
         */
        public static void setSince(long since) {
            SettingsStore.getInstance().put(sinceSetting, since);
        }

        public static long getSince() {
            // Returns 0L when nothing has been stored yet, so callers can read 0 as "no earlier
            // value".
            return SettingsStore.getInstance().get(sinceSetting, 0L);
        }

        public static void setResults(String results) {
            SettingsStore.getInstance().put(resultsSetting, results);
        }

        public static String getResults() {
            // The default here is null, so callers must handle null whenever setResults has not
            // run.
            return SettingsStore.getInstance().get(resultsSetting, null);
        }

        public static int getCategorySearchIndex(final BingCategories.BingCategory bingCategory) {
            // Returns -1 for a category that has never had an index stored. A fresh BingPreference
            // is built on each call, not kept in a field.
            return SettingsStore.getInstance().get(createCategorySearchIndexSetting(bingCategory), -1);
        }

        public static void setCategorySearchIndex(final BingCategories.BingCategory bingCategory, int index) {
            SettingsStore.getInstance().put(createCategorySearchIndexSetting(bingCategory), index);
        }

        /**
         * Builds the key "categorySearchIndex_" followed by the category's code, so a category
         * whose code is 5 gets the key "categorySearchIndex_5". This gives one entry per category,
         * and passing a null category throws NullPointerException.
         */
        private static BingPreference createCategorySearchIndexSetting(final BingCategories.BingCategory bingCategory) {
            return new BingPreference("categorySearchIndex_" + bingCategory.getCategoryCode(), true);
        }

        public static boolean isShouldForce() {
            // This returns false until setShouldForce has stored a value.
            return SettingsStore.getInstance().get(shouldForceSetting, false);
        }

        public static void setShouldForce(boolean value) {
            SettingsStore.getInstance().put(shouldForceSetting, value);
        }

        public static boolean isEnhancedImageSearchSeen() {
            // Reads false until setEnhancedImageSearchSeen stores true.
            return SettingsStore.getInstance().get(enhancedImageSearchSeenSetting, false);
        }

        public static void setEnhancedImageSearchSeen(boolean isSeen) {
            SettingsStore.getInstance().put(enhancedImageSearchSeenSetting, isSeen);
        }

        static class BingPreference extends NamespacedSetting {
            public BingPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                return BASE_KEY + "Bing";
            }
        }
    }

    /**
     * Holds one boolean, read with default false, under the namespace "MangoSettings:RSM".
     */
    public static class RsmSettings {
        private static final RsmPreference rsmInboxViewLogged = new RsmPreference(
                "rsm_inbox_view_logged",
                false);

        /**
         * Writes the flag with no check. Storing false afterwards overwrites an earlier true.
         */
        public static void setRsmInboxViewLogged(final boolean isLogged) {
            SettingsStore.getInstance().put(rsmInboxViewLogged, isLogged);
        }

        public static boolean getRsmInboxViewLogged() {
            return SettingsStore.getInstance().get(rsmInboxViewLogged, false);
        }

        static class RsmPreference extends NamespacedSetting {

            public RsmPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                return BASE_KEY + "RSM";
            }
        }
    }

    /**
     * Holds a string and a long under "MangoSettings:Adlib". The string reads null and the long
     * reads 0L until they are set.
     */
    public static class AdlibSettings {
        private static final AdlibPreference adserverConnectBsmUrl = new AdlibPreference("adserver_connect_bsm_url", false);
        private static final AdlibPreference adserverConnectTime = new AdlibPreference("adserver_connect_time", false);

        public static long getAdserverConnectTime() {
            // Returns 0L when no connect time has been stored.
            return SettingsStore.getInstance().get(adserverConnectTime, 0L);
        }

        public static void setAdserverConnectTime(long adserverConnectTimeStamp) {
            SettingsStore.getInstance().put(adserverConnectTime, adserverConnectTimeStamp);
        }

        public static String getAdserverConnectBsmUrl() {
            // Returns null until setAdserverConnectBsmUrl stores a value. Passing null to the
            // setter stores null through put.
            return SettingsStore.getInstance().get(adserverConnectBsmUrl, null);
        }

        public static void setAdserverConnectBsmUrl(String adserverConnectBsmLink) {
            SettingsStore.getInstance().put(adserverConnectBsmUrl, adserverConnectBsmLink);
        }

        static class AdlibPreference extends NamespacedSetting {
            public AdlibPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                return BASE_KEY + "Adlib";
            }
        }
    }

    /**
     * Holds eleven independent boolean flags under "MangoSettings:AdXEvent". Each getter reads
     * false until the matching setter writes a value, and no method here reads or writes two flags
     * together.
     */
    public static class AdXEventSettings {
        private static final AdXEventPreference registrationStarted = new AdXEventPreference("registration_started", true);
        private static final AdXEventPreference signup = new AdXEventPreference("signup", true);
        private static final AdXEventPreference login = new AdXEventPreference("login", true);
        private static final AdXEventPreference activeEvent = new AdXEventPreference("active_event", true);
        private static final AdXEventPreference usernameComplete = new AdXEventPreference("username_complete", true);
        private static final AdXEventPreference smsVerify = new AdXEventPreference("sms_verify", true);
        /**
         * The getter and setter for this flag both go through this field, so the key text exactly
         * as written here is what ties them to the same entry.
         */
        private static final AdXEventPreference smsVerifyConfirmed = new AdXEventPreference("sms_verify_confimed", true);
        private static final AdXEventPreference smsVerifySkip = new AdXEventPreference("sms_verify_skip", true);
        private static final AdXEventPreference install = new AdXEventPreference("install", true);

        private static final AdXEventPreference callreg1ClickCallVerify = new AdXEventPreference("callreg1_clickcallverify", true);
        private static final AdXEventPreference callreg2CallVerifyConfirmed = new AdXEventPreference("callreg2_callverifyconfirmed", true);

        public static void setRegistrationStarted(boolean value) {
            SettingsStore.getInstance().put(registrationStarted, value);
        }

        public static boolean getRegistrationStarted() {
            return SettingsStore.getInstance().get(registrationStarted, false);
        }

        public static void setSignup(boolean value) {
            SettingsStore.getInstance().put(signup, value);
        }

        public static boolean getSignup() {
            return SettingsStore.getInstance().get(signup, false);
        }

        public static void setLogin(boolean value) {
            SettingsStore.getInstance().put(login, value);
        }

        public static boolean getLogin() {
            return SettingsStore.getInstance().get(login, false);
        }

        public static void setActiveEvent(boolean value) {
            SettingsStore.getInstance().put(activeEvent, value);
        }

        public static boolean getActiveEvent() {
            return SettingsStore.getInstance().get(activeEvent, false);
        }

        public static void setUsernameComplete(boolean value) {
            SettingsStore.getInstance().put(usernameComplete, value);
        }

        public static boolean getUsernameComplete() {
            return SettingsStore.getInstance().get(usernameComplete, false);
        }

        public static void setSmsVerify(boolean smsverify) {
            SettingsStore.getInstance().put(smsVerify, smsverify);
        }

        public static boolean getSmsVerify() {
            return SettingsStore.getInstance().get(smsVerify, false);
        }

        public static void setSmsVerifyConfirmed(boolean value) {
            SettingsStore.getInstance().put(smsVerifyConfirmed, value);
        }

        public static boolean getSmsVerifyConfirmed() {
            return SettingsStore.getInstance().get(smsVerifyConfirmed, false);
        }

        public static void setSmsVerifySkip(boolean smsverifyskip) {
            SettingsStore.getInstance().put(smsVerifySkip, smsverifyskip);
        }

        public static boolean getSmsVerifySkip() {
            return SettingsStore.getInstance().get(smsVerifySkip, false);
        }

        public static boolean getInstall() {
            return SettingsStore.getInstance().get(install, false);
        }

        /**
         * Writes the argument to the "install" entry under the AdXEvent namespace.
         */
        public static void setInstall(boolean installed) {
            SettingsStore.getInstance().put(install, installed);
        }

        public static boolean getCallreg1ClickCallVerify() {
            return SettingsStore.getInstance().get(callreg1ClickCallVerify, false);
        }

        /**
         * Whatever the parameter is called, the value lands in the callreg1_clickcallverify entry.
         */
        public static void setCallreg1ClickCallVerify(boolean installed) {
            SettingsStore.getInstance().put(callreg1ClickCallVerify, installed);
        }

        public static boolean getCallreg2CallVerifyConfirmed() {
            return SettingsStore.getInstance().get(callreg2CallVerifyConfirmed, false);
        }

        /**
         * Writes to the callreg2_callverifyconfirmed entry. Both callreg flags default to false on
         * read.
         */
        public static void setCallreg2CallVerifyConfirmed(boolean installed) {
            SettingsStore.getInstance().put(callreg2CallVerifyConfirmed, installed);
        }

        static class AdXEventPreference extends NamespacedSetting {
            public AdXEventPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                return BASE_KEY + "AdXEvent";
            }
        }
    }

    /**
     * Holds two flags under "MangoSettings:ABTesting". The getter names differ from the fields
     * they read: getFullName reads facebookAutofill and isEnabled reads phoneRegSkip.
     */
    public static class ABTestingSettings {
        private static final ABTestingPreference facebookAutofill = new ABTestingPreference("facebook_autofill", false);
        private static final ABTestingPreference phoneRegSkip = new ABTestingPreference("phone_reg_skip", false);

        public static void setFacebookAutofill(boolean settingB) {
            SettingsStore.getInstance().put(facebookAutofill, settingB);
        }

        public static boolean getFullName() {
            // Reads the facebook_autofill entry with default true, so this returns true until
            // setFacebookAutofill stores false.
            return SettingsStore.getInstance().get(facebookAutofill, true);
        }

        public static void setPhoneRegSkip(boolean settingB) {
            SettingsStore.getInstance().put(phoneRegSkip, settingB);
        }

        public static boolean isEnabled() {
            // Reads the phone_reg_skip entry with default false. It is the only getter for that
            // entry.
            return SettingsStore.getInstance().get(phoneRegSkip, false);
        }

        static class ABTestingPreference extends NamespacedSetting {
            public ABTestingPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                return BASE_KEY + "ABTesting";
            }
        }
    }

    /**
     * Holds one boolean, read with default false, under "MangoSettings:Coachmarks".
     */
    public static class CoachmarksSettings {
        private static final CoachmarksPreference shouldDisplay = new CoachmarksPreference("should_display", true);

        public static boolean getShouldDisplay() {
            return SettingsStore.getInstance().get(shouldDisplay, false);
        }

        public static void setShouldDisplay(boolean value) {
            SettingsStore.getInstance().put(shouldDisplay, value);
        }

        static class CoachmarksPreference extends NamespacedSetting {
            public CoachmarksPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                return BASE_KEY + "Coachmarks";
            }
        }
    }

    /**
     * Holds one long under "MangoSettings:MangoContacts". It is separate from the Bing "since"
     * entry despite the equal key text.
     */
    public static class MangoContactsSettings {
        private static final MangoContactsPreference since = new MangoContactsPreference("since", false);

        public static void setSince(long value) {
            SettingsStore.getInstance().put(since, value);
        }

        public static long getSince() {
            // Returns 0L until setSince has stored a value.
            return SettingsStore.getInstance().get(since, 0L);
        }

        static class MangoContactsPreference extends NamespacedSetting {
            public MangoContactsPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                return BASE_KEY + "MangoContacts";
            }
        }
    }

    /**
     * Holds one boolean under the namespace "MangoSettings:FirstTimeUserExperience". That suffix
     * is longer than the class name, and it is the suffix that sets the namespace.
     */
    public static class FirstTimeUserSettings {
        private static final FirstTimeUserPreference itWasStarted = new FirstTimeUserPreference("itWasStarted", true);

        public static void setItWasStarted(boolean isStarted) {
            SettingsStore.getInstance().put(itWasStarted, isStarted);
        }

        public static boolean getItWasStarted() {
            // Reads false until setItWasStarted stores true.
            return SettingsStore.getInstance().get(itWasStarted, false);
        }

        static class FirstTimeUserPreference extends NamespacedSetting {
            public FirstTimeUserPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                return BASE_KEY + "FirstTimeUserExperience";
            }
        }
    }

    /**
     * Holds registration data under "MangoSettings:Registration": saved names, a generated
     * username, a RegistrationState kept as an ordinal, a set of profile fields from the autofill
     * step with their own clear method, and a phone-registered flag.
     */
    public static class RegistrationSettings {
        private static final RegistrationPreference savedFirstName = new RegistrationPreference("savedFirstName", false);
        private static final RegistrationPreference savedLastName = new RegistrationPreference("savedLastName", false);
        private static final RegistrationPreference generatedUsername = new RegistrationPreference("generatedUsername", false);
        private static final RegistrationPreference selectedEndpoint = new RegistrationPreference("selectedEndpoint", false);
        private static final RegistrationPreference facebookAutoFill = new RegistrationPreference("facebookAutoFill", false);
        private static final RegistrationPreference facebookAutoFillGender = new RegistrationPreference("facebookAutoFillGender", false);
        private static final RegistrationPreference facebookAutoFillBirthDate = new RegistrationPreference("facebookAutoFillBirthDate", false);
        private static final RegistrationPreference facebookAutoFillZipCode = new RegistrationPreference("facebookAutoFillZipCode", false);
        private static final RegistrationPreference facebookAutoFillToken = new RegistrationPreference("facebookAutoFillToken", false);
        private static final RegistrationPreference facebookAutoFillId = new RegistrationPreference("facebookAutoFillId", false);
        private static final RegistrationPreference facebookAutoFillEmail = new RegistrationPreference("facebookAutoFillEmail", false);
        private static final RegistrationPreference phoneAlreadyRegistered = new RegistrationPreference("phoneAlreadyRegistered", false);

        public static void setSavedFirstName(final String firstName) {
            // Stores the name as given. A read before any write returns null.
            SettingsStore.getInstance().put(savedFirstName, firstName);
        }

        public static String getSavedFirstName() {
            return SettingsStore.getInstance().get(savedFirstName, null);
        }

        public static void setSavedLastName(final String lastName) {
            SettingsStore.getInstance().put(savedLastName, lastName);
        }

        public static String getSavedLastName() {
            return SettingsStore.getInstance().get(savedLastName, null);
        }

        public static void setGeneratedUsername(final String username) {
            SettingsStore.getInstance().put(generatedUsername, username);
        }

        public static String getGeneratedUsername() {
            return SettingsStore.getInstance().get(generatedUsername, null);
        }

        public static void setSelectedEndpoint(final RegistrationState registrationState) {
            // Stores only the enum's ordinal, so the value's meaning depends on the declaration
            // order of RegistrationState. A null argument throws NullPointerException here.
            SettingsStore.getInstance().put(selectedEndpoint, registrationState.ordinal());
        }

        public static RegistrationState getSelectedEndpoint() {
            // Uses the stored int as an index into RegistrationState.values(), with UNKNOWN's
            // ordinal as the default. For example, a stored 2 comes back as values()[2]. That is
            // the same constant only while the enum keeps its order, and a stored int outside the
            // array throws ArrayIndexOutOfBoundsException.
            return RegistrationState.values()[SettingsStore.getInstance().get(selectedEndpoint, RegistrationState.UNKNOWN.ordinal())];
        }

        public static void setFacebookAutoFill(final boolean shouldAutoFill) {
            SettingsStore.getInstance().put(facebookAutoFill, shouldAutoFill);
        }

        public static boolean getFacebookAutoFill() {
            // This flag is separate from ABTestingSettings' facebook_autofill entry. The
            // namespaces differ, and the key text differs in case.
            return SettingsStore.getInstance().get(facebookAutoFill, false);
        }

        public static void setFacebookAutoFillGender(final String gender) {
            SettingsStore.getInstance().put(facebookAutoFillGender, gender);
        }

        public static String getFacebookAutoFillGender() {
            return SettingsStore.getInstance().get(facebookAutoFillGender, null);
        }

        public static void setFacebookAutoFillBirthDate(final long birthDate) {
            // Stores the birth date as a long, and it reads 0L when unset.
            SettingsStore.getInstance().put(facebookAutoFillBirthDate, birthDate);
        }

        public static long getFacebookAutoFillBirthDate() {
            return SettingsStore.getInstance().get(facebookAutoFillBirthDate, 0L);
        }

        public static void setFacebookAutoFillZipCode(final String zipCode) {
            SettingsStore.getInstance().put(facebookAutoFillZipCode, zipCode);
        }

        public static String getFacebookAutoFillZipCode() {
            return SettingsStore.getInstance().get(facebookAutoFillZipCode, null);
        }

        public static void setFacebookAutoFillEmail(final String email) {
            SettingsStore.getInstance().put(facebookAutoFillEmail, email);
        }

        public static String getFacebookAutoFillEmail() {
            return SettingsStore.getInstance().get(facebookAutoFillEmail, null);
        }

        public static void setFacebookAutoFillToken(final String authToken) {
            SettingsStore.getInstance().put(facebookAutoFillToken, authToken);
        }

        public static String getFacebookAutoFillToken() {
            return SettingsStore.getInstance().get(facebookAutoFillToken, null);
        }

        public static void setFacebookAutoFillId(final String facebookId) {
            SettingsStore.getInstance().put(facebookAutoFillId, facebookId);
        }

        public static String getFacebookAutoFillId() {
            return SettingsStore.getInstance().get(facebookAutoFillId, null);
        }

        public static void clearFacebookAutoFillData() {
            // Removes the six profile entries one after another, so later reads fall back to their
            // null or 0L defaults. The facebookAutoFill flag, the names, the username, the
            // endpoint and phoneAlreadyRegistered are left as they were.
            SettingsStore.getInstance().remove(facebookAutoFillBirthDate);
            SettingsStore.getInstance().remove(facebookAutoFillGender);
            SettingsStore.getInstance().remove(facebookAutoFillId);
            SettingsStore.getInstance().remove(facebookAutoFillToken);
            SettingsStore.getInstance().remove(facebookAutoFillZipCode);
            SettingsStore.getInstance().remove(facebookAutoFillEmail);
        }

        public static void setPhoneAlreadyRegistered(final boolean isRegistered) {
            // Writes the flag as given, and it reads false until first set.
            SettingsStore.getInstance().put(phoneAlreadyRegistered, isRegistered);
        }

        public static boolean getPhoneAlreadyRegistered() {
            return SettingsStore.getInstance().get(phoneAlreadyRegistered, false);
        }

        /**
         * The setting for RegistrationSettings.
         */
        static class RegistrationPreference extends NamespacedSetting {
            public RegistrationPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                return BASE_KEY + "Registration";
            }
        }
    }

    /**
     * Holds an auth state kept as a RegistrationState ordinal and a one-way flag, both under
     * "MangoSettings:Login".
     */
    public static class LoginSettings {
        private static final LoginPreference authState = new LoginPreference("authState", false);
        private static final LoginPreference legacyWelcomeCheck = new LoginPreference("legacyWelcomeCheck", true);

        public static void setAuthState(final RegistrationState registrationState) {
            SettingsStore.getInstance().put(authState, registrationState.ordinal());
        }

        public static RegistrationState getAuthState() {
            // Follows the same ordinal scheme as getSelectedEndpoint, but under its own key. A
            // value stored here and one stored by setSelectedEndpoint never affect each other.
            final int authVal = SettingsStore.getInstance().get(authState, RegistrationState.UNKNOWN.ordinal());
            return RegistrationState.values()[authVal];
        }

        public static boolean getLegacyWelcomeCheck() {
            // Reads false until setLegacyWelcomeCheck has run once.
            return SettingsStore.getInstance().get(legacyWelcomeCheck, false);
        }

        public static void setLegacyWelcomeCheck() {
            // Takes no argument and always writes true. No method in this class can set the flag
            // back to false.
            SettingsStore.getInstance().put(legacyWelcomeCheck, true);
        }

        /**
         * The Settings for LoginSettings
         */
        static class LoginPreference extends NamespacedSetting {
            public LoginPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                return BASE_KEY + "Login";
            }
        }
    }

    /**
     * Holds seven camera sizes and ids as ints, each read with default -1 when nothing has been
     * stored.
     */
    public static class CameraSettings {
        private static final CameraPreference lastCameraId = new CameraPreference("lastCameraId", false);
        private static final CameraPreference pictureWidth = new CameraPreference("pictureWidth", false);
        private static final CameraPreference pictureHeight = new CameraPreference("pictureHeight", false);
        private static final CameraPreference frameBestWidthFront = new CameraPreference("frameBestWidthFront", false);
        private static final CameraPreference frameBestHeightFront = new CameraPreference("frameBestHeightFront", false);
        private static final CameraPreference frameBestWidthBack = new CameraPreference("frameBestWidthBack", false);
        private static final CameraPreference frameBestHeightBack = new CameraPreference("frameBestHeightBack", false);

        public static void setLastCameraId(final int lastCameraId) {
            // The qualified name picks the static preference field over the parameter of the same
            // name. The other camera setters rely on the same qualification.
            SettingsStore.getInstance().put(CameraSettings.lastCameraId, lastCameraId);
        }

        public static int getLastCameraId() {
            // Returns -1 until a camera id has been stored, so callers can treat -1 as "no camera
            // remembered".
            return SettingsStore.getInstance().get(lastCameraId, -1);
        }

        public static void setPictureWidth(final int pictureWidth) {
            SettingsStore.getInstance().put(CameraSettings.pictureWidth, pictureWidth);
        }

        public static int getPictureWidth() {
            // Width and height are separate entries, so a caller can find one set and the other
            // still at -1.
            return SettingsStore.getInstance().get(pictureWidth, -1);
        }

        public static void setPictureHeight(final int pictureHeight) {
            SettingsStore.getInstance().put(CameraSettings.pictureHeight, pictureHeight);
        }

        public static int getPictureHeight() {
            return SettingsStore.getInstance().get(pictureHeight, -1);
        }

        public static void setFrameBestWidthFront(final int frameBestWidthFront) {
            // Front and back frame sizes are kept under separate keys, so writing the front size
            // leaves the back entries unchanged.
            SettingsStore.getInstance().put(CameraSettings.frameBestWidthFront, frameBestWidthFront);
        }

        public static int getFrameBestWidthFront() {
            return SettingsStore.getInstance().get(frameBestWidthFront, -1);
        }

        public static void setFrameBestHeightFront(final int frameBestHeightFront) {
            SettingsStore.getInstance().put(CameraSettings.frameBestHeightFront, frameBestHeightFront);
        }

        public static int getFrameBestHeightFront() {
            return SettingsStore.getInstance().get(frameBestHeightFront, -1);
        }

        public static void setFrameBestWidthBack(final int frameBestWidthBack) {
            SettingsStore.getInstance().put(CameraSettings.frameBestWidthBack, frameBestWidthBack);
        }

        public static int getFrameBestWidthBack() {
            return SettingsStore.getInstance().get(frameBestWidthBack, -1);
        }

        public static void setFrameBestHeightBack(final int frameBestHeightBack) {
            SettingsStore.getInstance().put(CameraSettings.frameBestHeightBack, frameBestHeightBack);
        }

        public static int getFrameBestHeightBack() {
            return SettingsStore.getInstance().get(frameBestHeightBack, -1);
        }

        /**
         * This is the Settings for CameraSettings.
         */
        static class CameraPreference extends NamespacedSetting {
            public CameraPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                // Builds the namespace "MangoSettings:.Camera", with a dot after the colon that no
                // other group has. Entries written by this group live under that exact text.
                return BASE_KEY + "." + "Camera";
            }
        }
    }

    /**
     * The ToolsSettings for accessing tools related settings in a categorized way.
     */
    public static class ToolsSettings {
        /**
         * Each key string already begins with "MangoSettings:Tools", the same text that
         * getNamespace below returns, and is followed by the setting's own name.
         */
        private static final ToolsPreference keyboardHeight = new ToolsPreference("MangoSettings:ToolskeyboardHeight", true);
        private static final ToolsPreference searchTerm = new ToolsPreference("MangoSettings:ToolssearchTerm", true);
        private static final ToolsPreference itunesSearchTerm = new ToolsPreference("MangoSettings:ToolsitunesSearchTerm", true);
        private static final ToolsPreference bingForceCrash = new ToolsPreference("MangoSettings:Toolsbing_force_crash", true);
        private static final ToolsPreference topSongsSyncSince = new ToolsPreference("MangoSettings:ToolstopSongsSyncSince", false);
        private static final ToolsPreference itunesForceCrash = new ToolsPreference("MangoSettings:Toolsitunes_force_crash", true);
        private static final ToolsPreference gifSearchForceCrash = new ToolsPreference("MangoSettings:Toolsgif_search_force_crash", true);
        private static final ToolsPreference forceUnsupportedMessage = new ToolsPreference("MangoSettings:Toolsforce_unsupported_message", true);
        private static final ToolsPreference forceShowKeyboardFirstLoad = new ToolsPreference("MangoSettings:Toolsforce_show_keyboard_first_load", false);

        // the default height comes from MangoApplication's resources, reached through reflection
        public static int getKeyboardHeight() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            // The default height is computed before get runs, so the reflection calls and resource
            // lookup happen on every call, even when a height is already stored. Any reflection
            // failure reaches the caller as one of the declared checked exceptions.
            SettingsStore settingsStore = SettingsStore.getInstance();
            // Passing null as the parameter types finds the no-argument getInstance method.
            // Invoking it with a null target calls it as a static method.
            Object mangoApplication = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", null).invoke(null, null);
            // Calls getResources on that instance and reads the dimension as a float in pixels.
            // The int cast truncates toward zero, so 258.75 becomes 258.
            return settingsStore.get(keyboardHeight, (int) ((Resources) Class.forName("com.galvidex.mango.app.MangoApplication").
                    getMethod("getResources", null).invoke(mangoApplication, null)).getDimension(R.dimen.default_keyboard_height));
        }

        public static void setKeyboardHeight(final int keyboardHeight) {
            SettingsStore.getInstance().put(ToolsSettings.keyboardHeight, keyboardHeight);
        }

        public static String getSearchTerm() {
            // Returns an empty string rather than null when no term is stored, so callers can use
            // the result without a null check.
            return SettingsStore.getInstance().get(searchTerm, "");
        }

        public static void setSearchTerm(final String searchTerm) {
            SettingsStore.getInstance().put(ToolsSettings.searchTerm, searchTerm);
        }

        public static String getItunesSearchTerm() {
            return SettingsStore.getInstance().get(itunesSearchTerm, "");
        }

        public static void setItunesSearchTerm(final String itunesSearchTerm) {
            SettingsStore.getInstance().put(ToolsSettings.itunesSearchTerm, itunesSearchTerm);
        }

        public static long getTopSongsSyncSince() {
            // Returns 0L until a sync time has been stored.
            return SettingsStore.getInstance().get(topSongsSyncSince, 0L);
        }

        public static void setTopSongsSyncSince(final long syncTimeMillis) {
            SettingsStore.getInstance().put(topSongsSyncSince, syncTimeMillis);
        }

        public static boolean getBingForceCrash() {
            // Each of the force flags here reads false until its setter stores a value.
            return SettingsStore.getInstance().get(bingForceCrash, false);
        }

        public static void setBingForceCrash(boolean value) {
            SettingsStore.getInstance().put(bingForceCrash, value);
        }

        public static boolean getItunesForceCrash() {
            // Like the Bing flag, this reads false until setItunesForceCrash stores true.
            return SettingsStore.getInstance().get(itunesForceCrash, false);
        }

        public static void setItunesForceCrash(boolean value) {
            SettingsStore.getInstance().put(itunesForceCrash, value);
        }

        public static boolean getGifSearchForceCrash() {
            return SettingsStore.getInstance().get(gifSearchForceCrash, false);
        }

        public static void setGifSearchForceCrash(boolean value) {
            SettingsStore.getInstance().put(gifSearchForceCrash, value);
        }

        public static boolean getForceUnsupportedMessage() {
            return SettingsStore.getInstance().get(forceUnsupportedMessage, false);
        }

        public static void setForceUnsupportedMessage(boolean value) {
            SettingsStore.getInstance().put(forceUnsupportedMessage, value);
        }

        public static void setForceShowKeyboardFirstLoad(final boolean isSet) {
            SettingsStore.getInstance().put(forceShowKeyboardFirstLoad, isSet);
        }

        public static boolean getForceShowKeyboardFirstLoad() {
            // Reads false until setForceShowKeyboardFirstLoad stores true.
            return SettingsStore.getInstance().get(forceShowKeyboardFirstLoad, false);
        }

        /**
         * This is the Settings for ToolsPreference.
         */
        static class ToolsPreference extends NamespacedSetting {
            public ToolsPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                // Returns "MangoSettings:Tools", the same text the key strings above begin with.
                return BASE_KEY + "Tools";
            }
        }
    }

    /**
     * Holds the text color, background color and recent-font list used by the canvas, each kept
     * separately for light and non-light mode where a boolean selects the entry.
     */
    public static class CanvasSettings {
        /**
         * As in ToolsSettings, the key strings begin with the same "MangoSettings:Canvas" text
         * that getNamespace returns.
         */
        private static final CanvasPreference lastSelectedTextColor = new CanvasPreference("MangoSettings:CanvaslastSelectedTextColor", true);
        private static final CanvasPreference lastSelectedTextColorLight = new CanvasPreference("MangoSettings:CanvaslastSelectedTextColorLight", true);
        private static final CanvasPreference lastSelectedBackgroundColor = new CanvasPreference("MangoSettings:CanvaslastSelectedBackgroundColor", true);
        private static final CanvasPreference backgroundDefaultColor = new CanvasPreference("MangoSettings:CanvasbackgroundDefaultColor", true);
        private static final CanvasPreference recentFontsLight = new CanvasPreference("MangoSettings:CanvasrecentFontsLight", true);
        private static final CanvasPreference recentFonts = new CanvasPreference("MangoSettings:CanvasrecentFonts", true);

        /**
         * Resolved once, when CanvasSettings is first loaded, through
         * PingerApplication.getCoreInstance(). That instance must therefore exist before any
         * canvas setting is touched, and the value stays fixed for the life of the process.
         */
        public static final int canvasDefaultColor = PingerApplication.getCoreInstance().getResources().getColor(R.color.canvas_default_color);
        /**
         * Read once at class load, and used as the only entry of the default recent-font list.
         */
        public static final int defaultFontId = FontManager2.DEFAULT_FONT.getId();
        /**
         * Also resolved once at class load. It serves as the text color that
         * getLastSelectedTextColor returns when nothing is stored.
         */
        public static final int whiteColor = PingerApplication.getCoreInstance().getResources().getColor(android.R.color.white);
        /**
         * Marks a text color that was never picked; fully transparent, so no real pick equals it.
         */
        public static final int noColor = android.graphics.Color.TRANSPARENT;

        public static void setLastSelectedBackgroundColor(final int backgroundColor) {
            SettingsStore.getInstance().put(lastSelectedBackgroundColor, backgroundColor);
        }

        public static void setBackgroundDefaultColor(final boolean backgroundDefaultColor) {
            SettingsStore.getInstance().put(CanvasSettings.backgroundDefaultColor, backgroundDefaultColor);
        }

        public static int getLastSelectedBackgroundColor() {
            // Falls back to canvasDefaultColor when no background color has been stored.
            return SettingsStore.getInstance().get(lastSelectedBackgroundColor, canvasDefaultColor);
        }

        public static boolean getBackgroundDefaultColor() {
            // Reads true until setBackgroundDefaultColor stores false, unlike most flags in this
            // file, which default to false.
            return SettingsStore.getInstance().get(backgroundDefaultColor, true);
        }

        public static boolean hasLastSelectedTextColor(final boolean light) {
            // Uses contains because getLastSelectedTextColor cannot tell a stored white from the
            // whiteColor default. The light flag chooses which of the two entries is checked.
            return SettingsStore.getInstance().contains(light ? lastSelectedTextColorLight : lastSelectedTextColor);
        }

        public static void setLastSelectedTextColor(final int textColor, final boolean light) {
            // Each mode keeps its own color, so writing with light true leaves the other entry
            // unchanged.
            SettingsStore.getInstance().put(light ? lastSelectedTextColorLight : lastSelectedTextColor, textColor);
        }

        public static int getLastSelectedTextColor(final boolean light) {
            return SettingsStore.getInstance().get(light ? lastSelectedTextColorLight : lastSelectedTextColor, whiteColor);
        }

        public static void setRecentFonts(final int fontIds[], boolean light) {
            // Stores the ids as the text Arrays.toString produces. For example, {3, 7} is saved as
            // "[3, 7]", an empty array as "[]", and a null array as "null".
            SettingsStore.getInstance().put(light ? recentFontsLight : recentFonts, Arrays.toString(fontIds));
        }

        public static int[] getRecentFonts(boolean light) {
            // The default is the text for a one-element array holding defaultFontId. Both brackets
            // are stripped and the rest is split on commas, so "[3, 7]" becomes the pieces "3" and
            // " 7".
            String[] fontRaw = SettingsStore.getInstance().get(light ? recentFontsLight : recentFonts, Arrays.toString(new int[]{defaultFontId})).replaceAll("\\[", "").replaceAll("\\]", "").split(",");
            int fontResults[] = new int[fontRaw.length];
            int tempFont;
            // The result array has one slot per piece. A piece that fails to parse is logged at
            // SEVERE and skipped, leaving 0 in its slot, so "[3, x, 7]" gives {3, 0, 7}. Text
            // saved from an empty array, "[]", splits into one empty piece and gives {0}.
            for(int i = 0; i < fontRaw.length; i++) {
                try {
                    tempFont = Integer.parseInt(fontRaw[i].trim());
                } catch (NumberFormatException e) {
                    AppLogger.getLogger().log(Level.SEVERE, e);
                    continue;
                }
                fontResults[i] = tempFont;
            }
            return fontResults;
        }

        /**
         * @param light
         * @return the first of the recent font ids
         */
        public static int getFirstRecentFont(boolean light) {
            // Text written by setRecentFonts always splits into at least one piece, so index 0
            // exists. After an empty list was saved, this returns 0.
            return getRecentFonts(light)[0];
        }

        /**
         * The setting for CanvasSettings.
         */
        static class CanvasPreference extends NamespacedSetting {
            public CanvasPreference(final String key, final boolean isCleanedUp) {
                super(key, isCleanedUp);
            }

            @Override
            protected String getNamespace() {
                // Returns "MangoSettings:Canvas", matching the prefix already written into each
                // canvas key string.
                return BASE_KEY + "Canvas";
            }
        }
    }
}
