/*
 * Part of a small working replacement of the app's API server for this machine (the real one is
 * not reachable here): accounts, sign-in, phone validation, profile, country, A/B options, user
 * lookups, invites, text tones and the app's reports.
 */
package com.galvidex.server;

import static com.galvidex.server.LocalApiServer.jsonObject;

import com.galvidex.server.LocalApiServer.ApiError;
import com.galvidex.server.LocalApiServer.Call;
import com.galvidex.server.Store.Account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountRoutes {
	private final Store store;

	AccountRoutes(Store store) {
		this.store = store;
	}

	/** /account/create: a new account with a username and password; answered like /account/link. */
	JSONObject create(Call c) throws JSONException {
		return linkResult(register(c, c.param("username"), true));
	}

	/** /account/link: signs in or creates the account of an outside login, or creates one by email and phone. */
	JSONObject link(Call c) throws JSONException {
		String provider = c.param("provider");
		if (provider != null && !provider.isEmpty()) {
			String key = provider + ":" + c.param("providerUserId");
			Account a = store.providerLinks.get(key);
			if (a == null) {
				String username = c.param("username");
				Account existing = username == null ? null : store.byUsername(username);
				if (existing != null) {
					checkPassword(existing, c.param("password"));
					a = existing;
				} else {
					a = register(c, username, false);
				}
				store.providerLinks.put(key, a);
			}
			bindDevice(a, c.param("udid"));
			return linkResult(a);
		}
		String email = c.param("email");
		if (email != null && !email.isEmpty() && store.find(a -> email.equalsIgnoreCase(a.email)) != null) {
			throw new ApiError(127, "email address already in use: " + email);
		}
		Account a = register(c, null, false);
		String phone = c.param("phoneNumber");
		if (Store.validPhone(phone) && store.byPhone(phone) == null) {
			a.pendingPhone = Store.e164(phone);
		}
		return linkResult(a);
	}

	private Account register(Call c, String username, boolean passwordRequired) {
		if (username != null && !username.isEmpty()) {
			checkName(username);
		}
		String password = c.param("password");
		if (passwordRequired && (password == null || password.isEmpty())) {
			throw new ApiError(128, "a password is required");
		}
		Account a = store.newAccount();
		a.username = username == null || username.isEmpty() ? null : username;
		a.password = password == null || password.isEmpty() ? null : password;
		a.email = c.param("email");
		a.firstName = c.param("firstName", "");
		a.lastName = c.param("lastName", "");
		a.countryCode = c.param("countryCode");
		a.installationId = c.param("installationId");
		a.product = c.param("product", Store.PRODUCT);
		bindDevice(a, c.param("udid"));
		return a;
	}

	private void checkName(String username) {
		if (!username.matches("[A-Za-z][A-Za-z0-9_.]{2,29}")) {
			throw new ApiError(129, "invalid username: " + username);
		}
		if (store.byUsername(username) != null) {
			throw new ApiError(130, "username unavailable: " + username);
		}
	}

	/** The device's account of this kind (addressable or not) is now a; others on it are signed out. */
	private void bindDevice(Account a, String udid) {
		if (udid == null || udid.isEmpty()) {
			return;
		}
		for (Account other : store.accounts.values()) {
			if (udid.equals(other.udid) && other.unaddressable == a.unaddressable) {
				other.udid = null;
			}
		}
		a.udid = udid;
	}

	private static JSONObject linkResult(Account a) throws JSONException {
		return jsonObject("userId", a.id, "pin", a.pin, "gid", a.gid(), "username", a.username);
	}

	private static void checkPassword(Account a, String password) {
		if (a.password == null || !a.password.equals(password)) {
			throw new ApiError(115, "incorrect password");
		}
	}

	/** An account by username, or by phone number when the name is one. */
	private Account findLogin(String name) {
		Account a = name == null ? null : store.byUsername(name);
		if (a == null && Store.validPhone(name)) {
			a = store.byPhone(name);
		}
		if (a == null) {
			throw new ApiError(100, "unknown username or phone number");
		}
		return a;
	}

	/** /account/refresh: signs this device in with username and password or an outside login. */
	JSONObject login(Call c) throws JSONException {
		Account a;
		String provider = c.param("provider");
		if (provider != null && !provider.isEmpty()) {
			a = store.providerLinks.get(provider + ":" + c.param("providerUserId"));
			if (a == null) {
				throw new ApiError(133, "no account is linked to this " + provider + " login");
			}
		} else {
			a = findLogin(c.param("username"));
			checkPassword(a, c.param("password"));
		}
		bindDevice(a, c.param("udid"));
		a.token = store.randomHex(16);
		return jsonObject("userId", a.id, "pin", a.pin, "token", a.token, "gid", a.gid());
	}

	/** /account/switchDevice: moves the account of a username and password to this device. */
	JSONObject switchDevice(Call c) throws JSONException {
		Account a = findLogin(c.param("username"));
		checkPassword(a, c.param("password"));
		bindDevice(a, c.param("udid"));
		return jsonObject("accountId", a.id, "pin", a.pin);
	}

	/** /userAuth: a session token for an account id and its pin. */
	JSONObject userAuth(Call c) throws JSONException {
		Account a = store.accounts.get(c.param("userId"));
		if (a == null) {
			throw new ApiError(100, "unknown account");
		}
		if (!a.pin.equals(c.param("pin"))) {
			throw new ApiError(119, "incorrect pin");
		}
		bindDevice(a, c.param("udid"));
		a.token = store.randomHex(16);
		return jsonObject("userId", a.id, "token", a.token, "reportErrors", 0, "gid", a.gid());
	}

	/** /account/registerUnaddressableAccount: an account without username or phone for this device. */
	JSONObject registerUnaddressable(Call c) throws JSONException {
		Account a = store.newAccount();
		a.unaddressable = true;
		a.pin = c.param("pin", a.pin);
		a.installationId = c.param("installationId");
		bindDevice(a, c.param("udid"));
		a.token = store.randomHex(16);
		return jsonObject("pin", a.pin, "userId", a.id, "token", a.token);
	}

	/** /account/username/checkUdid: the accounts known on a device. */
	JSONObject checkUdid(Call c) throws JSONException {
		String udid = c.param("udid");
		JSONObject result = jsonObject("usernameFound", 0, "unaddressableAccountFound", 0, "product", Store.PRODUCT);
		for (Account a : store.accounts.values()) {
			if (udid == null || !udid.equals(a.udid)) {
				continue;
			}
			if (a.unaddressable) {
				result.put("unaddressableAccountFound", 1).put("unaddressableAccountId", a.id).put("unaddressablePin", a.pin);
			} else if (a.username != null) {
				result.put("usernameFound", 1).put("username", a.username).put("registeredPhone", a.phone)
						.put("hasPassword", a.password != null ? 1 : 0).put("product", a.product).put("countryCode", a.countryCode);
			}
		}
		return result;
	}

	JSONObject usernameLookup(Call c) throws JSONException {
		Account a = c.me();
		return jsonObject("username", a.username, "hasPassword", a.password != null ? 1 : 0);
	}

	/** /checkUsername: refused (129 invalid, 130 taken) unless the name is free. */
	JSONObject checkUsername(Call c) throws JSONException {
		String username = c.param("username", "");
		checkName(username);
		return jsonObject("username", username, "available", 1);
	}

	/** /account/username/forgotPassword: the address a reset goes to (no mail is sent from here). */
	JSONObject forgotPassword(Call c) throws JSONException {
		Account a = findLogin(c.param("username"));
		if (a.email == null || a.email.isEmpty()) {
			throw new ApiError(120, "the account has no email address");
		}
		return jsonObject("emailAddress", a.email);
	}

	JSONObject logout(Call c) throws JSONException {
		Account a = c.me();
		a.token = null;
		a.udid = null;
		return jsonObject("success", 1);
	}

	/** /account/phone: the account's number and message counts (no calling or SMS credit is sold here). */
	JSONObject phoneAccount(Call c) throws JSONException {
		Account a = c.me();
		return jsonObject("phoneNumber", a.phone == null ? "" : a.phone, "isExpired", "0", "smsCreditBalance", "0",
				"callingCreditBalance", "0", "asymmetryMax", "0", "numTextsSent", a.textsSent, "numTextsRec",
				a.textsReceived, "inviteCount", a.invites, "hasVoice", "0");
	}

	/** POST /account/phone/register: starts validating a number; the code is what the SMS or call would say. */
	JSONObject registerPhone(Call c) throws JSONException {
		Account a = c.me();
		String phone = c.param("phoneNumber");
		if (!Store.validPhone(phone)) {
			throw new ApiError(1800, "invalid phone number: " + phone);
		}
		if (store.byPhone(phone) != null) {
			throw new ApiError(1802, "phone number already registered");
		}
		a.pendingPhone = Store.e164(phone);
		a.pendingCode = store.randomDigits(4);
		a.validation = "P";
		return jsonObject("success", 1, "phoneNumber", a.pendingPhone);
	}

	/** GET /account/phone/register: the state of the account's number validation. */
	JSONObject phoneStatus(Call c) throws JSONException {
		Account a = c.me();
		String phone = a.pendingPhone != null ? a.pendingPhone : a.phone;
		return jsonObject("validationState", a.validation != null ? a.validation : "O", "phoneNumber", phone == null ? "" : phone);
	}

	JSONObject validatePhone(Call c) throws JSONException {
		Account a = c.me();
		String phone = c.param("phoneNumber");
		String digits = Store.digitsOf(phone);
		if (a.pendingPhone == null && a.phone != null && Store.digitsOf(a.phone).equals(digits)) {
			throw new ApiError(1802, "phone number already validated");
		}
		if (a.pendingPhone == null || !Store.digitsOf(a.pendingPhone).equals(digits) || !a.pendingCode.equals(c.param("validationCode"))) {
			throw new ApiError(1811, "invalid validation code");
		}
		Account owner = store.byPhone(phone);
		if (owner != null && owner != a) {
			throw new ApiError(1802, "phone number already registered");
		}
		a.phone = a.pendingPhone;
		a.pendingPhone = null;
		a.pendingCode = null;
		a.validation = "V";
		a.joined = LocalApiServer.now();
		return jsonObject("success", 1, "phoneNumber", a.phone);
	}

	/** /account/registration: the account a phone number belongs to. */
	JSONObject registration(Call c) throws JSONException {
		Account a = store.byPhone(c.param("phoneNumber"));
		if (a == null) {
			throw new ApiError(100, "no account has this phone number");
		}
		return userJson(a).put("phoneNumber", a.phone).put("profile", profileOf(a));
	}

	/** The profile under the keys MyProfile reads. */
	JSONObject profileOf(Account a) throws JSONException {
		JSONObject profile = new JSONObject(a.profile.toString());
		return profile.put("first_name", a.firstName).put("last_name", a.lastName).put("country_code", a.countryCode).put("email", a.email);
	}

	JSONObject saveProfile(Call c) throws JSONException {
		Account a = c.me();
		for (Iterator<String> keys = c.body.keys(); keys.hasNext(); ) {
			String key = keys.next();
			a.profile.put(key, c.body.get(key));
		}
		a.firstName = c.body.optString("first_name", a.firstName);
		a.lastName = c.body.optString("last_name", a.lastName);
		a.countryCode = c.body.optString("country_code", a.countryCode);
		a.email = c.body.optString("email", a.email);
		return profileOf(a);
	}

	JSONObject uploadProfileImage(Call c) throws JSONException {
		Account a = c.me();
		String id = store.putMedia(c.raw);
		a.profile.put("profile_pic_url", c.url("/media/" + id));
		return jsonObject("picUrl", a.picUrl(), "picId", id);
	}

	/**
	 * /location/country: the signed-in account's country, else this machine's locale country (no
	 * map of coordinates to countries is kept here).
	 */
	JSONObject country(Call c) throws JSONException {
		String countryCode = c.user != null ? c.user.countryCode : null;
		if (countryCode == null || countryCode.isEmpty()) {
			countryCode = Locale.getDefault().getCountry();
		}
		if (countryCode == null || countryCode.isEmpty()) {
			throw new ApiError(1042, "country unknown");
		}
		return jsonObject("countryCode", countryCode.toUpperCase(Locale.ROOT));
	}

	/** /abTesting: one of the options sent, the same for a device and feature every time. */
	JSONObject abOption(Call c) throws JSONException {
		JSONArray names = c.body.optJSONArray("optionNames");
		if (names == null || names.length() == 0) {
			throw new ApiError(1, "no options");
		}
		String key = c.param("udid") + "|" + c.param("featureName");
		String option = store.abOptions.get(key);
		if (option == null || !names.toString().contains(JSONObject.quote(option))) {
			option = names.getString(Math.floorMod(key.hashCode(), names.length()));
			store.abOptions.put(key, option);
		}
		return jsonObject("featureName", c.param("featureName"), "optionName", option);
	}

	/** /abTesting/track: the option the device showed is kept for it. */
	JSONObject abTrack(Call c) throws JSONException {
		store.abOptions.put(c.param("udid") + "|" + c.param("featureName"), c.param("optionName"));
		return report(c);
	}

	static JSONObject userJson(Account a) throws JSONException {
		return jsonObject("accountId", a.id, "username", a.username == null ? "" : a.username, "firstName", a.firstName,
				"lastName", a.lastName, "profileImageUrl", a.picUrl());
	}

	/** /account/getUserInfo(/mango): the accounts of the ids given as {addressType, address}. */
	JSONObject usersInfo(Call c) throws JSONException {
		JSONArray ids = c.body.optJSONArray("ids");
		JSONArray users = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject id = ids.getJSONObject(i);
			Account a = store.resolve(id.optString("addressType"), id.optString("address"));
			if (a != null && !a.unaddressable) {
				users.put(userJson(a));
			}
		}
		return jsonObject("users", users, "now", Store.format(LocalApiServer.now()));
	}

	/** /account/getUserListByUsername/mango: usernames containing the text, in order. */
	JSONObject search(Call c) throws JSONException {
		String text = c.param("username", "").toLowerCase(Locale.ROOT);
		List<Account> found = new ArrayList<>();
		for (Account a : store.accounts.values()) {
			if (a.username != null && a.username.toLowerCase(Locale.ROOT).contains(text)) {
				found.add(a);
			}
		}
		found.sort((x, y) -> x.username.compareToIgnoreCase(y.username));
		JSONArray users = new JSONArray();
		int start = Math.max(0, c.intParam("startIndex", 0));
		for (int i = start; i < found.size() && i < start + c.intParam("count", 20); i++) {
			users.put(userJson(found.get(i)));
		}
		return jsonObject("users", users);
	}

	/** /enum/checkPingerNetwork: which of the numbers belong to accounts. */
	JSONObject checkNetwork(Call c) throws JSONException {
		JSONArray numbers = c.body.optJSONArray("phoneNumbers");
		JSONArray found = new JSONArray();
		for (int i = 0; numbers != null && i < numbers.length(); i++) {
			Account a = store.byPhone(numbers.getString(i));
			if (a != null) {
				found.put(jsonObject("phoneNumber", numbers.getString(i), "firstName", a.firstName, "lastName", a.lastName,
						"picUrl", a.picUrl()));
			}
		}
		return jsonObject("phoneNumbers", found);
	}

	/** /invite/inviteText(2): an invitation in the sender's name; the app sends it itself. */
	JSONObject inviteText(Call c) throws JSONException {
		Account a = c.me();
		String text = a.name() + " invites you to chat" + (a.username != null ? ": add " + a.username : "")
				+ (a.phone != null ? (a.username != null ? " or " : ": add ") + a.phone : "") + ".";
		return jsonObject("text", text, "body", text, "subject", "Chat with " + a.name(), "sendType", "client");
	}

	/** /invite/send: counted and kept (there is no SMS gateway here). */
	JSONObject sendInvite(Call c) throws JSONException {
		Account a = c.me();
		if (!Store.validPhone(c.param("recipientId"))) {
			throw new ApiError(1800, "invalid phone number: " + c.param("recipientId"));
		}
		a.invites++;
		return report(c);
	}

	JSONObject textTone(Call c) throws JSONException {
		Account a = c.me();
		if ("GET".equals(c.verb)) {
			return a.textTone == null ? new JSONObject() : jsonObject("textTone", a.textTone);
		}
		a.textTone = c.body.optJSONObject("textTone");
		return jsonObject("success", 1);
	}

	/** Logs, events, error reports and debug mails are kept in the server's report list. */
	JSONObject report(Call c) throws JSONException {
		store.reports.add(jsonObject("route", c.path, "userId", c.user == null ? null : c.user.id, "body", c.body));
		return jsonObject("success", 1);
	}
}
