package unnamed;

import java.util.List;

/**
 * The statuses of posted contacts and the addresses the server refused.
 */
public class PostContactsResponse {
    private final List<StatusResult> contacts;
    private final List<String> invalidAddresses;

    public PostContactsResponse(List<StatusResult> contacts, List<String> invalidAddresses) {
        this.contacts = contacts;
        this.invalidAddresses = invalidAddresses;
    }

    public List<StatusResult> getContacts() {
        return contacts;
    }

    public List<String> getInvalidAddresses() {
        return invalidAddresses;
    }
}
