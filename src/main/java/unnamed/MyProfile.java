/*
 * Holds the user's profile as plain fields, which fromJson merges from a server object and
 * writeToJson copies into a caller's object. The linked network accounts travel as a JSON array of
 * strings, each one serialized on its own by NetworkUserInfo, not as nested objects. Since
 * fromJson keeps the current value for each absent key, reading into an existing instance updates
 * it rather than replacing it. The emailChangeRequested flag never enters or leaves JSON.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own profile as the server's "/my" holds it (names, country, emails, privacy and ad
 * options, Facebook link and the linked social network accounts). ProfileManager keeps one in
 * its preferences; MyProfileRequest fills one from JSON and UpdateMyProfileRequest posts a copy.
 */
public class MyProfile {
    private String firstName;
    private String lastName;
    private String countryCode;
    /**
     * Boxed so that null can mean the server never sent it; fromJson only assigns it when the key
     * is present.
     */
    private Integer gender;
    /** The sex as Facebook gives it ("male", "female"), sent with the profile. */
    private String sex;
    private Long birthDate;
    private String zipCode;
    private boolean hideAds;
    private Integer age;
    private String language;
    /**
     * Stays -1 until it is read or set. Being a primitive, it is always written, so -1 is sent
     * when nothing replaced it.
     */
    private int reverseViralityPrivacy = -1;
    private String profilePicUrl;
    /**
     * These ints default to 0 and are always written, so a profile that never read them sends 0
     * for each.
     */
    private int privacyStatus;
    private String email;
    private String forgotPasswordEmail;
    private String pendingEmail;
    private String verifiedEmail;
    private String deviceEmail;
    private int notifyTextfree;
    private int showAds;
    private int tfNotificationPrivacy;
    private String tfSignature;
    private String voicemail;
    private String facebookId;
    private String facebookToken;
    private List<NetworkUserInfo> networkDataObjects = new ArrayList<NetworkUserInfo>();
    /** Local only: set while a change of email waits for the server's answer. */
    private boolean emailChangeRequested;

    /**
     * Reads the fields present in json; absent keys leave the current values.
     */
    public void fromJson(JSONObject json) throws JSONException {
        // The current value is the fallback, so a missing key leaves the field unchanged. Reading
        // {"last_name":"Lee"} into a profile with first name "Ann" keeps "Ann".
        firstName = json.optString("first_name", firstName);
        lastName = json.optString("last_name", lastName);
        countryCode = json.optString("country_code", countryCode);
        if (json.has("gender")) {
            // getInt accepts a number or a numeric string and throws JSONException otherwise.
            // Fields assigned before this point keep their new values when it throws.
            gender = json.getInt("gender");
        }
        sex = json.optString("sex", sex);
        if (json.has("birth_date")) {
            // Same presence check as gender: an absent key leaves birthDate as it was, null
            // included.
            birthDate = json.getLong("birth_date");
        }
        zipCode = json.optString("zip_code", zipCode);
        hideAds = json.optBoolean("hide_ads", hideAds);
        if (json.has("age")) {
            // Same rule as gender: a present but non-numeric age throws, after the earlier fields
            // have changed.
            age = json.getInt("age");
        }
        language = json.optString("language", language);
        reverseViralityPrivacy = json.optInt("reverse_virality_privacy", reverseViralityPrivacy);
        profilePicUrl = json.optString("profile_pic_url", profilePicUrl);
        privacyStatus = json.optInt("privacy_status", privacyStatus);
        email = json.optString("email", email);
        forgotPasswordEmail = json.optString("forgot_password_email", forgotPasswordEmail);
        pendingEmail = json.optString("pending_email", pendingEmail);
        verifiedEmail = json.optString("verified_email", verifiedEmail);
        deviceEmail = json.optString("device_email", deviceEmail);
        notifyTextfree = json.optInt("notify_textfree", notifyTextfree);
        showAds = json.optInt("show_ads", showAds);
        tfNotificationPrivacy = json.optInt("tf_notification_privacy", tfNotificationPrivacy);
        tfSignature = json.optString("tf_signature", tfSignature);
        voicemail = json.optString("voicemail", voicemail);
        facebookId = json.optString("facebook_id", facebookId);
        facebookToken = json.optString("facebook_token", facebookToken);
        JSONArray networks = json.optJSONArray("network_data_objects");
        // A missing or non-array value keeps the old list. A present array replaces the whole
        // list, including an empty array, which clears it.
        if (networks != null) {
            networkDataObjects = fromJsonArray(networks);
        }
    }

    /**
     * Writes the set fields under the keys fromJson reads (org.json leaves out null values).
     */
    public void writeToJson(JSONObject json) throws JSONException {
        // forgot_password_email, verified_email and device_email are read by fromJson but not
        // written here, so a copy round-tripped through writeToJson and fromJson loses them.
        json.put("first_name", firstName);
        json.put("last_name", lastName);
        json.put("country_code", countryCode);
        json.put("gender", gender);
        json.put("sex", sex);
        json.put("birth_date", birthDate);
        json.put("zip_code", zipCode);
        // Written as a JSON boolean, while show_ads below is written as an int.
        json.put("hide_ads", hideAds);
        json.put("age", age);
        json.put("language", language);
        json.put("reverse_virality_privacy", reverseViralityPrivacy);
        json.put("profile_pic_url", profilePicUrl);
        json.put("privacy_status", privacyStatus);
        json.put("email", email);
        json.put("pending_email", pendingEmail);
        json.put("notify_textfree", notifyTextfree);
        json.put("show_ads", showAds);
        json.put("tf_notification_privacy", tfNotificationPrivacy);
        json.put("tf_signature", tfSignature);
        json.put("voicemail", voicemail);
        json.put("facebook_id", facebookId);
        json.put("facebook_token", facebookToken);
        // Each entry is a string produced by toJsonString, which fromJsonArray turns back into an
        // object.
        json.put("network_data_objects", getNetworkDataObjects());
    }

