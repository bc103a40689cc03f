/*
 * Part of a small working replacement of the app's API server for this machine (the real one is
 * not reachable here): its state, in memory only (accounts, messages, groups, media), and lookups.
 */
package com.galvidex.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.json.JSONObject;

final class Store {
	/** The namespace this server serves (the app's routes end in /mango). */
	static final String PRODUCT = "mango";
	static final int MEMBERS_ALLOWED = 50;

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Msg> messages = new LinkedHashMap<>();
	final Map<String, Group> groups = new LinkedHashMap<>();
	final Map<String, Media> media = new HashMap<>();
	final Map<String, Account> providerLinks = new HashMap<>();
	/** udid|feature to the A/B option handed out or tracked for it. */
	final Map<String, String> abOptions = new HashMap<>();
	/** Log, error, event and debug reports the app posted, newest last. */
	final List<JSONObject> reports = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 100000;

	static final class Account {
		final String id;
		String pin, username, password, email, firstName = "", lastName = "", countryCode, udid, installationId,
				product = PRODUCT, phone, token, pendingPhone, pendingCode, validation;
		boolean unaddressable;
		final JSONObject profile = new JSONObject();
		/** The address book the app posted, by address. */
		final Map<String, JSONObject> contacts = new LinkedHashMap<>();
		/** Blocked addresses as type:address (userId, username lower case, phone digits). */
		final Set<String> blocked = new HashSet<>();
		JSONObject textTone;
		/** Changes the poller reports: raised on every delivery or status change for this account. */
		int events, seenEvents, invites, textsSent, textsReceived;
		/** When it joined or took its phone number, for the contact lists' since. */
		long joined = System.currentTimeMillis();

		Account(String id) {
			this.id = id;
		}

		String gid() {
			return String.valueOf(Long.parseLong(id) % 16);
		}

		String name() {
			String name = (firstName + " " + lastName).trim();
			return !name.isEmpty() ? name : username != null ? username : id;
		}

		String picUrl() {
			return profile.optString("profile_pic_url");
		}

		boolean blocks(Account sender) {
			return blocked.contains("userId:" + sender.id)
					|| sender.username != null && blocked.contains("username:" + sender.username.toLowerCase())
					|| sender.phone != null && blocked.contains("phone:" + digitsOf(sender.phone));
		}
	}

	static final class Msg {
		final String id;
		final Account sender;
		final long time;
		long updated;
		boolean rich;
		Group group;
		String text, senderId, senderType, senderName, recipientId, recipientType, previewMediaId, senderStatus = "R";
		JSONObject attributes;
		List<String> mediaIds = new ArrayList<>();
		/** The accounts it was delivered to, with their read status (U, R or D). */
		final Map<Account, String> status = new LinkedHashMap<>();

		Msg(String id, Account sender, long time) {
			this.id = id;
			this.sender = sender;
			this.time = time;
			this.updated = time;
		}
	}

	static final class Group {
		final String id;
		String name, namespace, imageUrl;
		final Map<String, Member> members = new LinkedHashMap<>();

		Group(String id) {
			this.id = id;
		}
	}

	static final class Member {
		final Account account;
		final String phone;
		long lastActive;

		Member(Account account, String phone, long lastActive) {
			this.account = account;
			this.phone = phone;
			this.lastActive = lastActive;
		}
	}

	static final class Media {
		final byte[] bytes;
		final String type;

		Media(byte[] bytes, String type) {
			this.bytes = bytes;
			this.type = type;
		}
	}

	String newId() {
		return String.valueOf(++nextId);
	}

	String randomDigits(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	String randomHex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}

	Account newAccount() {
		Account a = new Account(newId());
		a.pin = randomDigits(8);
		accounts.put(a.id, a);
		return a;
	}

	/** Keeps uploaded bytes under a new id, typed by their first bytes. */
	String putMedia(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			throw new LocalApiServer.ApiError(1, "the upload is empty");
		}
		String type = null;
		try {
			type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
		} catch (IOException ignored) {
			// read from memory
		}
		String id = newId();
		media.put(id, new Media(bytes, type == null ? "application/octet-stream" : type));
		return id;
	}

	Account find(Predicate<Account> test) {
		for (Account a : accounts.values()) {
			if (test.test(a)) {
				return a;
			}
		}
		return null;
	}

	Account byUsername(String name) {
		return find(a -> a.username != null && a.username.equalsIgnoreCase(name));
	}

	Account byPhone(String phone) {
		String digits = digitsOf(phone);
		return digits.isEmpty() ? null : find(a -> a.phone != null && digitsOf(a.phone).equals(digits));
	}

	/** The account an address names, by the type codes the app's requests use; null if none. */
	Account resolve(String type, String address) {
		if (address == null || address.isEmpty()) {
			return null;
		}
		switch (type == null ? "" : type) {
			case "userId":
				return accounts.get(address);
			case "un":
			case "username":
			case "U":
				return byUsername(address);
			case "email":
				return find(a -> address.equalsIgnoreCase(a.email));
			default:
				return byPhone(address);
		}
	}

	static String digitsOf(String text) {
		return text == null ? "" : text.replaceAll("[^0-9]", "");
	}

	/** E.164 allows at most 15 digits; fewer than 7 is no dialable number. */
	static boolean validPhone(String phone) {
		int digitCount = digitsOf(phone).length();
		return phone != null && digitCount >= 7 && digitCount <= 15 && phone.matches("[+0-9 ()./-]+");
	}

	static String e164(String phone) {
		return "+" + digitsOf(phone);
	}

	/** The app's timestamp format: UTC "yyyy-MM-dd HH:mm:ss". */
	static String format(long time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.format(new Date(time));
	}

	/** A since value as the app sends it: milliseconds or a timestamp; 0 when absent or unreadable. */
	static long since(String value) {
		if (value == null || value.trim().isEmpty()) {
			return 0;
		}
		value = value.trim();
		if (value.matches("-?\\d+")) {
			return Math.max(0, Long.parseLong(value));
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return dateFormat.parse(value).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
