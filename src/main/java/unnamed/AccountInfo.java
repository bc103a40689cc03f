/*
 * Holds one account's identity: a wrapped UserAccount with id, pin, real-account flag, password
 * flag, validation flag and validation time, plus phone numbers, username, validation state, login
 * mode, an optional social profile and an email. Several getters and the validation methods
 * delegate to the wrapped UserAccount, so replacing it through setUser changes what they read and
 * write. toJson and fromJson use the same keys, so an instance can be stored as a JSONObject and
 * rebuilt. The nested ValidationState enum maps short string codes to states and back for that
 * round trip.
 */
package unnamed;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {
	private UserAccount user;
	private String pingerNumber;
	private String registeredNumber;
	private String username;
	private ValidationState validationState;
	private LoginMode authSource;
	private NetworkUserInfo facebookProfile;
	private String email;

	public AccountInfo(String username, UserAccount user, String pingNumber, String registeredNumber,
			ValidationState validationState, LoginMode authSource) {
		super();
		this.user = user;
		this.pingerNumber = pingNumber;
		this.registeredNumber = registeredNumber;
		this.username = username;
		this.validationState = validationState;
		this.authSource = authSource;
	}
	
	public AccountInfo(String username, UserAccount user, String pingerNumber, String registeredNumber,
			ValidationState validationState, LoginMode authSource, NetworkUserInfo facebookProfile) {
		this(username, user, pingerNumber, registeredNumber, validationState, authSource);
		this.facebookProfile = facebookProfile;
	}

	public AccountInfo() {
		// Even the empty instance gets a UserAccount, so the delegating getters, the validation
		// methods and toJson can dereference user without a null check; all other fields stay
		// null.
		user = new UserAccount(null, null, false, 0, false);
	}

	/**
	 * @return the pin
	 */
	public String getPin() {
		return user.getPin();
	}

	public boolean isRealAccount() {
		return user.isRealAccount();
	}

	/**
	 * @return the number
	 */
	public String getPingerNumber() {
		return pingerNumber;
	}

	public void setPingerNumber(String pingerNumber) {
		this.pingerNumber = pingerNumber;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return user.getUserId();
	}

	/**
	 * @return the registeredNumber
	 */
	public String getRegisteredNumber() {
		return registeredNumber;
	}

	public void setRegisteredNumber(String registeredNumber) {
		this.registeredNumber = registeredNumber;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void markValidated() {
		user.setValidated(true);
		// Validation is stamped with the current wall-clock milliseconds, while clearValidation
		// resets the stamp to 0 rather than keeping the previous time.
		user.setValidationTimestamp(System.currentTimeMillis());
	}

	public void clearValidation() {
		user.setValidated(false);
		user.setValidationTimestamp(0); //long ago
	}

	public UserAccount getUser() {
		return user;
	}

	public void setUser(UserAccount user) {
		this.user = user;
	}

	public void setValidationState(ValidationState validationState) {
		this.validationState = validationState;
	}

	public ValidationState getValidationState() {
		return validationState;
	}

	public void setAuthSource(LoginMode authSource) {
		this.authSource = authSource;
	}

	public LoginMode getAuthSource() {
		return authSource;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFacebookProfile(NetworkUserInfo facebookProfile) {
		this.facebookProfile = facebookProfile;
	}

	/**
	 * Nullable enums and the profile are written as their code or string form, or as null; with
	 * org.json a null value leaves that key absent. If any put throws, this returns null instead
	 * of a partial object, so callers must handle null.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {

			json.put("user_id", user.getUserId());
			json.put("pin", user.getPin());
			json.put("is_real_account", user.isRealAccount());

			json.put("were_validated", user.isValidated());
			json.put("has_password", user.isPasswordSet());
			json.put("email", email);
			json.put("validation_timestamp", user.getValidationTimestamp());
			json.put("registeredNumber", registeredNumber);
			json.put("pingerNumber", pingerNumber);
			json.put("username", username);

			// The state is stored as its short code, for example VALIDATED becomes "V", which
			// getStateByCode turns back into the constant on load.
			json.put("validation_state", validationState != null ? validationState.getStateCode()
					: null);
			json.put("auth_source", authSource != null ? authSource.getCode() : null);
			json.put("facebook_profile_data",
					facebookProfile != null ? facebookProfile.toJsonString() : null);

		} catch (JSONException e) {
			AppLogger.getLogger().log(Level.SEVERE, e);
			return null;
		}

		return json;
	}

	/**
	 * create an accountinfo object based on a JSONObject
	 * 
	 * @param json
	 * @return
	 */
	public static AccountInfo fromJson(JSONObject json) {
		// has_password and email are filled in after construction because no constructor takes
		// them. email falls back to null when missing, unlike the strings read in fromJsonFields,
		// which fall back to an empty string.
		AccountInfo info = fromJsonFields(json);
		info.user.setHasPassword(json.optBoolean("has_password"));
		info.email = json.optString("email", null);
		return info;
	}

	private static AccountInfo fromJsonFields(JSONObject json) {
		// Missing keys give defaults: strings become "", booleans false and numbers 0. A missing
		// validation_state therefore reads as "" and maps to OTHER, and a missing auth_source is
		// passed to LoginMode.getFromCode as 0.
		return new AccountInfo(json.optString("username"),
				new UserAccount(
					json.optString("user_id"),
					json.optString("pin"),
					json.optBoolean("is_real_account", false),
					json.optLong("validation_timestamp"),
					json.optBoolean("were_validated")), //
				json.optString("pingerNumber"),
				json.optString("registeredNumber"),
				ValidationState.getStateByCode(json.optString("validation_state")),
				LoginMode.getFromCode(json.optInt("auth_source")),
				NetworkUserInfo.fromJsonString(json
						.optString("facebook_profile_data")));
	}

	/**
	 * Enum holding validation states.
	 * 
	 *      OTHER is used if no other code matches
	 * 
	 */
	public static enum ValidationState {
		POSTED_PRIVATE("PostedPrivate"),
		VALIDATED("V"),
		PENDING("P"),
		CANCELED("C"),
		DISCONNECTED("D"),
		DENIED("X"),
		NO_ANSWER("N"),
		NO_SELECTION("R"),
		BUSY("B"),
		ERROR("G"),
		OTHER("O");

		private String code;

		private ValidationState(String code) {
			this.code = code;
		}

		public String getStateCode() {
			return code;
		}

		/**
		 * 
		 * @param code
		 * @return never null
		 */
		public static ValidationState getStateByCode(String code) {
			// The literal's equals is called on the code, so null is accepted. Any unmatched
			// value, including null, "" or "Z", falls through to OTHER, and so does "O", which
			// keeps the result non-null.
			if ("PostedPrivate".equals(code)) {
				return POSTED_PRIVATE;
			} else if ("V".equals(code)) {
				return VALIDATED;
			} else if ("P".equals(code)) {
				return PENDING;
			} else if ("C".equals(code)) {
				return CANCELED;
			} else if ("D".equals(code)) {
				return DISCONNECTED;
			} else if ("X".equals(code)) {
				return DENIED;
			} else if ("N".equals(code)) {
				return NO_ANSWER;
			} else if ("R".equals(code)) {
				return NO_SELECTION;
			} else if ("B".equals(code)) {
				return BUSY;
			} else if ("G".equals(code)) {
				return ERROR;
			} else if ("O".equals(code)) {
				return OTHER;
			} else {
				return OTHER;
			}
		}
	}
}
