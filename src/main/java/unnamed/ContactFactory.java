package unnamed;

import java.util.List;

/**
 * Most methods here are pass-through or no-op defaults.
 */
public class ContactFactory {

    /**
     * @throws unnamed.ContactFactory.ContactLookupException
     */
    public List<StatusResult> filterEntries(
            final List<StatusResult> statusResults, 
            final boolean isUsernameImport
    ) throws ContactFactory.ContactLookupException {
        // Returns the input list unchanged. The flag is not read and nothing is thrown here.
        return statusResults;
    }

    /**
     * Null implementation by default.
     */
    public void mergeEntries(final List<PostContact> contactsToImport, final List<PostContact> entriesToWrite) {};

    /**
     * Compare the address from the {@link PostContact} with the address of the {@link StatusResult}.
     * 
     * @return negative: the postContact goes before statusResult, 0: these entries match, positive: statusResult
     *         goes before postContact
     */
    public int compareEntries(final PostContact postContact, final StatusResult statusResult) {
        // String.compareTo ordering, so it is case-sensitive and compares UTF-16 code units.
        return postContact.getDisplayAddress().compareTo(statusResult.getAddress());
    }


    /**
     * Obtain a contact builder.
     */
    public ContactBuilder createBuilder() {
        return new ContactBuilderImpl();
    }

    public SyncRequest createContactMerge(final List<PostContact> contactsToImport, final List<PostContact> existingContacts) {
        return new ContactsSyncRequest(contactsToImport, existingContacts);
    }

    /**
     * @param phoneNumberList
     * @param contactType
     * @return a {@link AddressBookBase} instance for phone contacts, otherwise null
     */
    public AddressBookBase createQuery(final List<String> phoneNumberList, final ContactType contactType) {
        // Only PHONE yields a query; USERNAME returns null, so callers must check for it.
        if (contactType == ContactType.PHONE) {
            return new CheckPingerNetworkRequest(phoneNumberList);
        }
        return null;
    }

    /**
     * @param contactType
     * @return true if this type is for a Phone number
     */
    public boolean isPhoneType(final ContactFactory.ContactType contactType) {
        return contactType == ContactType.PHONE;
    }

    public void notifyPair(final String actor, final String victim) {
    }

    /**
     * Null implementation by default.
     *
     * @return always null here
     */
    public String normalizeAddress(final String address, ContactType contactType) {
        return null;
    }

    /**
     * Null implementation by default.
     */
    public void validateEntries(final List<StatusResult> entries) {
    }

    /**
     * Kind of address a contact entry is keyed by.
     */
    public enum ContactType {

        PHONE(1),
        USERNAME(2);

        /**
         * The code values 1 and 2 are what fromCode matches against.
         */
        private int code;

        private ContactType(final int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Converts the given code into {@link ContactFactory.ContactType}.
         *
         * @return the ContactType with the provided code
         */
        public static ContactType fromCode(final int code) {
            for (final ContactType type : ContactType.values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }

            // An unknown code falls back to PHONE after the check.
            Checks.require(DebugFlags.enabled && false, "not found: " + code);
            return PHONE;
        }
    }

    public class ContactLookupException extends Exception {
    }
}
