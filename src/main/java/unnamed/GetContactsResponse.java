package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts the server returned and the token of the next sync.
 */
public class GetContactsResponse {
    private final List<StatusResult> contacts;
    private final long syncToken;

    public GetContactsResponse(List<? extends StatusResult> contacts, long syncToken) {
        this.contacts = new ArrayList<StatusResult>(contacts);
        this.syncToken = syncToken;
    }

    public List<StatusResult> getContacts() {
        return contacts;
    }

    public long getSyncToken() {
        return syncToken;
    }
}
