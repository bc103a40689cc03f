package unnamed;

import android.text.TextUtils;

/**
 * Identifies a contact by username, returned by getValue exactly as given.
 */
public class UsernameParam extends ContactIdentifier {

    private String username;

    public UsernameParam(String username) {
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(username), "username is empty!");
        this.username = username;
    }

    @Override
    public ContactIdentifierType getType() {
        return ContactIdentifierType.USERNAME;
    }

    @Override
    public String getValue() {
        return username;
    }
}
