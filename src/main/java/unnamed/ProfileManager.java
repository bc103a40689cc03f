/*
 * Keeps the user's profile, account credentials and pre-login record in one private
 * SharedPreferences file, and caches each one in memory after reading it back lazily.
 * saveProfileToPrefs writes profile fields one key at a time and loadProfileFromPrefs rebuilds
 * them, so the two key lists must stay matched. Account and pre-login data are stored as JSON
 * strings instead. The account setters fetch the cached AccountInfo, change it and write it back
 * through saveAccountInfo under accountLock, while profile and pre-login access locks on the
 * manager itself. startUpload sends a profile picture, and onRequestCompleted finishes the upload,
 * reached through the constructor's EventBus registration for code 1070.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.core.app.CoreApplication;

import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager implements RequestCallback {

	/**
	 * Created lazily by getInstance; the class-level lock there means concurrent first calls build
	 * only one manager.
	 */
	private static ProfileManager instance = null;

	/**
	 * The single preferences file holds the profile keys, the account JSON and the pre-login JSON,
	 * so clearProfile wipes all three together.
	 */
	private SharedPreferences prefs;
	/**
	 * Stays null until loadProfile or setProfile runs, and getProfile relies on one of them having
	 * been called first.
	 */
	private MyProfile profile;
	/**
	 * Guarded by accountLock. A null value means the entry is not read yet, so the next
	 * getAccountInfo reparses it from preferences.
	 */
	private AccountInfo accountInfo;
	private PreviousAccount preLoginInfo;

	/**
	 * accountLock guards only accountInfo and uploadLock guards only uploadTask. Both are separate
	 * from the monitor that the synchronized methods use.
	 */
	private Object accountLock = new Object();
	private Object uploadLock = new Object();
	private ProfileImageUploadRequest uploadTask;

	private ProfileManager() {
		prefs = CoreApplication.getCoreInstance().getApplicationContext().getSharedPreferences("com.galvidex.core.profile", Context.MODE_PRIVATE);

		// Subscribing to code 1070 routes finished profile image uploads to onRequestCompleted.
		EventBus.getInstance().register(1070, this);
	}

	public synchronized static ProfileManager getInstance() {
		if (instance == null) {
			instance = new ProfileManager();
		}

		return instance;
	}

	public synchronized boolean hasProfile() {
		return profile != null;
	}

	public synchronized MyProfile getProfile() {
		Assertions.check(DebugFlags.enabled && profile != null, "Profile is null; call init first!");
		return profile;
	}

	/**
	 * The new profile is written to preferences with apply. Then a non-empty picture URL queues a
	 * download.
	 */
	public synchronized void setProfile(MyProfile newProfile) {
		Assertions.check(DebugFlags.enabled && newProfile != profile, "cannot save the same object!");
		profile = newProfile;
		saveProfileToPrefs();

		String pic = profile.getProfilePicUrl();
		postProfileEvent(pic);
	}

	/**
	 * Queues a download of the picture at this URL as a PhotoMedia. A null or empty URL queues
	 * nothing.
	 */
	private void postProfileEvent(String pic) {
		if (!TextUtils.isEmpty(pic)) {
			final PhotoMedia profilePicMedia = new PhotoMedia(pic, null);
			final MediaObjectDownloadManager mediaObjectDownloadManager = MediaObjectDownloadManager.getInstance();
			mediaObjectDownloadManager.enqueueDownload(profilePicMedia);
		}
	}

	/**
	 * loadProfileFromPrefs always returns a new object. After this call hasProfile is true even if
	 * nothing was ever saved, and every field holds its default.
	 */
	public void loadProfile() {
		// load the profile from the preferences
		profile = loadProfileFromPrefs();
		AppLogger.getInstance().log(Level.INFO, "ProfileManager: Initialized!");
	}

	/**
	 * commit writes synchronously, so the wipe is stored before the caches are dropped. The
	 * account and pre-login JSON live in the same file, so they are erased too, and the next
	 * getAccountInfo starts from a fresh AccountInfo.
	 */
	public synchronized void clearProfile() {
		AppLogger.getInstance().log(Level.INFO, "ProfileManager: clearing profile!");
		Assertions.check(DebugFlags.enabled && prefs != null, "Preferences were null when calling clear, wierd!");
		// clear all the saved preferences, start fresh
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();

		profile = null;
		preLoginInfo = null;
		accountInfo = null;
	}

	/**
	 * Parses the stored JSON only when the cache is empty and returns null if nothing is stored. A
	 * parse error is logged and leaves the cache null, so the next call tries again.
	 */
	public synchronized PreviousAccount getPreLoginInfo() {
		if (preLoginInfo == null) {
			String json = prefs.getString("key_pre_login_info", null);

			if (!TextUtils.isEmpty(json)) {
				try {
					preLoginInfo = PreviousAccount.fromJson(new JSONObject(json));
				} catch (JSONException e) {
					AppLogger.getInstance().log(Level.SEVERE, e);
				}
			}
		}

		return preLoginInfo;
	}

	/**
	 * The argument must be non-null because its toJson result is stored. The cache changes at
	 * once, while apply writes to storage asynchronously.
	 */
	public synchronized void setPreLoginInfo(PreviousAccount preLoginInfo) {
		this.preLoginInfo = preLoginInfo;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("key_pre_login_info", preLoginInfo.toJson().toString());
		editor.apply();
	}

	/**
	 * In SharedPreferences, storing a null string removes the key. The next getAccountInfo then
	 * finds nothing and builds an empty AccountInfo.
	 */
	public void clearAccountInfo() {
		AppLogger.getInstance().log(Level.INFO, "ProfileManager: clearing account information");
		accountInfo = null;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("key_account_info", null);
		editor.apply();
	}

	/**
	 * Every public account getter and setter goes through here. A missing or empty entry yields a
	 * new AccountInfo that is not saved until a setter calls saveAccountInfo. Bad JSON is logged
	 * and null is returned, and the next call parses again.
	 */
	private AccountInfo getAccountInfo() {
		synchronized (accountLock) {
			if (accountInfo == null) {
				String accountInfoStr = prefs.getString("key_account_info", null);

				if (!TextUtils.isEmpty(accountInfoStr)) {
					try {
						accountInfo = AccountInfo.fromJson(new JSONObject(accountInfoStr));
					} catch (JSONException e) {
						AppLogger.getInstance().log(Level.SEVERE, e);
					}
				} else {
					accountInfo = new AccountInfo();
				}
			}

			return accountInfo;
		}
	}


	/**
	 * The setters pass back the same cached object they just changed, so the cache and the stored
	 * JSON stay in step.
	 */
	private void saveAccountInfo(AccountInfo inf) {
		synchronized (accountLock) {
			accountInfo = inf;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("key_account_info", inf.toJson().toString());
			editor.apply();
		}
	}

	// credentials
	public void setCredentials(String pin, String userId, boolean realAccount) {
		// Callers pass the pin first, then the user id, then whether the account is a real
		// (addressable) one. New credentials replace the account and are not yet validated; the
		// password flag carries over.
		UserAccount user = new UserAccount(userId, pin, realAccount, 0, false);
		// This must run before setUser below, because it reads the password flag of the user being
		// replaced.
		user.setHasPassword(getAccountInfo().getUser().isPasswordSet());
		getAccountInfo().setUser(user);
		saveAccountInfo(getAccountInfo());
	}

	public void setValidationSource(LoginMode source) {
		Assertions.check(DebugFlags.enabled && source != null && source != LoginMode.UNKNOWN, "invalid source for validation: " + source);
		// Marks the current credentials validated and records the login mode, then writes both in
		// one save.
		getAccountInfo().markValidated();
		getAccountInfo().setAuthSource(source);
		saveAccountInfo(getAccountInfo());
	}

	public void invalidateCredentials() {
		AppLogger.getInstance().log(Level.INFO, "ProfileManager: Invalidating credentials");
		// Removing the validation mark makes hasValidCredentials false and shouldRefresh true
		// until setValidationSource runs again.
		getAccountInfo().clearValidation();
		saveAccountInfo(getAccountInfo());
	}

	public String getPin() {
		return getAccountInfo().getPin();
	}

	public String getUserId() {
		return getAccountInfo().getUserId();
	}

	public boolean isRealAccount() {
		return getAccountInfo().isRealAccount();
	}

	public boolean hasPassword() {
		return getAccountInfo().getUser().isPasswordSet();
	}

	public long getAccountUserId() {
		return getAccountInfo().getUser().getId();
	}

	public LoginMode getAuthSource() {
		return getAccountInfo().getAuthSource();
	}

	public void setPingerNumber(String pg) {
		getAccountInfo().setPingerNumber(pg);
		saveAccountInfo(getAccountInfo());
	}

	public String getEmail() {
		return getAccountInfo().getEmail();
	}

	public void setFacebookProfile(NetworkUserInfo fbProfile) {
		getAccountInfo().setFacebookProfile(fbProfile);
		saveAccountInfo(getAccountInfo());
	}

	public String getUsername() {
		return getAccountInfo().getUsername();
	}

	public void setEmail(String email) {
		getAccountInfo().setEmail(email);
		saveAccountInfo(getAccountInfo());
	}

	public String getRegisteredNumber() {
		return getAccountInfo().getRegisteredNumber();
	}

	public void setRegisteredNumber(String registeredNumber) {
		getAccountInfo().setRegisteredNumber(registeredNumber);
		saveAccountInfo(getAccountInfo());
	}

	public void setValidationState(AccountInfo.ValidationState valState) {
		getAccountInfo().setValidationState(valState);
		saveAccountInfo(getAccountInfo());
	}

	public AccountInfo.ValidationState getValidationState() {
		return getAccountInfo().getValidationState();
	}

	// image upload
	public void startUpload(String pendingLocalPath) {
		// Cancelling any active task first keeps at most one upload running. The local path is
		// recorded in AppSettings before the request runs, and it stays there until a successful
		// completion clears it.
		synchronized (uploadLock) {
			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(pendingLocalPath), "localPath to upload is empty!");
			if (uploadTask != null && uploadTask.isActive()) {
				uploadTask.cancel();
			}

			AppSettings.Profile.setPendingLocalPath(pendingLocalPath);
			uploadTask = new ProfileImageUploadRequest(pendingLocalPath);
			uploadTask.execute();
		}
	}


	@Override
	public void onRequestCompleted(AbstractRequest response, Message msg) {
		switch (msg.what) {
		case 1070: {
			String localProfilePicPath = ((ProfileImageUploadRequest) response).getImagePath();

			if (!MessageUtils.hasError(msg)) {
				// save profile pic url and local version
				ProfileImageUploadRequest.ProfileImageResult result = (ProfileImageUploadRequest.ProfileImageResult) msg.obj;
				AppSettings.Profile.setPendingLocalPath(null);
				AppSettings.Profile.setProfilePicture(localProfilePicPath);

				// use the new profile image
				getProfile().setProfilePicUrl(result.getPictureUrl());
				saveProfileToPrefs();
				EventBus.getInstance().post(4008);
			}

			synchronized (uploadLock) {
				uploadTask = null;
			}

			break;
		}
		default:
			break;
		}	
	}

	public String getPingerNumber() {
		return getAccountInfo().getPingerNumber();
	}

	public void setUsername(String username) {
		getAccountInfo().setUsername(username);
		saveAccountInfo(getAccountInfo());
	}

	/**
	 * True while the stored credentials are marked validated; invalidateCredentials clears it.
	 */
	public boolean hasValidCredentials() {
		return getAccountInfo().getUser().isValidated();
	}

	/** A refresh of the account is due once its credentials are no longer validated. */
	public boolean shouldRefresh() {
		return !hasValidCredentials();
	}

	/** When the credentials were last validated (0 when never or invalidated). */
	public long getAccountTimestamp() {
		return getAccountInfo().getUser().getValidationTimestamp();
	}

	/**
	 * Builds a fresh profile from preferences but does not replace the cached one, so getProfile
	 * still returns the old object.
	 */
	public synchronized MyProfile reloadProfile(){
		// re-populate from within the preferences
		return loadProfileFromPrefs();
	}

	/**
	 * Needs a non-null profile. If the network data cannot be turned into JSON, the error is
	 * logged and the other fields are still applied, so the previously stored network data stays
	 * in place.
	 */
	public void saveProfileToPrefs() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("first_name", profile.getFirstName());
		editor.putString("last_name", profile.getLastName());
		editor.putString("country_code", profile.getCountryCode());
		IoUtils.ContactListUtils.putInt(editor, "gender", profile.getGender());
		IoUtils.ContactListUtils.putLong(editor, "birth_date", profile.getBirthDate());
		editor.putString("zip_code", profile.getZipCode());
		editor.putBoolean("hide_ads", profile.isHideAds());
		IoUtils.ContactListUtils.putInt(editor, "age", profile.getAge());
		editor.putString("language", profile.getLanguage());
		editor.putInt("reverse_virality_privacy", profile.getReverseViralityPrivacy());
		editor.putString("profile_pic_url", profile.getProfilePicUrl());
		editor.putInt("privacy_status", profile.getPrivacyStatus());
		editor.putString("forgot_password_email", profile.getForgotPasswordEmail());
		editor.putString("pending_email", profile.getPendingEmail());
		editor.putString("verified_email", profile.getVerifiedEmail());
		editor.putString("device_email", profile.getDeviceEmail());
		editor.putInt("notify_textfree", profile.getNotifyTextfree());
		editor.putInt("show_ads", profile.getShowAds());
		editor.putInt("tf_notification_privacy", profile.getTfNotificationPrivacy());
		editor.putString("tf_signature", profile.getTfSignature());
		editor.putString("voicemail", profile.getVoicemail());
		editor.putString("facebook_id", profile.getFacebookId());
		editor.putString("facebook_token", profile.getFacebookToken());

		try {
			editor.putString("key_network_data_objects", profile.getNetworkDataObjects().toString());
		} catch (JSONException e) {
			AppLogger.getInstance().log(Level.SEVERE, e);
		}

		editor.apply();
	}

	/**
	 * The local variable hides the field, so this never changes the cached profile. Missing keys
	 * fall back to defaults: null strings, false for hide_ads, 0 for most ints and -1 for
	 * reverse_virality_privacy.
	 */
	private MyProfile loadProfileFromPrefs() {
		MyProfile profile = new MyProfile();

		// populate the profile fields from the preferences
		profile.setFirstName(prefs.getString("first_name", null));
		profile.setLastName(prefs.getString("last_name", null));
		profile.setCountryCode(prefs.getString("country_code", null));
		profile.setGender(IoUtils.ContactListUtils.getInt(prefs, "gender"));
		profile.setBirthDate(IoUtils.ContactListUtils.getLong(prefs, "birth_date"));
		profile.setZipCode(prefs.getString("zip_code", null));
		profile.setHideAds(prefs.getBoolean("hide_ads", false));
		profile.setAge(IoUtils.ContactListUtils.getInt(prefs, "age"));
		profile.setLanguage(prefs.getString("language", null));
		profile.setReverseViralityPrivacy(prefs.getInt("reverse_virality_privacy", -1));
		profile.setProfilePicUrl(prefs.getString("profile_pic_url", null));
		profile.setPrivacyStatus(prefs.getInt("privacy_status", 0));
		profile.setForgotPasswordEmail(prefs.getString("forgot_password_email", null));
		profile.setPendingEmail(prefs.getString("pending_email", null));
		profile.setVerifiedEmail(prefs.getString("verified_email", null));
		profile.setDeviceEmail(prefs.getString("device_email", null));
		profile.setNotifyTextfree(prefs.getInt("notify_textfree", 0));
		profile.setShowAds(prefs.getInt("show_ads", 0));
		profile.setTfNotificationPrivacy(prefs.getInt("tf_notification_privacy", 0));
		profile.setTfSignature(prefs.getString("tf_signature", null));
		profile.setVoicemail(prefs.getString("voicemail", null));
		profile.setFacebookId(prefs.getString("facebook_id", null));
		profile.setFacebookToken(prefs.getString("facebook_token", null));

		// Network data is stored as a JSON array string. When it is absent or malformed, the
		// profile keeps the network data MyProfile starts with.
		String networkDataJson = prefs.getString("key_network_data_objects", null);

		if (!TextUtils.isEmpty(networkDataJson)) {
			try {
				profile.setNetworkDataObjects(MyProfile.fromJsonArray(new JSONArray(networkDataJson)));
			} catch (JSONException e) {
				AppLogger.getInstance().log(Level.SEVERE, e);
			}
		}

		return profile;
	}
}
