/*
 * Builds the account-creation request: the path and the device and name fields go to the parent
 * constructor, and then five account fields are added by key.
 */
package unnamed;

/**
 * Creates an account with a username and password; answered like every LinkResponse (1047).
 */
public class CreateAccountRequest extends LinkResponse {

    public CreateAccountRequest(String partnerId, String installationId, String deviceId, String deviceModel,
                                String firstName, String lastName, String username, String password, String email,
                                String countryCode, String signature) {
        // Java requires super to be called first, so the shared fields are in place before any
        // put.
        super("/account/create", partnerId, installationId, deviceId, deviceModel, firstName, lastName);
        put("username", username);
        put("password", password);
        put("email", email);
        put("countryCode", countryCode);
        put("signature", signature);
    }
}
