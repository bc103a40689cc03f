/*
 * Authenticates network requests and signs them with OAuth-style HMAC-SHA1 Authorization headers.
 * It registers itself on the EventBus for several request ids and runs a UserAuthRequest whenever
 * the state is not 2. Its token and group id come only from replies in onRequestCompleted. Auth
 * and refresh replies store the token and set state 2, while account-changing replies save
 * credentials and call reset, which drops state 2 back to 1. Headers flow from addHeaders through
 * getAuthHeaders, which picks a level and adds the signature, to addCommonHeaders. The lock
 * serializes authenticate2 and reply handling, but getAuthHeaders reads state and token without
 * it.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.core.app.CoreApplication;

import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public abstract class OAuthConnectionManager extends ConnectionManager implements RequestCallback {
    /**
     * Shared by authenticate2 and onRequestCompleted, so a reply cannot change token, group id or
     * state while an authentication decision is being made.
     */
    private final Object lock = new Object();

    /**
     * Taken once from the EventBus singleton when the object is built. Replies to 1001 are
     * reposted on it.
     */
    private EventBus session = EventBus.getInstance();
    private String token;
    private String groupId;

    public OAuthConnectionManager() {
        // request ids whose results update the credentials held here
        getSession().register(1018, this, Integer.MIN_VALUE);
        getSession().register(1047, this, Integer.MIN_VALUE);
        getSession().register(1023, this, Integer.MIN_VALUE);
        getSession().register(1077, this, Integer.MIN_VALUE);
        getSession().register(1087, this, Integer.MIN_VALUE);
        getSession().register(1019, this, Integer.MIN_VALUE);
    }

    @Override
    public boolean authenticate2(String accountId, boolean secureRequest, boolean isUnaddressableAccount) throws Exception {
        AppLogger.getInstance().log(Level.INFO, "authenticate(" + accountId + ", " + secureRequest + ");");
        synchronized (lock) {
            // A secure request forces state 1, so the check below always sends a fresh
            // UserAuthRequest.
            if (secureRequest) {
                setState(1);
            }

            if (!IoUtils.StateChecks.isState(state, 2)) {
                final String userId = ProfileManager.getInstance().getUserId();
                final String udid = SettingsStore.getInstance().getDeviceId();
                final String sessionId = SettingsStore.getInstance().getSessionId();
                final String installationId = SettingsStore.getInstance().getInstallationId();
                final String osVersion = SettingsStore.getInstance().getOsVersion();
                final String deviceModel = SettingsStore.getInstance().getDeviceModel();
                final String appVersion = CoreApplication.getCoreInstance().getVersionName();
                final UserAuthRequest request = new UserAuthRequest(userId, accountId, udid, sessionId,
                        installationId, osVersion, deviceModel, appVersion);
                // The request's secure flag comes from isUnaddressableAccount, not from
                // secureRequest.
                request.setSecure(isUnaddressableAccount);
                request.setCallback(this);
                final Message m = request.execute();
                // Only an error carrying an Exception is rethrown. An error with any other payload
                // still returns true.
                if (MessageUtils.isError(m) && m.obj instanceof Exception) {
                    throw (Exception) m.obj;
                }
                // True means a request was sent. False means the state was already 2 and nothing
                // was sent.
                return true;
            }
            return false;
        }
    }

    public List<Pair<String, String>> getAuthHeaders(URL url, String method, int level,
                                                     int account, boolean isUnaddressable, boolean isSecure) throws Exception {
        final List<Pair<String, String>> headers = new ArrayList<>();
        // The level is a bit mask reduced to one value: state 1 keeps bit 2 or else bit 1, and
        // state 2 keeps the highest of 4, 2 and 1. For example, state 2 with level 6 gives 4.
        // State 1 with level 4 matches neither bit, so it authenticates and signs at level 4.
        // State 2 with level 0 stays 0 and ends in the IllegalArgumentException below.
        switch (state) {
            case 1:
                if ((level & 2) != 0) {
                    level = 2;
                } else if ((level & 1) != 0) {
                    level = 1;
                } else {
                    /*
                    Getting here means neither level 2 nor level 1 was requested, so authenticate first
                     */
                    final String username = ProfileManager.getInstance().getUsername();
                    // The username is passed as the account id. This runs outside the lock and is
                    // not forced to reauthenticate.
                    authenticate2(username, false, isSecure);
                    IoUtils.StateChecks.setState( state, 2 );
                }
                break;
            case 2:
                if ((level & 4) != 0) {
                    level = 4;
                } else if ((level & 2) != 0) {
                    level = 2;
                } else if ((level & 1) != 0) {
                    level = 1;
                }
                break;
            default:
                IoUtils.StateChecks.setState(state, 1);
                break;
        }

        // Common headers are added before the level check, so a level-1 request gets them and
        // nothing else.
        addCommonHeaders(headers, isUnaddressable);

        // if we do not have any specific auth header just add common and return them
        if (level == 1) {
            return headers;
        }

        String clientId;
        String sharedSecret;

        // level 2 signs as the client alone, level 4 as the user with the token
        if (level == 2) {
            clientId = getClientName();
            // The key is the endpoint value followed by "&" and then the token for level 4, or
            // nothing for level 2. For example, endpoint "S" and token "T" give "S&T".
            sharedSecret = getEndpoint(account) + "&";
        } else if (level == 4) {
            // The user is identified as "userId;sessionId".
            clientId = ProfileManager.getInstance().getUserId() + ";" + SettingsStore.getInstance().getSessionId();
            sharedSecret = getEndpoint(account) + "&" + token;
        } else {
            throw new IllegalArgumentException("Invalid authorization level: " + level);
        }

        // encode the client Id
        final String oauth_consumer_key = EncodingUtils.encodeUrl(clientId);
        // The realm holds only the scheme and host, so a port or query string takes no part in the
        // signature.
        final String realm = url.getProtocol() + "://" + url.getHost();
        final String path = url.getPath();

        // set the signature method
        final String oauth_signature_method = "HMAC-SHA1";

        // set the timestamp
        final String oauth_timestamp = "" + (new Date().getTime() / 1000);

        // create a nonce
        final String oauth_nonce = CryptoUtils.generateNonce();

        // The order of these four entries is the order in which they are joined into the signed
        // text.
        final List<KeyValuePair> lparams = new ArrayList<>();

        lparams.add(new KeyValuePair("oauth_consumer_key", oauth_consumer_key));
        lparams.add(new KeyValuePair("oauth_signature_method", oauth_signature_method));
        lparams.add(new KeyValuePair("oauth_timestamp", oauth_timestamp));
        lparams.add(new KeyValuePair("oauth_nonce", oauth_nonce));

        // The base is the method, "&", then the realm and path joined with no separator.
        final String baseString = method + "&" + realm + path;
        final String key = sharedSecret;
        // The signed text is the base, "&", then the four parameters joined by "&" without quotes.
        // It is signed with HMAC-SHA1 and Base64 encoded with no line wrapping.
        final String signature = android.util.Base64.encodeToString(CryptoUtils.hmac("HmacSHA1", key, baseString + "&" + CryptoUtils.join(lparams, "&", "", false)), android.util.Base64.NO_WRAP);

        // The realm goes first and the signature last, and both are added only after signing, so
        // neither is part of the signed text.
        lparams.add(0, new KeyValuePair("OAuth realm", realm));
        lparams.add(new KeyValuePair("oauth_signature", signature));

        // The same list, now six entries, is joined with ", " and quoted values, so the value
        // opens with the "OAuth realm" entry.
        final String params = CryptoUtils.join(lparams, ", ", "\"", false);

        final String authorization = params;

        headers.add(new Pair<>("Authorization", authorization));

        Preconditions.require(DebugFlags.enabled && headers.size() >= 1, "headers should include authorization header");

        // returns an updated list of headers
        return headers;
    }

    /**
     * Values of x-client, x-os, x-uid and x-gid begin with a space.
     */
    private void addCommonHeaders(List<Pair<String, String>> headers, boolean isUnaddressable) {
        // The hashed installation id is sent only for unaddressable accounts. If MD5 is not
        // available, the error is logged and the header is left out.
        if (isUnaddressable) {
            String hashedInstallId = null;
            try {
                hashedInstallId = IoUtils.GeneralUtils.md5Hex(
                        SettingsStore.getInstance().getInstallationId()
                );
            } catch (NoSuchAlgorithmException e) {
                AppLogger.getInstance().log(Level.INFO, e);
            }
            if (!TextUtils.isEmpty(hashedInstallId)) {
                headers.add(new Pair<String, String>("X-Install-Id", hashedInstallId));
            }
        }

        final String appTag = CoreApplication.getCoreInstance().getBuildConfig().getTag();
        headers.add(new Pair<>("x-client", " " + getClientName() + "," +
                CoreApplication.getCoreInstance().getVersionName() + "," + appTag));

        headers.add(new Pair<String, String>("x-os", " android," + SettingsStore.getInstance().getOsVersion()));

        final String userId = ProfileManager.getInstance().getUserId();
        // x-uid and x-gid are omitted while the user id or group id is empty or null.
        if (!TextUtils.isEmpty(userId)) {
            headers.add(new Pair<>("x-uid", " " + userId));
        }
        if (!TextUtils.isEmpty(groupId)) {
            headers.add(new Pair<>("x-gid", " " + groupId));
        }
        final String udid = AppSettings.UdidFlags.getUdid();
        // A null UDID becomes an empty string. For example, device id "d1" with no UDID gives the
        // value "d1,".
        final String deviceUdid = "" + (udid != null ? udid : "");
        headers.add(new Pair<>("x-udid", SettingsStore.getInstance().getDeviceId() + "," + deviceUdid));
    }

    @Override
    public void addHeaders(NetworkClient client, int level,
                           int account, boolean isUnaddressable, boolean isSecure) throws Exception {

        // The method is read from the first x-rest-method header, so the client must already carry
        // that header. An empty array would throw here.
        final List<Pair<String, String>> headers = getAuthHeaders(client.getUrl(),
                client.getHeaderValues("x-rest-method")[0], level, account, isUnaddressable, isSecure);
        if (headers != null) {
            for (final Pair<String, String> header : headers) {
                client.setHeader(header.first, header.second);
            }
        }
    }

    @Override
    public void onRequestCompleted(AbstractRequest request, Message msg) {

        // Every reply is logged, including errors and ids this class ignores.
        AppLogger.getInstance().logMessage(msg);

        switch (msg.what) {

            // A successful check that finds an unaddressable account with both username and id
            // stores them and returns without reset. Any other successful result calls reset, and
            // errors change nothing.
            case 1023:
                if (!MessageUtils.isError(msg)) {
                    synchronized (lock) {
                        final UsernameCheckRequest.UdidCheckResult result = (UsernameCheckRequest.UdidCheckResult) msg.obj;
                        if (result.isUnaddressableAccountFound()) {
                            final String username = result.getUsername();
                            final String unaddressableAccountId = result.getUnaddressableAccountId();
                            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(unaddressableAccountId)) {
                                ProfileManager.getInstance().setCredentials(username, unaddressableAccountId,
                                        false);
                                AppSettings.UserPrefs.setUserId(unaddressableAccountId);
                                AppSettings.UserPrefs.setPin(username);
                                return;
                            }
                        }

                        reset();
                    }
                }
                break;

            // Stores the newly registered account in the profile and preferences, then resets to
            // state 1 so the next request authenticates as it.
            case 1077:
                if (!MessageUtils.isError(msg)) {
                    synchronized (lock) {
                        final RegisterUnaddressableAccountRequest.Result result = (RegisterUnaddressableAccountRequest.Result) msg.obj;
                        final String accountId = result.getUserId();
                        final String username = result.getPin();
                        ProfileManager.getInstance().setCredentials(username, accountId, false);
                        AppSettings.UserPrefs.setUserId(accountId);
                        AppSettings.UserPrefs.setPin(username);

                        reset();
                    }
                }
                break;

            // On success, the token and group id are stored and the state is set to 2. The message
            // is posted to the session even on error, so listeners also learn of failures.
            case 1001:
                synchronized (lock) {
                    if (!MessageUtils.isError(msg)) {
                        final UserAuthRequest.Result result = (UserAuthRequest.Result) msg.obj;
                        token = result.getToken();
                        groupId = result.getGid();
                        setState(2);
                    }
                    session.post(msg);
                }
                break;

            // Linking stores the credentials and the new group id, then resets. The group id
            // outlives the reset and still appears in x-gid.
            case 1047:
                if (!MessageUtils.isError(msg)) {
                    synchronized (lock) {
                        final LinkResponse.LinkResult result = (LinkResponse.LinkResult) msg.obj;
                        ProfileManager.getInstance().setCredentials(result.getPin(), result.getUserId(), true);
                        groupId = result.getGid();
                        reset();
                    }
                }
                break;

            // A refresh updates credentials, token and group id and sets state 2 directly, with no
            // reset and no post to the session.
            case 1019: {
                synchronized (lock) {
                    if (!MessageUtils.isError(msg)) {
                        final RefreshResponse.RefreshResult result = (RefreshResponse.RefreshResult) msg.obj;
                        ProfileManager.getInstance().setCredentials(result.getPin(), result.getUserId(), true);
                        token = result.getToken();
                        groupId = result.getGid();
                        setState(2);
                    }
                }
                break;
            }
            
            // A device switch stores the returned credentials and resets, so the next request
            // authenticates again.
            case 1018:
                if (!MessageUtils.isError(msg)) {
                    synchronized (lock) {
                        final SwitchDeviceRequest.SwitchDeviceResponse result = (SwitchDeviceRequest.SwitchDeviceResponse) msg.obj;

                        ProfileManager.getInstance().setCredentials(result.getPin(),
                                result.getAccountId(), true);
                        reset();
                    }
                }
                break;
            
            // Stored like 1077, but with true as the last setCredentials argument and without
            // writing AppSettings.
            case 1087:
                if (!MessageUtils.isError(msg)) {
                    synchronized (lock) {
                        // On success msg.obj is cast to Credentials.
                        final AutoLoginManager.Credentials credentials = (AutoLoginManager.Credentials) msg.obj;
                        final String accountId = credentials.getAccountId();
                        final String username = credentials.getPin();
                        ProfileManager.getInstance().setCredentials(username, accountId, true);
                        reset();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public EventBus getSession() {
        return session;
    }

    /**
     * Null until an auth, link or refresh reply supplies a group id.
     */
    @Override
    public String getGroupId() {
        return groupId;
    }
}
