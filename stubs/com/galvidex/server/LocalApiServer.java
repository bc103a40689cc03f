/*
 * A small working replacement of the app's API server for this machine (the app's own server is
 * not reachable here). It answers the routes the app's requests call, as they send them: JSON
 * posted to scheme://host/<version>.0/<route> with the REST verb in x-rest-method, answered
 * {"result":...} or, on failure, {"errNo","errMsg"} (HTTP 400; 401 when no account is signed in).
 * State lives in memory only. It listens on the loopback interface, plain http.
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
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store = new Store();
    private final AccountRoutes accounts = new AccountRoutes(store);
    private final MessageRoutes messaging = new MessageRoutes(store);

    private LocalApiServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server on the loopback interface; port 0 takes any free port. */
    public static LocalApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LocalApiServer server = new LocalApiServer(http);
        http.createContext("/", server::handle);
        http.setExecutor(server.executor);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the app's api_host setting (host:port). */
    public String getHost() {
        return http.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        http.stop(0);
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

    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            Headers h = ex.getRequestHeaders();
            String host = h.getFirst("Host") != null ? h.getFirst("Host") : getHost();
            String verb = h.getFirst("x-rest-method") != null ? h.getFirst("x-rest-method").trim() : ex.getRequestMethod();
            answer = serve(verb.toUpperCase(Locale.ROOT), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
                    raw, h.getFirst("Content-Type"), h, host);
        } catch (Exception e) {
            answer = new Answer(500, ("{\"sysError\":\"" + e.getClass().getSimpleName() + "\",\"userMessage\":\"server error\"}")
                    .getBytes(StandardCharsets.UTF_8), "application/json");
        }
        ex.getResponseHeaders().set("Content-Type", answer.type);
        ex.sendResponseHeaders(answer.code, answer.bytes.length == 0 ? -1 : answer.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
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
                return json(200, o("result", route(c)));
            }
        } catch (ApiError e) {
            return json(e.http, o("errNo", e.no, "errMsg", e.getMessage()));
        } catch (JSONException | RuntimeException e) {
            return json(400, o("sysError", e.toString(), "userMessage", "The request could not be read."));
        }
    }

    private static Answer json(int code, JSONObject json) {
        return new Answer(code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The signed-in account: x-uid, else the user in the OAuth consumer key, else the account on the device. */
    private Store.Account identify(Headers h) {
        if (h == null) {
            return null;
        }
        String uid = h.getFirst("x-uid");
        Store.Account a = uid == null ? null : store.accounts.get(uid.trim());
        String auth = h.getFirst("Authorization");
        Matcher m = auth == null ? null : CONSUMER.matcher(auth);
        if (a == null && m != null && m.find()) {
            a = store.accounts.get(decode(m.group(1)).split(";")[0]);
        }
        String udid = h.getFirst("x-udid");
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

    private Object route(Call c) throws JSONException {
        boolean get = "GET".equals(c.verb);
        switch (c.path) {
            case "/batch":
                return batch(c);
            case "/poller/connect":
                return o("url", c.url("/poll"), "retries", 3);
            case "/account/create":
                return accounts.create(c);
            case "/account/link":
                return accounts.link(c);
            case "/account/refresh":
                return accounts.login(c);
            case "/account/switchDevice":
                return accounts.switchDevice(c);
            case "/userAuth":
                return accounts.userAuth(c);
            case "/account/registerUnaddressableAccount":
                return accounts.registerUnaddressable(c);
            case "/account/username/checkUdid":
                return accounts.checkUdid(c);
            case "/account/username":
                return accounts.usernameLookup(c);
            case "/checkUsername":
                return accounts.checkUsername(c);
            case "/account/username/forgotPassword":
                return accounts.forgotPassword(c);
            case "/account/logout":
                return accounts.logout(c);
            case "/account/phone":
                return accounts.phoneAccount(c);
            case "/account/phone/register":
                return get ? accounts.phoneStatus(c) : accounts.registerPhone(c);
            case "/account/phone/register/validatePhone":
                return accounts.validatePhone(c);
            case "/account/registration":
                return accounts.registration(c);
            case "/my":
                return get ? accounts.profileOf(c.me()) : accounts.saveProfile(c);
            case "/my/uploadProfileImage":
                return accounts.uploadProfileImage(c);
            case "/location/country":
                return accounts.country(c);
            case "/abTesting":
                return accounts.abOption(c);
            case "/abTesting/track":
                return accounts.abTrack(c);
            case "/account/getUserInfo":
            case "/account/getUserInfo/mango":
                return accounts.usersInfo(c);
            case "/account/getUserListByUsername/mango":
                return accounts.search(c);
            case "/enum/checkPingerNetwork":
                return accounts.checkNetwork(c);
            case "/invite/inviteText":
            case "/invite/inviteText2":
                return accounts.inviteText(c);
            case "/invite/send":
                return accounts.sendInvite(c);
            case "/texttones/default":
                return accounts.textTone(c);
            case "/log/reportErrors":
            case "/log/event":
            case "/log/exit":
            case "/emailDebugInfo":
                return accounts.report(c);
            case "/checkMarketingContent":
                // no marketing content is kept here
                return o("updateAvailable", 0, "now", Store.format(now()));
            case "/marketingOpeningSequence":
                return o("alerts", new JSONArray());
            case "/adServer/connect":
                // ads are not rebuilt here
                return new JSONObject();
            case "/account/contacts":
                return get ? messaging.contacts(c) : messaging.syncContacts(c);
            case "/account/contacts/mango":
                return get ? messaging.mangoContacts(c) : messaging.postMangoContacts(c);
            case "/group/create":
                return messaging.createGroup(c);
            case "/group/members/add":
                return messaging.addMembers(c);
            case "/group/member":
                return messaging.leaveGroup(c);
            case "/group/members":
                return messaging.members(c);
            case "/group/update":
                return messaging.updateGroup(c);
            case "/groups":
                return messaging.groups(c);
            case "/groups/image":
                return messaging.groupImage(c);
            case "/media/upload":
                return messaging.upload(c);
            case "/messages/picture/upload":
                return messaging.uploadPicture(c);
            case "/messages/text/send":
                return messaging.sendText(c);
            case "/communications/rich/send":
            case "/communications/international/send":
                return messaging.sendRich(c);
            case "/communications/group/send":
                return messaging.sendGroup(c);
            case "/communications":
                return messaging.communications(c);
            case "/communications/status":
                return messaging.status(c);
            case "/messages/text/block":
                return messaging.block(c);
            default:
                if (c.path.startsWith("/poll/")) {
                    return poll(c);
                }
                throw new ApiError(404, 404, "no such route: " + c.verb + " " + c.path);
        }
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
            results.put(o("httpResponseCode", answer.code, "body", new String(answer.bytes, StandardCharsets.UTF_8)));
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
        return o("new", changed ? 1 : 0, "delay", POLL_DELAY);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** A JSON object of key, value pairs (a null value leaves its key out). */
    static JSONObject o(Object... pairs) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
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

        String p(String key) {
            if (body.has(key) && !body.isNull(key)) {
                return body.optString(key);
            }
            String value = query.get(key);
            if (value == null && headers != null && headers.getFirst(key) != null) {
                value = headers.getFirst(key).trim();
            }
            return value;
        }

        String p(String key, String fallback) {
            String value = p(key);
            return value == null || value.isEmpty() ? fallback : value;
        }

        int n(String key, int fallback) {
            try {
                return Integer.parseInt(p(key, String.valueOf(fallback)));
            } catch (NumberFormatException e) {
                return fallback;
            }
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
