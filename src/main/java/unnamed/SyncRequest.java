package unnamed;

import java.util.List;

/**
 * Posts the new and the updated contacts of the address book; the answer is a
 * PostContactsResponse.
 */
public abstract class SyncRequest extends ApiRequest {
    protected final List<PostContact> newContacts;
    protected final List<PostContact> updatedContacts;

    public SyncRequest(List<PostContact> newContacts, List<PostContact> updatedContacts) {
        super(1106, null);
        this.newContacts = newContacts;
        this.updatedContacts = updatedContacts;
    }

    @Override
    protected abstract String getPath();
}
