/*
 * A small working replacement of the app's API server for this machine (the app's own server is
 * not reachable here). It answers the routes the app's requests call, as they send them: JSON
 * posted to scheme://host/<version>.0/<route> with the REST verb in x-rest-method, answered
 * {"result":...} or, on failure, {"errNo","errMsg"} (HTTP 400; 401 when no account is signed in).
 * State lives in memory only. It listens on the loopback interface, http and https on one port
 * (SchemeFront); call trust() so that this JVM's https connections accept its self-signed key.
 * It also answers, on port 443, the outside services the composer calls by name (Catalogue), once
 * the JVM's hosts file points those names at this machine.
 *
 * Use: LocalApiServer server = LocalApiServer.start(0); point the SharedPreferences file
 * com.galvidex.core.settings.persistent, key api_host, at server.getHost(); server.stop().
 */
package com.galvidex.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalApiServer {
	private static final Pattern VERSIONED = Pattern.compile("/(\\d+)\\.0(/.*)");
	private static final Pattern CONSUMER = Pattern.compile("oauth_consumer_key=\"([^\"]*)\"");
	/** Seconds the app's poller waits between polls. */
	private static final int POLL_DELAY = 10;

	private final HttpServer http;
	private final HttpServer https;
	private SchemeFront front;
	/** The front on port 443 for the outside services' names, or null when that port cannot be had. */
	private SchemeFront outside;
	private final Catalogue catalogue = new Catalogue();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Store store = new Store();

	private LocalApiServer(HttpServer http, HttpServer https) {
		this.http = http;
		this.https = https;
	}

	/** Starts a server on the loopback interface; port 0 takes any free port. */
	public static LocalApiServer start(int port) throws IOException {
		KeyStore keys = SchemeFront.makeKeys();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		LocalApiServer server = new LocalApiServer(http, SchemeFront.tlsServer(keys));
		for (HttpServer listener : new HttpServer[] {server.http, server.https}) {
			listener.createContext("/", server::handle);
			listener.setExecutor(server.executor);
			listener.start();
		}
		server.front = new SchemeFront(port, http.getAddress().getPort(), server.https.getAddress().getPort(), keys, server.executor);
		try {
			server.outside = new SchemeFront(Catalogue.PORT, http.getAddress().getPort(), server.https.getAddress().getPort(), keys, server.executor);
		} catch (IOException e) {
			System.err.println("LocalApiServer: no port " + Catalogue.PORT + " here (" + e.getMessage() + "), so "
					+ Catalogue.ITUNES + ", " + Catalogue.GIPHY + " and " + Catalogue.BING + " go unanswered");
		}
		return server;
	}

	public int getPort() {
		return front.getPort();
	}

	/** The value for the app's api_host setting (host:port). */
	public String getHost() {
		return InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort();
	}

	/** Makes this JVM's https connections trust this server's self-signed key. */
	public void trust() {
		front.trust();
	}

	public void stop() throws IOException {
		front.close();
		if (outside != null) {
			outside.close();
		}
		http.stop(0);
		https.stop(0);
		executor.shutdownNow();
	}

	/**
	 * The code the validation SMS or call to a phone number would carry (there is no phone network
	 * here), or null when no validation of that number is pending.
	 */
	public String getValidationCode(String phoneNumber) {
		synchronized (store) {
			for (Store.Account a : store.accounts.values()) {
				if (a.pendingPhone != null && Store.digitsOf(a.pendingPhone).equals(Store.digitsOf(phoneNumber))) {
					return a.pendingCode;
				}
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			byte[] raw = exchange.getRequestBody().readAllBytes();
			Headers headers = exchange.getRequestHeaders();
			String host = headers.getFirst("Host") != null ? headers.getFirst("Host") : getHost();
			String verb = headers.getFirst("x-rest-method") != null ? headers.getFirst("x-rest-method").trim() : exchange.getRequestMethod();
			answer = Catalogue.serves(host) ? catalogue.serve(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()), host)
					: serve(verb.toUpperCase(Locale.ROOT), exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()),
					raw, headers.getFirst("Content-Type"), headers, host);
		} catch (Exception e) {
			answer = new Answer(500, ("{\"sysError\":\"" + e.getClass().getSimpleName() + "\",\"userMessage\":\"server error\"}")
					.getBytes(StandardCharsets.UTF_8), "application/json");
		}
		exchange.getResponseHeaders().set("Content-Type", answer.type);
		exchange.sendResponseHeaders(answer.code, answer.bytes.length == 0 ? -1 : answer.bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer.bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		return query;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** Answers one call; batches call back in here for each of their parts. */
	private Answer serve(String verb, String resource, Map<String, String> query, byte[] raw, String type, Headers headers,
						 String host) {
		Matcher m = VERSIONED.matcher(resource);
		String path = m.matches() ? m.group(2) : resource;
		try {
			synchronized (store) {
				if ("GET".equals(verb) && path.startsWith("/media/")) {
					Store.Media media = store.media.get(path.substring(7));
					if (media == null) {
						throw new ApiError(404, 404, "no such media: " + path);
					}
					return new Answer(200, media.bytes, media.type);
				}
				Call c = new Call(verb, path, query, raw, type, headers, host);
				c.user = identify(headers);
				return json(200, jsonObject("result", route(c)));
			}
		} catch (ApiError e) {
			return json(e.http, jsonObject("errNo", e.no, "errMsg", e.getMessage()));
		} catch (JSONException | RuntimeException e) {
			return json(400, jsonObject("sysError", e.toString(), "userMessage", "The request could not be read."));
		}
	}

	private static Answer json(int code, JSONObject json) {
		return new Answer(code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	/** The signed-in account: x-uid, else the user in the OAuth consumer key, else the account on the device. */
	private Store.Account identify(Headers headers) {
		if (headers == null) {
			return null;
		}
		String uid = headers.getFirst("x-uid");
		Store.Account a = uid == null ? null : store.accounts.get(uid.trim());
		String auth = headers.getFirst("Authorization");
		Matcher m = auth == null ? null : CONSUMER.matcher(auth);
		if (a == null && m != null && m.find()) {
			a = store.accounts.get(decode(m.group(1)).split(";")[0]);
		}
		String udid = headers.getFirst("x-udid");
		if (a == null && udid != null) {
			String device = udid.trim().split(",")[0];
			for (Store.Account each : store.accounts.values()) {
				if (device.equals(each.udid)) {
					a = each;
				}
			}
		}
		return a;
	}

	/** A route's work: the "result" it answers, or an ApiError. */
	interface Route {
		Object answer(Call c) throws JSONException;
	}

	private final Map<String, Route> routes = new HashMap<>();

	{
		AccountRoutes accountRoutes = new AccountRoutes(store);
		MessageRoutes messageRoutes = new MessageRoutes(store);
		routes.put("/batch", this::batch);
		routes.put("/poller/connect", c -> jsonObject("url", c.url("/poll"), "retries", 3));
		routes.put("/account/create", accountRoutes::create);
		routes.put("/account/link", accountRoutes::link);
		routes.put("/account/refresh", accountRoutes::login);
		routes.put("/account/switchDevice", accountRoutes::switchDevice);
		routes.put("/userAuth", accountRoutes::userAuth);
		routes.put("/account/registerUnaddressableAccount", accountRoutes::registerUnaddressable);
		routes.put("/account/username/checkUdid", accountRoutes::checkUdid);
		routes.put("/account/username", accountRoutes::usernameLookup);
		routes.put("/checkUsername", accountRoutes::checkUsername);
		routes.put("/account/username/forgotPassword", accountRoutes::forgotPassword);
		routes.put("/account/logout", accountRoutes::logout);
		routes.put("/account/phone", accountRoutes::phoneAccount);
		routes.put("/account/phone/register", c -> c.get() ? accountRoutes.phoneStatus(c) : accountRoutes.registerPhone(c));
		routes.put("/account/phone/register/validatePhone", accountRoutes::validatePhone);
		routes.put("/account/registration", accountRoutes::registration);
		routes.put("/my", c -> c.get() ? accountRoutes.profileOf(c.me()) : accountRoutes.saveProfile(c));
		routes.put("/my/uploadProfileImage", accountRoutes::uploadProfileImage);
		routes.put("/location/country", accountRoutes::country);
		routes.put("/abTesting", accountRoutes::abOption);
		routes.put("/abTesting/track", accountRoutes::abTrack);
		routes.put("/account/getUserInfo", accountRoutes::usersInfo);
		routes.put("/account/getUserInfo/mango", accountRoutes::usersInfo);
		routes.put("/account/getUserListByUsername/mango", accountRoutes::search);
		routes.put("/enum/checkPingerNetwork", accountRoutes::checkNetwork);
		routes.put("/invite/inviteText", accountRoutes::inviteText);
		routes.put("/invite/inviteText2", accountRoutes::inviteText);
		routes.put("/invite/send", accountRoutes::sendInvite);
		routes.put("/texttones/default", accountRoutes::textTone);
		for (String report : new String[]{"/log/reportErrors", "/log/event", "/log/exit", "/emailDebugInfo"}) {
			routes.put(report, accountRoutes::report);
		}
		// no marketing content is kept and ads are not rebuilt here
		routes.put("/checkMarketingContent", c -> jsonObject("updateAvailable", 0, "now", Store.format(now())));
		routes.put("/marketingOpeningSequence", c -> jsonObject("alerts", new JSONArray()));
		routes.put("/adServer/connect", c -> new JSONObject());
		routes.put("/account/contacts/mango", c -> c.get() ? messageRoutes.mangoContacts(c) : messageRoutes.postMangoContacts(c));
		routes.put("/group/create", messageRoutes::createGroup);
		routes.put("/group/members/add", messageRoutes::addMembers);
		routes.put("/group/member", messageRoutes::leaveGroup);
		routes.put("/group/members", messageRoutes::members);
		routes.put("/group/update", messageRoutes::updateGroup);
		routes.put("/groups", messageRoutes::groups);
		routes.put("/groups/image", messageRoutes::groupImage);
		routes.put("/media/upload", messageRoutes::upload);
		routes.put("/messages/picture/upload", messageRoutes::uploadPicture);
		routes.put("/messages/text/send", messageRoutes::sendText);
		routes.put("/communications/rich/send", messageRoutes::sendRich);
		routes.put("/communications/international/send", messageRoutes::sendRich);
		routes.put("/communications/group/send", messageRoutes::sendGroup);
		routes.put("/communications", messageRoutes::communications);
		routes.put("/communications/status", messageRoutes::status);
		routes.put("/messages/text/block", messageRoutes::block);
	}

	private Object route(Call c) throws JSONException {
		Route route = routes.get(c.path);
		if (route != null) {
			return route.answer(c);
		}
		if (c.path.startsWith("/poll/")) {
			return poll(c);
		}
		throw new ApiError(404, 404, "no such route: " + c.verb + " " + c.path);
	}

	/** Each part: {method, resource, queryParams, body}; answered in order as {httpResponseCode, body}. */
	private JSONArray batch(Call c) throws JSONException {
		JSONArray requests = c.body.getJSONArray("requests");
		JSONArray results = new JSONArray();
		for (int i = 0; i < requests.length(); i++) {
			JSONObject part = requests.getJSONObject(i);
			Map<String, String> query = new LinkedHashMap<>();
			JSONArray params = part.optJSONArray("queryParams");
			for (int j = 0; params != null && j < params.length(); j++) {
				JSONObject param = params.getJSONObject(j);
				for (Iterator<String> keys = param.keys(); keys.hasNext(); ) {
					String key = keys.next();
					query.put(key, param.getString(key));
				}
			}
			Answer answer = serve(part.optString("method", "POST").toUpperCase(Locale.ROOT), part.getString("resource"), query,
					part.optString("body").getBytes(StandardCharsets.UTF_8), "application/json", c.headers, c.host);
			results.put(jsonObject("httpResponseCode", answer.code, "body", new String(answer.bytes, StandardCharsets.UTF_8)));
		}
		return results;
	}

	/** The poll url's answer: whether anything reached the account since its last poll. */
	private JSONObject poll(Call c) throws JSONException {
		Store.Account a = store.accounts.get(c.path.substring("/poll/".length()));
		if (a == null) {
			a = c.me();
		}
		boolean changed = a.events != a.seenEvents;
		a.seenEvents = a.events;
		return jsonObject("new", changed ? 1 : 0, "delay", POLL_DELAY);
	}

	static long now() {
		return System.currentTimeMillis();
	}

	/** A JSON object of key, value pairs (a null value leaves its key out). */
	static JSONObject jsonObject(Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	static final class Answer {
		final int code;
		final byte[] bytes;
		final String type;

		Answer(int code, byte[] bytes, String type) {
			this.code = code;
			this.bytes = bytes;
			this.type = type;
		}
	}

	/** A refusal the app reads as {"errNo","errMsg"}. */
	static final class ApiError extends RuntimeException {
		final int http;
		final int no;

		ApiError(int no, String message) {
			this(400, no, message);
		}

		ApiError(int http, int no, String message) {
			super(message);
			this.http = http;
			this.no = no;
		}
	}

	/** One request as the app sent it: values are read from the JSON body, then the query, then headers. */
	static final class Call {
		final String verb, path, host;
		final Map<String, String> query;
		final byte[] raw;
		final JSONObject body;
		final Headers headers;
		Store.Account user;

		Call(String verb, String path, Map<String, String> query, byte[] raw, String type, Headers headers, String host)
				throws JSONException {
			this.verb = verb;
			this.path = path;
			this.query = query;
			this.raw = raw;
			this.headers = headers;
			this.host = host;
			String text = new String(raw, StandardCharsets.UTF_8).trim();
			boolean json = (type == null || type.contains("json")) && text.startsWith("{");
			this.body = json ? new JSONObject(text) : new JSONObject();
		}

		String param(String key) {
			if (body.has(key) && !body.isNull(key)) {
				return body.optString(key);
			}
			String value = query.get(key);
			if (value == null && headers != null && headers.getFirst(key) != null) {
				value = headers.getFirst(key).trim();
			}
			return value;
		}

		String param(String key, String fallback) {
			String value = param(key);
			return value == null || value.isEmpty() ? fallback : value;
		}

		int intParam(String key, int fallback) {
			try {
				return Integer.parseInt(param(key, String.valueOf(fallback)));
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		boolean get() {
			return "GET".equals(verb);
		}

		Store.Account me() {
			if (user == null) {
				throw new ApiError(401, 401, "no account is signed in");
			}
			return user;
		}

		String url(String path) {
			return "http://" + host + path;
		}
	}
}
