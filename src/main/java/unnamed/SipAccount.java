/*
 * ConnectionManager for a SIP account built from fixed values: the endpoint is serverAddress for
 * any option, the client key is displayName and the client secret is phoneNumber. authenticate2
 * runs a UserAuthRequest synchronously with this object as listener, and onRequestCompleted stores
 * the returned token and moves to state 2 before reposting the message. A 1018 result, for which
 * the constructor registers, saves new credentials and then calls reset. The lock guards these
 * state changes between authenticate2 and the callbacks.
 */
package unnamed;

import android.os.Message;

import com.galvidex.core.app.CoreApplication;

import java.util.logging.Level;

public class SipAccount extends ConnectionManager implements MessageListener {

    private String clientName;

    private String serverAddress;
    private String displayName;
    private String phoneNumber;
    private String authToken;


    private final Object lock = new Object();

    private EventBus dispatcher;

    public SipAccount(String clientName, String serverAddress, String displayName, String phoneNumber) {
        this.clientName = clientName;
        this.serverAddress = serverAddress;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;

        this.dispatcher = EventBus.getInstance();
        getDispatcher().register(1018, this,
               Integer.MIN_VALUE);
    }

    @Override
    public String getClientName() { return clientName; }

    @Override
    public String getEndpoint(int option) {
        return serverAddress;
    }

    @Override
    public EventBus getDispatcher() { return dispatcher; }

    @Override
    public EventBus getSession() { return dispatcher; }

    /**
     * Both credential accessors call requireState with 1 before returning.
     */
    @Override
    public String getClientKey() { IoUtils.StateChecks.requireState(state, 1); return displayName; }

    @Override
    public String getClientSecret() { IoUtils.StateChecks.requireState(state, 1); return phoneNumber; }

    @Override
    public void addHeaders(NetworkClient request, int retry, int max, boolean secure, boolean isStream) { }


    @Override
    public boolean authenticate2(String urlScheme, boolean bypassAuth, boolean force) throws Exception {
        AppLogger.getLogger().log(Level.INFO, "authenticate" + "(" + urlScheme + ", " + bypassAuth +");");

        synchronized(lock) {
            // bypassAuth sets state 1 before the check below, so the check runs against the new
            // state.
            if (bypassAuth) {
                setState(1);
            }

            // When already in state 2, no request is sent and false is returned.
            if (IoUtils.StateChecks.isState(state, 2)) {
                return false;
            }

            String accountId = ProfileManager.getInstance().getUserId();
            String deviceId = SettingsStore.getInstance().getDeviceId();
            String applicationId = SettingsStore.getInstance().getSessionId();
            String installationId = SettingsStore.getInstance().getInstallationId();
            String osVersion = SettingsStore.getInstance().getOsVersion();
            String deviceModel = SettingsStore.getInstance().getDeviceModel();
            String version = CoreApplication.getCoreInstance().getVersionName();

            UserAuthRequest request = new UserAuthRequest(accountId, urlScheme, deviceId, applicationId, installationId, osVersion, deviceModel, version);
            request.setForced(force);

            request.setListener(this);
            // The lock stays held while execute runs.
            Message message = request.execute();

            // Only an Exception carried in msg.obj is rethrown; an error message without one still
            // falls through to return true.
            if (MessageUtils.hasError(message)) {
                if(message.obj instanceof Exception) {
                    throw (Exception) message.obj;
                }
            }
        }
        return true;

    }

    @Override
    public void onRequestCompleted(AbstractRequest request, Message msg) {
        AppLogger.getLogger().logMessage(msg);
        switch (msg.what) {
            case 1001:
                synchronized(lock) {
                    // The token and state change only on success, but the message is reposted to
                    // the dispatcher either way.
                    if( !MessageUtils.hasError(msg) ) {
                        UserAuthRequest.Result authResult = (UserAuthRequest.Result) msg.obj;
                        authToken = authResult.getToken();
                        setState(2);
                    }
                    dispatcher.post(msg);
                }
            break;
            case 1018:
                if(!MessageUtils.hasError(msg)) {
                    synchronized(lock) {
                        SwitchDeviceRequest.SwitchDeviceResponse result = (SwitchDeviceRequest.SwitchDeviceResponse) msg.obj;
                        ProfileManager.getInstance().setCredentials(result.getPin(),
                                result.getAccountId(), true);
                        // reset runs inside the lock, after the new pin and account id are stored.
                        reset();
                    }
                }
            break;
            default:
            break;
        }
    }
}
