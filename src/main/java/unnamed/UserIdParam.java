/*
 * Wraps a user id string as a contact identifier of type USER_ID, with that same string returned
 * as its value.
 */
package unnamed;

import android.text.TextUtils;

public class UserIdParam extends ContactIdentifier {

    private String userId;

    public UserIdParam(String userId) {
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(userId), "userId is empty!");

        this.userId = userId;
    }

    @Override
    public ContactIdentifierType getType() {
        return ContactIdentifierType.USER_ID;
    }

    @Override
    public String getValue() {
        return userId;
    }
}
