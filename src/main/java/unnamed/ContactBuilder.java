package unnamed;

/**
 * Fetches the contacts the server knows of since a sync token (-1: all); the answer is a
 * GetContactsResponse.
 */
public abstract class ContactBuilder extends ApiRequest {

    public ContactBuilder() {
        super(1107, null);
    }

    @Override
    protected abstract String getPath();

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    public void setSyncToken(long syncToken) {
        if (syncToken != -1L) {
            addParam("since", String.valueOf(syncToken));
        }
    }
}