    /**
     * Reads every entry as a string with optString, so non-string entries are turned into text
     * first. Entries that fromJsonArray cannot parse come back null and are dropped, so three
     * entries with one bad one give a list of two.
     */
    public static List<NetworkUserInfo> fromJsonArray(JSONArray array) {
        List<NetworkUserInfo> result = new ArrayList<NetworkUserInfo>();
        for (int i = 0; i < array.length(); i++) {
            NetworkUserInfo info = NetworkUserInfo.fromJsonString(array.optString(i));
            if (info != null) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * The linked network accounts as a JSON array of the strings fromJsonArray reads.
     */
    public JSONArray getNetworkDataObjects() throws JSONException {
        // Keeps the list's order, so entry i of the array is element i of networkDataObjects.
        JSONArray array = new JSONArray();
        for (NetworkUserInfo info : networkDataObjects) {
            array.put(info.toJsonString());
        }
        return array;
    }

    public void setNetworkDataObjects(List<NetworkUserInfo> networkDataObjects) {
        // Stores the caller's list itself, so later changes to that list show here. A null list
        // makes getNetworkDataObjects, and so writeToJson, throw NullPointerException.
        this.networkDataObjects = networkDataObjects;
    }

    /**
     * First and last name joined by a space, leaving out the missing one; "" with neither.
     */
    public String getFullName() {
        // A null or empty first name falls back to the last name as is, mapping only null to "".
        // For example (null, "Lee") gives "Lee" and (null, null) gives "".
        if (TextUtils.isEmpty(firstName)) {
            return lastName == null ? "" : lastName;
        }
        // With both names present they are joined, so ("Ann", "Lee") gives "Ann Lee", while
        // ("Ann", "") gives "Ann".
        return TextUtils.isEmpty(lastName) ? firstName : firstName + " " + lastName;
    }

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public Integer getGender() { return gender; }
    public void setGender(Integer gender) { this.gender = gender; }
    /**
     * No getter exists for sex. It is only set here or by fromJson, and it leaves through
     * writeToJson.
     */
    public void setSex(String sex) { this.sex = sex; }
    public Long getBirthDate() { return birthDate; }
    public void setBirthDate(Long birthDate) { this.birthDate = birthDate; }
    public String getZipCode() { return zipCode; }
    public void setZipCode(String zipCode) { this.zipCode = zipCode; }
    public boolean isHideAds() { return hideAds; }
    public void setHideAds(boolean hideAds) { this.hideAds = hideAds; }
    public Integer getAge() { return age; }
    public void setAge(Integer age) { this.age = age; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    /**
     * -1 comes back here until fromJson or the setter changes it.
     */
    public int getReverseViralityPrivacy() { return reverseViralityPrivacy; }
    public void setReverseViralityPrivacy(int value) { this.reverseViralityPrivacy = value; }
    public String getProfilePicUrl() { return profilePicUrl; }
    public void setProfilePicUrl(String profilePicUrl) { this.profilePicUrl = profilePicUrl; }
    public int getPrivacyStatus() { return privacyStatus; }
    public void setPrivacyStatus(int privacyStatus) { this.privacyStatus = privacyStatus; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getForgotPasswordEmail() { return forgotPasswordEmail; }
    public void setForgotPasswordEmail(String value) { this.forgotPasswordEmail = value; }
    public String getPendingEmail() { return pendingEmail; }
    public void setPendingEmail(String pendingEmail) { this.pendingEmail = pendingEmail; }
    public String getVerifiedEmail() { return verifiedEmail; }
    public void setVerifiedEmail(String verifiedEmail) { this.verifiedEmail = verifiedEmail; }
    public String getDeviceEmail() { return deviceEmail; }
    public void setDeviceEmail(String deviceEmail) { this.deviceEmail = deviceEmail; }
    public int getNotifyTextfree() { return notifyTextfree; }
    public void setNotifyTextfree(int notifyTextfree) { this.notifyTextfree = notifyTextfree; }
    public int getShowAds() { return showAds; }
    public void setShowAds(int showAds) { this.showAds = showAds; }
    public int getTfNotificationPrivacy() { return tfNotificationPrivacy; }
    public void setTfNotificationPrivacy(int value) { this.tfNotificationPrivacy = value; }
    public String getTfSignature() { return tfSignature; }
    public void setTfSignature(String tfSignature) { this.tfSignature = tfSignature; }
    public String getVoicemail() { return voicemail; }
    public void setVoicemail(String voicemail) { this.voicemail = voicemail; }
    public String getFacebookId() { return facebookId; }
    public void setFacebookId(String facebookId) { this.facebookId = facebookId; }
    public String getFacebookToken() { return facebookToken; }
    public void setFacebookToken(String facebookToken) { this.facebookToken = facebookToken; }
    /**
     * Not part of either JSON method, so ProfileManager or whoever holds the profile must track it
     * apart from the server copy.
     */
    public boolean isEmailChangeRequested() { return emailChangeRequested; }
    public void setEmailChangeRequested(boolean value) { this.emailChangeRequested = value; }
}
